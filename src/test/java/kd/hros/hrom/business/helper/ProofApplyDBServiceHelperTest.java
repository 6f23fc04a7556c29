/*
 * Exercises the static lookups, queries and writes of ProofApplyDBServiceHelper, and one
 * WbBaseConfigServiceHelper lookup, against the store that StoreTestBase empties before each test.
 * Each test saves its own records through save or the helper's insert methods. It then calls the
 * helper and reads results back from the store with queryOne or query, so the assertions check
 * what was persisted rather than the objects held in memory. Several tests save a decoy record of
 * the same entity first, so a lookup that simply returned the first record would fail.
 */
package kd.hros.hrom.business.helper;

import static kd.hros.hrom.business.helper.ProofApplyDBServiceHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hros.hrom.business.StoreTestBase;

public class ProofApplyDBServiceHelperTest extends StoreTestBase {

    private static final String PA = "hrom_proofapply";

    /**
     * Builds a field map from alternating name/value arguments; the LinkedHashMap keeps the fields
     * in the order they were given.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Reloads the whole bill ("*" selects every field) by its bill number, so every assertion sees
     * the stored state after each write.
     */
    private static DynamicObject bill(String billno) {
        return queryOne(PA, "*", new QFilter("billno", "=", billno).toArray());
    }

    private static long id(DynamicObject o) {
        return o.getLong("id");
    }

    /**
     * Each lookup has a decoy saved before the wanted record (BT1, u1, A, the plan with
     * issuingform 1), so a correct lookup must pick the second one.
     */
    @Test
    public void lookUpsFindTheNamedRecords() {
        save("bos_billtype", "number", "BT1");
        DynamicObject bt = save("bos_billtype", "number", "BT2");
        save("bos_user", "number", "u1");
        DynamicObject user = save("bos_user", "number", "u2");
        save("hrpi_employee", "name", "A");
        DynamicObject emp = save("hrpi_employee", "name", "B");
        DynamicObject pt = save("hrom_prooftype", "billtype", bt, "enable", "1");
        save("hrom_prooftemplateplan", "prooftype", pt, "enable", "1", "issuingform", "1");
        DynamicObject plan = save("hrom_prooftemplateplan", "prooftype", pt, "enable", "1", "issuingform", "2");
        DynamicObject app = save(PA, "billno", "P1");
        save("hrom_linked", "proofapplyid", id(app));

        assertEquals("BT2", getBillTypeById(id(bt)).getString("number"));
        assertEquals(id(bt), id(getBillTypeByNumber("BT2")));
        assertEquals(id(user), id(getUserByEmpNumber("u2")));
        assertEquals("B", getEmployeeById(emp.getPkValue()).getString("name"));
        assertEquals(id(pt), id(getProofTypesByBillTypeId(id(bt))[0]));
        // Only the requested fields are selected, and issuingform "2" tells this plan apart from
        // the first plan, which has "1".
        assertEquals("2", getProofTemplatePlan(id(plan), "id,issuingform").getString("issuingform"));
        // Both plans count even though their issuingform differs, so this query filters only on
        // proof type and enable.
        assertEquals(2, queryTemplatesByProofType(id(pt)).length);
        assertEquals("B", loadFromCacheOne("hrpi_employee", emp.getPkValue()).getString("name"));
        // A null filter returns every bos_user record, here u1 and u2.
        assertEquals(2, query("bos_user", "id", null).length);
        assertEquals(id(user), id(queryOne("bos_user", "id", new QFilter("number", "=", "u2").toArray())));
        assertTrue(queryRecordInfo("hrom_linked", String.valueOf(id(app))));
    }

    @Test
    public void proofTypesAndTemplatesOnlyEnabledOfTheirParent() {
        DynamicObject bt = save("bos_billtype", "number", "BT1");
        DynamicObject other = save("bos_billtype", "number", "BT2");
        DynamicObject pt = save("hrom_prooftype", "billtype", bt, "enable", "1");
        save("hrom_prooftype", "billtype", bt, "enable", "0");
        DynamicObject pt2 = save("hrom_prooftype", "billtype", other, "enable", "1");
        DynamicObject plan = save("hrom_prooftemplateplan", "prooftype", pt, "enable", "1");
        save("hrom_prooftemplateplan", "prooftype", pt, "enable", "0");
        save("hrom_prooftemplateplan", "prooftype", pt2, "enable", "1");

        DynamicObject[] types = getProofTypesByBillTypeId(id(bt));
        assertEquals(1, types.length);
        assertEquals(id(pt), id(types[0]));
        DynamicObject[] plans = queryTemplatesByProofType(id(pt));
        assertEquals(1, plans.length);
        assertEquals(id(plan), id(plans[0]));
    }

    @Test
    public void queryRecordInfoOnlyWhenTheNamedEntityLinksTheApplication() {
        DynamicObject linked = save(PA, "billno", "P1");
        DynamicObject unlinked = save(PA, "billno", "P2");
        save("hrom_linked", "proofapplyid", id(linked));
        save("hrom_other", "proofapplyid", id(unlinked));

        assertTrue(queryRecordInfo("hrom_linked", String.valueOf(id(linked))));
        assertFalse(queryRecordInfo("hrom_linked", String.valueOf(id(unlinked))));
        assertFalse(queryRecordInfo("hrom_none", String.valueOf(id(linked))));
    }

    @Test
    public void writesStoreAndChangeBills() {
        // insert and insertBatch take plain field maps; with one plus two maps the store holds
        // three bills.
        insert(PA, map("billno", "P1", "upload", true));
        insertBatch(PA, Arrays.asList(map("billno", "P2", "signnum", "S2"), map("billno", "P3", "upload", false)));
        assertEquals(3, query(PA, "id", null).length);
        assertEquals(true, bill("P1").get("upload"));
        assertEquals("S2", bill("P2").getString("signnum"));
        assertEquals(false, bill("P3").get("upload"));

        // batchUpdateBillField takes bill id mapped to the fields to change; one bill may change
        // several fields at once, as P2 does here.
        Map<Long, Map<String, Object>> updates = new HashMap<>();
        updates.put(id(bill("P1")), map("signnum", "S1"));
        updates.put(id(bill("P2")), map("enterprisesignstatus", "2", "upload", true));
        batchUpdateBillField(updates, PA);
        assertEquals("S1", bill("P1").getString("signnum"));
        assertEquals("2", bill("P2").getString("enterprisesignstatus"));
        assertEquals(true, bill("P2").get("upload"));

        DynamicObject p3 = bill("P3");
        p3.set("signnum", "S3");
        // saveBill writes back a record that was loaded and then changed in memory.
        saveBill(PA, p3);
        assertEquals("S3", bill("P3").getString("signnum"));
    }

    @Test
    public void batchUpdateChangesOnlyNamedFieldsAndSkipsMissingIds() {
        DynamicObject p1 = save(PA, "billno", "P1", "signnum", "S1", "upload", true);
        save(PA, "billno", "P2", "signnum", "S2");
        Map<Long, Map<String, Object>> updates = new LinkedHashMap<>();
        updates.put(-5L, map("signnum", "X"));
        updates.put(id(p1), map("enterprisesignstatus", "2"));
        batchUpdateBillField(updates, PA);

        assertEquals(2, query(PA, "id", null).length);
        DynamicObject stored = bill("P1");
        assertEquals("2", stored.getString("enterprisesignstatus"));
        assertEquals("S1", stored.getString("signnum"));
        assertEquals(true, stored.get("upload"));
        assertEquals("S2", bill("P2").getString("signnum"));
    }

    @Test
    public void configValueOnlyOfAnEnabledConfigInStatusC() {
        save("hrobs_wbbaseconfig", "number", "c1", "status", "C", "enable", "1", "configval", "v1");
        save("hrobs_wbbaseconfig", "number", "c2", "status", "C", "enable", "1", "configval", "v2");
        save("hrobs_wbbaseconfig", "number", "off", "status", "C", "enable", "0", "configval", "x");
        save("hrobs_wbbaseconfig", "number", "draft", "status", "A", "enable", "1", "configval", "x");

        assertEquals("v1", WbBaseConfigServiceHelper.getConfigVal("c1"));
        assertEquals("v2", WbBaseConfigServiceHelper.getConfigVal("c2"));
        assertNull(WbBaseConfigServiceHelper.getConfigVal("missing"));
        assertNull(WbBaseConfigServiceHelper.getConfigVal("off"));
        assertNull(WbBaseConfigServiceHelper.getConfigVal("draft"));
    }
}
