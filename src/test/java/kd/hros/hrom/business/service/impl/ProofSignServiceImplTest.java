/*
 * Exercises the proof-sign service end to end against in-memory records and a file root inside a
 * JUnit temporary folder. setUp builds one chain of records: admin org, law entity, contract
 * template, print template, a template plan joining those two templates, and a proof-apply bill
 * that carries an issuing company. Each test calls toSign, sign, companySignNotify or
 * signFailNotifyHandler on the singleton service. It then checks the bill's attachments per panel,
 * the text of the stored files, and the last request HRMServiceHelper recorded. The calls must
 * come in order: sign needs a signnum on the stored bill, which toSignAndStore supplies, and
 * companySignNotify stores a signed file only after sign.
 */
package kd.hros.hrom.business.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignReqParam;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hros.hrom.business.StoreTestBase;
import kd.hros.hrom.business.service.ProofSignService;

public class ProofSignServiceImplTest extends StoreTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ProofSignService service = ProofSignService.getInstance();
    private DynamicObject org;
    private DynamicObject lawEntity;
    private DynamicObject econ;
    private DynamicObject printTpl;
    private DynamicObject plan;
    private DynamicObject bill;

    @Before
    public void setUp() {
        // Set before any record or file exists so that printed and uploaded files resolve under
        // this test's temporary folder; tearDown clears it so the file-service root falls back to
        // its java.io.tmpdir default afterwards.
        System.setProperty("hrom.fileservice.root", tmp.getRoot().toString());
        org = save("haos_adminorg", "name", "Company");
        lawEntity = save("hbss_lawentity", "name", "Company Ltd", "adminorg", org);
        econ = save("hrcs_econtemplate", "name", "Contract");
        printTpl = save("bos_printtemplate", "name", "Print");
        plan = save("hrom_prooftemplateplan", "print_template", printTpl, "econtemplateid", econ);
        // The issuing company is never saved on its own and lives only as the bill's
        // certificateissuecompany value; org is reachable only through it (issuer, then lawentity,
        // then adminorg), so the request's orgId and lawEntityId must come from this chain.
        DynamicObject issuer = new DynamicObject("hbss_signcompany");
        issuer.set("lawentity", lawEntity);
        // With upload false the service prints the bill; the upload test flips it to true to send
        // panel files instead.
        bill = save("hrom_proofapply", "billno", "PA1", "prooftemplate", plan, "certificateissuecompany", issuer,
                "upload", false);
    }

    @After
    public void tearDown() {
        System.clearProperty("hrom.fileservice.root");
    }

    /**
     * Each returned map is read here by its relativeUrl, uid and name keys.
     */
    private List<Map<String, Object>> atts(String panel) {
        return AttachmentServiceHelper.getAttachments("hrom_proofapply", bill.getPkValue(), panel);
    }

    /**
     * The stub printer writes plain text, so a stored file can be compared as a UTF-8 string after
     * its relative path is resolved against the file-service root.
     */
    private static String read(Object path) throws Exception {
        String real = FileServiceExtFactory.getAttachFileServiceExt().getRealPath((String) path);
        return new String(Files.readAllBytes(Paths.get(real)), StandardCharsets.UTF_8);
    }

    /**
     * sign and companySignNotify look up the bill's stored signnum, so the contract number from
     * toSign must be written back and saved first.
     */
    private String toSignAndStore() {
        String no = service.toSign(bill, plan).getContractNo();
        bill.set("signnum", no);
        DataStore.save(bill);
        return no;
    }

    /**
     * Links the row to the bill through finterid (the bill id as a string) and fbilltype; ffileid
     * is a path relative to the file-service root.
     */
    private void saveAtt(String panel, String name, String path) {
        save("bos_attachment", "finterid", bill.getPkValue().toString(), "fbilltype", "hrom_proofapply",
                "fattachmentpanel", panel, "fattachmentname", name, "ffileid", path, "FNUMBER", name);
    }

    @Test
    public void toSignPrintsBindsAndSendsTheBillsRequest() throws Exception {
        assertNotNull(service.toSign(bill, plan).getContractNo());
        List<Map<String, Object>> saved = atts("savesignedfile");
        assertEquals(1, saved.size());
        // The stub printer writes "Printed bills [pk ids] with print template id", so this prefix
        // proves that the print task held only this bill and used printTpl.
        assertTrue(read(saved.get(0).get("relativeUrl")).startsWith("Printed bills [" + bill.getPkValue()
                + "] with print template " + printTpl.getPkValue()));
        String req = HRMServiceHelper.getLastRequest().toString();
        // Matches on the request's toString text, so field order and spacing matter; the comma
        // after naturalId=1 keeps a value such as 10 from matching.
        assertTrue(req, req.contains("orgId=" + org.getPkValue() + ", templateId=" + econ.getPkValue()
                + ", autoSign=false, naturalId=1,"));
        assertTrue(req, req.contains("businessId=" + bill.getPkValue() + ", lawEntityId=" + lawEntity.getPkValue()));
    }

    @Test
    public void toSignWithUploadSendsTheFirstAttachmentpanelFile() throws Exception {
        // Files go under the same root as attachments so that the stored paths "up/a.pdf" and
        // "up/b.pdf" resolve to them.
        Path up = tmp.getRoot().toPath().resolve("up");
        Files.createDirectories(up);
        Files.write(up.resolve("a.pdf"), "mine".getBytes(StandardCharsets.UTF_8));
        Files.write(up.resolve("b.pdf"), "other".getBytes(StandardCharsets.UTF_8));
        saveAtt("attachmentpanel", "a.pdf", "up/a.pdf");
        saveAtt("attachmentpanel", "b.pdf", "up/b.pdf");
        bill.set("upload", true);
        service.toSign(bill, plan);
        // Each entry pairs the file name with its absolute path; only the first is checked, and it
        // must be a.pdf, the first row saved to attachmentpanel.
        String[] file = HRMServiceHelper.getLastRequest().getFiles().get(0);
        assertEquals("a.pdf", file[0]);
        assertEquals(FileServiceExtFactory.getAttachFileServiceExt().getRealPath("up/a.pdf"), file[1]);
        // Nothing is printed when upload is true, so no savesignedfile attachment appears.
        assertTrue(atts("savesignedfile").isEmpty());
    }

    @Test
    public void signSendsTheStoredContractAndNeedsASignnum() {
        // Captured so assertSame can prove that a sign without signnum returns null without
        // sending any request.
        SignReqParam before = HRMServiceHelper.getLastRequest();
        assertNull(service.sign(bill, plan, true));
        assertSame(before, HRMServiceHelper.getLastRequest());
        String no = toSignAndStore();
        SignRespParam resp = service.sign(bill, plan, true);
        assertEquals(no, resp.getContractNo());
        assertEquals(1, resp.getSealInfo().getDownloadUrlList().size());
        // The autoSign argument reaches the request unchanged.
        assertTrue(HRMServiceHelper.getLastRequest().toString().contains("autoSign=true"));
    }

    @Test
    public void companySignNotifyStoresOneSignedfileOfThePrintedBill() throws Exception {
        String no = toSignAndStore();
        service.sign(bill, plan, false);
        assertEquals(no, service.companySignNotify(no));
        List<Map<String, Object>> signed = atts("signedfile");
        assertEquals(1, signed.size());
        // The signed file has the same content as the printed file kept in savesignedfile.
        assertEquals(read(atts("savesignedfile").get(0).get("relativeUrl")), read(signed.get(0).get("relativeUrl")));
        // A second notify for the same contract still leaves one attachment but with a new uid, so
        // the old row is replaced rather than appended.
        assertEquals(no, service.companySignNotify(no));
        assertEquals(1, atts("signedfile").size());
        assertNotEquals(signed.get(0).get("uid"), atts("signedfile").get(0).get("uid"));
    }

    @Test
    public void companySignNotifyKeepsTheNameAndSkipsUnknownOrUnsignedContracts() throws Exception {
        // An unknown contract number returns null and writes no attachment row and no file, not
        // even a print folder.
        assertNull(service.companySignNotify("EC-unknown"));
        assertTrue(DataStore.load("bos_attachment", null).isEmpty());
        assertEquals(0, tmp.getRoot().list().length);
        String no = toSignAndStore();
        // A stored signnum alone is not enough: before sign, the notify returns null and stores
        // nothing.
        assertNull(service.companySignNotify(no));
        assertTrue(atts("signedfile").isEmpty());
        // A signedfile row whose file does not exist; after signing, its name old.pdf is kept
        // while the content becomes the printed bill.
        saveAtt("signedfile", "old.pdf", "gone/old.pdf");
        service.sign(bill, plan, false);
        service.companySignNotify(no);
        List<Map<String, Object>> signed = atts("signedfile");
        assertEquals(1, signed.size());
        assertEquals("old.pdf", signed.get(0).get("name"));
        assertTrue(read(signed.get(0).get("relativeUrl")).startsWith("Printed bills [" + bill.getPkValue()));
    }

    @Test
    public void signFailNotifyHandlerStoresStatus2() {
        // The billno check below shows that only the status changed on the stored bill and its
        // other fields survived.
        service.signFailNotifyHandler(bill, Collections.singletonMap("msg", "refused"));
        DynamicObject stored = DataStore.loadFirst("hrom_proofapply", null);
        assertEquals("2", stored.getString("enterprisesignstatus"));
        assertEquals("PA1", stored.getString("billno"));
    }
}
