/*
 * Tests ProofApplyHelper's form logic: filling the bill type and a default proof type, matching
 * templates and receiving locations to the employee's admin org, and collecting stale attachment
 * uids. A few tests also call the org-matching methods of ProofApplyDBServiceHelper. Before each
 * test an org tree is built: root with co and other under it, dept under co and team under dept,
 * plus one enabled proof type. Small builders create a form model, plans and locations with at
 * most one org entry row, and a parent view carrying bill type parameters.
 */
package kd.hros.hrom.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.AttachmentPanel;
import kd.hros.hrom.business.StoreTestBase;

public class ProofApplyHelperTest extends StoreTestBase {

    private DynamicObject root, co, dept, team, other, pt;

    @Before
    public void tree() {
        root = save("haos_adminorg", "name", "root");
        co = save("haos_adminorg", "parentorg", root);
        dept = save("haos_adminorg", "parentorg", co);
        team = save("haos_adminorg", "parentorg", dept);
        other = save("haos_adminorg", "parentorg", root);
        pt = save("hrom_prooftype", "enable", "1");
    }

    /**
     * A null org leaves the employee unset. Otherwise the employee's assignment points at the org,
     * which is how the helpers find the admin org.
     */
    private static DataModel form(DynamicObject org, DynamicObject proofType) {
        DataModel model = new DataModel();
        if (org != null) {
            model.setValue("employee", save("hrpi_employee", "assignment", save("hrpi_assignment", "adminorg", org)));
        }
        model.setValue("prooftype", proofType);
        return model;
    }

    /**
     * With a null org the plan has no entry rows at all; otherwise it gets one row for the org
     * whose whetherjunior flag is the given value.
     */
    private static DynamicObject plan(DynamicObject proofType, String enable, DynamicObject org, boolean junior) {
        DynamicObject plan = save("hrom_prooftemplateplan", "prooftype", proofType, "enable", enable);
        return org == null ? plan : addEntry(plan, org, junior);
    }

    private static DynamicObject loc(String enable, DynamicObject org, boolean junior) {
        DynamicObject loc = save("hrom_receiveloc", "enable", enable);
        return org == null ? loc : addEntry(loc, org, junior);
    }

    /**
     * Keeps the order of the records, so list equality also checks the order in which matches are
     * returned.
     */
    private static List<Object> ids(List<DynamicObject> records) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject record : records) {
            ids.add(record.getPkValue());
        }
        return ids;
    }

    private static FormView parent(Object id, String number) {
        FormView view = new FormView();
        view.getFormShowParameter().setCustomParam("billtypeid", id);
        view.getFormShowParameter().setCustomParam("billtype", number);
        return view;
    }

    @Test
    public void job1FillsBillTypeByIdBeforeNumber() {
        DynamicObject a = save("bos_billtype", "number", "A");
        save("bos_billtype", "number", "B");
        DataModel model = new DataModel();
        ProofApplyHelper.fillBillTypeFromParent(model, parent(a.getPkValue(), "B"));
        assertEquals(a.getPkValue(), ((DynamicObject) model.getValue("billtype")).getPkValue());
    }

    @Test
    public void billTypeByNumberWhenIdFindsNothingAndNothingWithoutParent() {
        save("bos_billtype", "number", "A");
        DynamicObject b = save("bos_billtype", "number", "B");
        DataModel model = new DataModel();
        // Id 999 finds nothing, so the number B is used. The calls that follow must all leave
        // billtype unset: no parent view, a missing number, and an empty id with an unknown number
        // Z.
        ProofApplyHelper.fillBillTypeFromParent(model, parent(999L, "B"));
        assertEquals(b.getPkValue(), ((DynamicObject) model.getValue("billtype")).getPkValue());
        DataModel none = new DataModel();
        ProofApplyHelper.fillBillTypeFromParent(none, null);
        ProofApplyHelper.fillBillTypeFromParent(none, parent(999L, null));
        ProofApplyHelper.fillBillTypeFromParent(none, parent("", "Z"));
        assertNull(none.getValue("billtype"));
    }

    @Test
    public void job2DefaultsToSysPresetProofTypeThenCallback() {
        DynamicObject bt = save("bos_billtype", "number", "A");
        save("hrom_prooftype", "billtype", bt, "enable", "0", "issyspreset", true);
        save("hrom_prooftype", "billtype", save("bos_billtype"), "enable", "1", "issyspreset", true);
        save("hrom_prooftype", "billtype", bt, "enable", "1", "issyspreset", false);
        DynamicObject preset = save("hrom_prooftype", "billtype", bt, "enable", "1", "issyspreset", true);
        DataModel model = new DataModel();
        ProofApplyHelper.fillBillTypeFromParent(model, parent(null, "A"));
        List<Object> seen = new ArrayList<>();
        ProofApplyHelper.autoFillProofType(model, () -> seen.add(((DynamicObject) model.getValue("prooftype")).getPkValue()));
        assertEquals(Collections.singletonList(preset.getPkValue()), seen);
    }

    @Test
    public void lowestIdWithoutPresetAndCallbackOnlyAfterFill() {
        DynamicObject bt = save("bos_billtype", "number", "A");
        long n = bt.getLong("id");
        save("hrom_prooftype", "id", n + 9, "billtype", bt, "enable", "1");
        save("hrom_prooftype", "id", n + 8, "billtype", bt, "enable", "1");
        List<Object> seen = new ArrayList<>();
        DataModel model = new DataModel();
        ProofApplyHelper.autoFillProofType(model, () -> seen.add("no billtype"));
        model.setValue("billtype", save("bos_billtype", "number", "empty"));
        ProofApplyHelper.autoFillProofType(model, () -> seen.add("no prooftype"));
        assertNull(model.getValue("prooftype"));
        model.setValue("billtype", bt);
        ProofApplyHelper.autoFillProofType(model, () -> seen.add("filled"));
        assertEquals(n + 8, ((DynamicObject) model.getValue("prooftype")).getLong("id"));
        assertEquals(Collections.singletonList("filled"), seen);
    }

    @Test
    public void job3MatchesTemplatesOfProofTypeAndOrg() {
        DynamicObject a = plan(pt, "1", co, true);
        DynamicObject b = plan(pt, "1", dept, false);
        plan(pt, "1", co, false);
        plan(save("hrom_prooftype", "enable", "1"), "1", root, true);
        assertEquals(Arrays.asList(a.getPkValue(), b.getPkValue()), ids(ProofApplyHelper.matchProofTemplate(form(dept, pt))));
    }

    /**
     * team is under dept, so only the junior co plan reaches it, and the other branch matches
     * nothing. A plan without entries and a disabled plan never match, while an enabled junior
     * plan on root reaches every org. A missing proof type or employee gives null rather than an
     * empty list.
     */
    @Test
    public void templateOrgRules() {
        DynamicObject junior = plan(pt, "1", co, true);
        plan(pt, "1", dept, false);
        assertEquals(Collections.singletonList(junior.getPkValue()), ids(ProofApplyHelper.matchProofTemplate(form(team, pt))));
        assertEquals(0, ProofApplyHelper.matchProofTemplate(form(other, pt)).size());
        DynamicObject pt2 = save("hrom_prooftype", "enable", "1");
        plan(pt2, "1", null, false);
        plan(pt2, "0", root, true);
        DynamicObject all = plan(pt2, "1", root, true);
        assertEquals(Collections.singletonList(all.getPkValue()), ids(ProofApplyHelper.matchProofTemplate(form(other, pt2))));
        assertNull(ProofApplyHelper.matchProofTemplate(form(dept, null)));
        assertNull(ProofApplyHelper.matchProofTemplate(form(null, pt)));
        assertNull(ProofApplyHelper.matchReceiveLoc(form(null, null)));
    }

    @Test
    public void job4ProofTypesOpenToOrgOncePerType() {
        plan(pt, "1", co, true);
        plan(pt, "1", dept, false);
        DynamicObject pt2 = save("hrom_prooftype", "enable", "1");
        plan(pt2, "1", co, true);
        plan(save("hrom_prooftype", "enable", "1"), "1", other, false);
        long org = ProofApplyHelper.getAdminOrgId(form(team, null));
        assertEquals(new HashSet<>(Arrays.asList(pt.getPkValue(), pt2.getPkValue())),
                ProofApplyDBServiceHelper.getMatchedProofTypeIds(org));
    }

    @Test
    public void job5ReceiveLocationsForOneAndManyOrgs() {
        DynamicObject l1 = loc("1", co, true);
        DynamicObject l2 = loc("1", dept, false);
        DynamicObject l3 = loc("1", other, false);
        loc("0", root, true);
        loc("1", null, false);
        assertEquals(Arrays.asList(l1.getPkValue(), l2.getPkValue()), ids(ProofApplyHelper.matchReceiveLoc(form(dept, null))));
        DynamicObject all = loc("1", root, true);
        Map<Long, List<DynamicObject>> both = ProofApplyDBServiceHelper.batchMatchReceiveLoc(
                Arrays.asList((Long) dept.getPkValue(), (Long) other.getPkValue()));
        assertEquals(Arrays.asList(l1.getPkValue(), l2.getPkValue(), all.getPkValue()), ids(both.get(dept.getPkValue())));
        assertEquals(Arrays.asList(l3.getPkValue(), all.getPkValue()), ids(both.get(other.getPkValue())));
    }

    @Test(timeout = 2000)
    public void isDescendantOrSelfStopsOnCycle() {
        Map<Long, Long> cycle = new HashMap<>();
        cycle.put(5L, 3L);
        cycle.put(3L, 5L);
        assertFalse(ProofApplyDBServiceHelper.isDescendantOrSelf(5L, 9L, cycle));
    }

    @Test
    public void job6GathersUidsAndClearsPanel() {
        FormView view = new FormView();
        view.getPageCache().put("staleAttachmentUids", "a,b");
        List<Map<String, Object>> rows = ((AttachmentPanel) view.getControl("attachmentpanel")).getAttachmentData();
        rows.add(Collections.singletonMap("uid", "b"));
        rows.add(Collections.singletonMap("uid", "c"));
        rows.add(Collections.singletonMap("name", "no uid"));
        ProofApplyHelper.accumulateStaleUids(view);
        ProofApplyHelper.accumulateStaleUids(view);
        List<String> uids = Arrays.asList(view.getPageCache().get("staleAttachmentUids").split(","));
        assertEquals(3, uids.size());
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), new HashSet<>(uids));
        ProofApplyHelper.clearAttachmentPanelBeforeSave(view);
        assertEquals(Collections.emptyList(), view.getFieldProperty("attachmentpanel", "v"));
    }
}
