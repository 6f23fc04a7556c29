/*
 * Plays the host's part for one proof application: puts a small data set into the stand-in store,
 * opens the proof application form on the stand-in form host, then signs the saved bill through
 * the stand-in e-contract service. It prints what each step returns.
 */
package kd.hros.hrom.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;
import kd.hros.hrom.business.helper.ProofApplyHelper;
import kd.hros.hrom.business.service.ProofSignService;

public class ProofApplyExample {

    /**
     * The steps depend on their order. Records must be in the store before the helpers read them.
     * The context needs the user's id, which exists only after saving. Matching templates needs
     * the proof type that autoFillProofType sets, and the bill takes that same proof type from the
     * model.
     */
    public static void main(String[] args) throws Exception {
        // Org tree: root > company > department, and an employee in the department who is a user.
        DynamicObject root = save("haos_adminorg", "name", "Group");
        DynamicObject company = save("haos_adminorg", "name", "Company", "parentorg", root);
        DynamicObject department = save("haos_adminorg", "name", "Department", "parentorg", company);
        DynamicObject user = save("bos_user", "number", "u001");
        DynamicObject assignment = save("hrpi_assignment", "adminorg", department);
        DynamicObject employee = save("hrpi_employee", "name", "Zhang San", "assignment", assignment, "user", user);
        // user.getLong("id") is read after save, which gives the record its new id, so the
        // context's user is this saved user.
        RequestContext.set(new RequestContext(user.getLong("id"), "Zhang San", "tenant1", "account1"));

        // A bill type with two enabled proof types, the second one system-preset.
        DynamicObject billType = save("bos_billtype", "number", "hrom_proofapply_BT_S");
        // This enabled type is not system-preset, so autoFillProofType skips it in favour of the
        // preset employment type, as the helper tests show.
        save("hrom_prooftype", "name", "Proof of income", "billtype", billType, "enable", "1", "issyspreset", false);
        DynamicObject proofType = save("hrom_prooftype", "name", "Proof of employment", "billtype", billType,
                "enable", "1", "issyspreset", true);

        // A template plan with a junior entry on the company, its print and e-contract templates.
        DynamicObject plan = save("hrom_prooftemplateplan", "name", "Employment plan", "prooftype", proofType,
                "enable", "1", "issuingform", "1",
                "print_template", save("bos_printtemplate", "name", "Employment print"),
                "econtemplateid", save("hrcs_econtemplate", "name", "Employment contract"));
        // addEntry marks the company row as junior, so the plan also matches the department below
        // it, where the employee's assignment sits.
        addEntry(plan, company);
        DynamicObject receiveLoc = save("hrom_receiveloc", "name", "Front desk", "enable", "1");
        addEntry(receiveLoc, company);
        DynamicObject lawEntity = save("hbss_lawentity", "name", "Company Ltd", "adminorg", company);

        // The proof application form, opened from a parent view with the bill type's number.
        FormView parentView = new FormView();
        // Only the bill type number is passed and no "billtypeid", so fillBillTypeFromParent falls
        // back to finding the bill type by this number.
        parentView.getFormShowParameter().setCustomParam("billtype", "hrom_proofapply_BT_S");
        DataModel model = new DataModel();
        // The employee must be on the model before matching, because template and location
        // matching find the admin org through the employee's assignment and return null without
        // it.
        model.setValue("employee", employee);
        ProofApplyHelper.fillBillTypeFromParent(model, parentView);
        System.out.println("Bill type set on the model: " + describe(model.getValue("billtype"), "number"));
        // The callback runs only once a proof type has actually been set, so this line prints
        // nothing if the bill type had no enabled proof types.
        ProofApplyHelper.autoFillProofType(model,
                () -> System.out.println("Default proof type set on the model: " + describe(model.getValue("prooftype"), "name")));
        for (DynamicObject template : ProofApplyHelper.matchProofTemplate(model)) {
            System.out.println("Matched template: " + describe(template, "name"));
        }
        for (DynamicObject location : ProofApplyHelper.matchReceiveLoc(model)) {
            System.out.println("Receiving location: " + describe(location, "name"));
        }

        // The saved bill is signed by the employee, then by the company.
        DynamicObject issueCompany = new DynamicObject("hbss_signcompany");
        // This sign-company record is not saved on its own; it is only set on the bill, carrying
        // the law entity of the company.
        issueCompany.set("lawentity", lawEntity);
        DynamicObject bill = save("hrom_proofapply", "billno", "PA0001", "employee", employee,
                "prooftype", model.getValue("prooftype"), "prooftemplate", plan,
                "certificateissuecompany", issueCompany, "upload", false);
        ProofSignService signService = ProofSignService.getInstance();
        // The contract number from the employee signing is written to signnum and saved before the
        // company-side calls. The callback is given the same number directly.
        SignRespParam toSign = signService.toSign(bill, plan);
        System.out.println("Employee signing answered contract number: " + toSign.getContractNo());
        bill.set("signnum", toSign.getContractNo());
        ProofApplyDBServiceHelper.saveBill("hrom_proofapply", bill);
        System.out.println("Company signing answered: " + signService.sign(bill, plan, false));
        System.out.println("Company-sign callback answered: " + signService.companySignNotify(toSign.getContractNo()));

        // The signed files are looked up by the bill's primary key in the "signedfile" field. Each
        // relativeUrl is turned into a file path by the attach file service and printed as UTF-8
        // text.
        for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments("hrom_proofapply",
                bill.getPkValue(), "signedfile")) {
            String realPath = FileServiceExtFactory.getAttachFileServiceExt()
                    .getRealPath((String) attachment.get("relativeUrl"));
            System.out.println("Signedfile attachment " + attachment.get("name") + " holds: "
                    + new String(Files.readAllBytes(Paths.get(realPath)), StandardCharsets.UTF_8));
        }
    }

    /**
     * record must be a non-null DynamicObject: the cast fails for any other type, and a null
     * record fails on the getString call.
     */
    private static String describe(Object record, String field) {
        return ((DynamicObject) record).getString(field) + " (id " + ((DynamicObject) record).getPkValue() + ")";
    }

    /**
     * The arguments alternate field name and value, e.g. ("name", "Company", "parentorg", root)
     * sets two fields. Names must be Strings, and an odd count fails at i + 1. DataStore.save then
     * gives the record its id.
     */
    private static DynamicObject save(String entityName, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        DataStore.save(record);
        return record;
    }

    /**
     * Always marks the row as junior. The whole record is saved again so the new row is persisted
     * with it.
     */
    private static void addEntry(DynamicObject record, DynamicObject adminOrg) {
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("hradminorg", adminOrg);
        entry.set("whetherjunior", true);
        record.getDynamicObjectCollection("entryentity").add(entry);
        DataStore.save(record);
    }
}
