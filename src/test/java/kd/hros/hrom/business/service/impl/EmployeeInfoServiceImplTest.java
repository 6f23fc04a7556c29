/*
 * Tests the employee lookups of ProofApplyDBServiceHelper: the current employee of a user, primary
 * position relations, the signing company drawn from labour contracts, contact and current
 * address, and the intern flag. Each test saves its own records and usually checks the
 * single-record and batch forms together. The batch forms return maps keyed by the input id,
 * holding entries only for ids where something was found. An empty id list gives an empty array or
 * map, or null from the single-record forms.
 */
package kd.hros.hrom.business.service.impl;

import static kd.hros.hrom.business.helper.ProofApplyDBServiceHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hros.hrom.business.StoreTestBase;

public class EmployeeInfoServiceImplTest extends StoreTestBase {

    private static final List<Long> NONE = Collections.emptyList();

    @Test
    public void currentEmployeeOfEachUserAndNoneForUnknownUser() {
        DynamicObject u1 = save("bos_user"), u2 = save("bos_user"), u3 = save("bos_user");
        DynamicObject e1 = save("hrpi_employee", "name", "A", "user", u1);
        save("hrpi_employee", "name", "B", "user", u2);
        assertEquals(id(e1), id(getCurrentEmployee(id(u1))));
        assertEquals("B", getCurrentEmployee(id(u2)).getString("name"));
        assertNull(getCurrentEmployee(id(u3)));
    }

    @Test
    public void positionRelationsOnlyPrimaryLatestUndeleted() {
        DynamicObject a1 = save("hrpi_assignment"), a2 = save("hrpi_assignment"), a3 = save("hrpi_assignment");
        rel(a1, false, true, false);
        rel(a1, true, false, false);
        rel(a2, true, true, true);
        rel(a3, true, true, false);
        Set<Long> expected = new HashSet<>(Arrays.asList(id(rel(a1, true, true, false)), id(rel(a2, true, true, false))));
        Set<Long> found = new HashSet<>();
        for (DynamicObject r : queryByAssignmentIds(Arrays.asList(id(a1), id(a2)))) {
            found.add(id(r));
        }
        assertEquals(expected, found);
        assertEquals(0, queryByAssignmentIds(NONE).length);
    }

    @Test
    public void signCompanyOfEmployeeAndOfManyAssignments() {
        DynamicObject[] t = contractTypes();
        DynamicObject a1 = save("hrpi_assignment"), a2 = save("hrpi_assignment"), a3 = save("hrpi_assignment");
        DynamicObject c1 = save("hbss_lawentity"), c2 = save("hbss_lawentity");
        contract(a1, t[0], "1", 2020, c1);
        contract(a2, t[1], "1", 2020, c2);
        contract(a3, t[2], "1", 2020, c1);
        assertEquals(id(c2), id(getEmployeeSignCompany(save("hrpi_employee", "assignment", a2))));
        assertNull(getEmployeeSignCompany(save("hrpi_employee", "assignment", a3)));
        assertEquals(pairs(a1, c1, a2, c2), ids(batchGetEmployeeSignCompany(Arrays.asList(id(a1), id(a2), id(a3)))));
        assertTrue(batchGetEmployeeSignCompany(NONE).isEmpty());
    }

    @Test
    public void contractPriorityEffectiveThenNewestDatedSingleAndBatch() {
        DynamicObject[] t = contractTypes();
        DynamicObject a = save("hrpi_assignment"), b = save("hrpi_assignment"), c = save("hrpi_assignment");
        DynamicObject x = save("hbss_lawentity"), y = save("hbss_lawentity");
        // a: the newest effective group contract beats later other-type, non-effective, older and undated ones
        contract(a, t[2], "1", 2024, y);
        contract(a, t[0], "0", 2023, y);
        contract(a, t[1], "1", 2021, x);
        contract(a, t[0], "1", 2019, y);
        contract(a, t[0], "1", null, y);
        // b: no dated effective group contract, so the newest dated one
        contract(b, t[0], "0", 2022, x);
        contract(b, t[0], "0", 2018, y);
        contract(b, t[0], "1", null, y);
        contract(b, t[2], "1", 2023, y);
        contract(c, t[0], "1", null, x);
        assertEquals(pairs(a, x, b, x), ids(batchGetEmployeeSignCompany(Arrays.asList(id(a), id(b), id(c)))));
        assertEquals(id(x), id(getEmployeeSignCompany(save("hrpi_employee", "assignment", a))));
        assertEquals(id(x), id(getEmployeeSignCompany(save("hrpi_employee", "assignment", b))));
        assertNull(getEmployeeSignCompany(save("hrpi_employee", "assignment", c)));
    }

    @Test
    public void contactAndCurrentAddressOfOneAndManyEmployees() {
        DynamicObject e1 = save("hrpi_employee"), e2 = save("hrpi_employee");
        DynamicObject work = save("hbss_addresstype", "number", "1010_S");
        DynamicObject home = save("hbss_addresstype", "number", "1030_S");
        DynamicObject k1 = save("hrpi_percontact", "employee", e1), k2 = save("hrpi_percontact", "employee", e2);
        save("hrpi_percontact", "employee", e1);
        save("hrpi_peraddress", "employee", e1, "addresstype", work);
        DynamicObject h1 = save("hrpi_peraddress", "employee", e1, "addresstype", home);
        DynamicObject h2 = save("hrpi_peraddress", "employee", e2, "addresstype", home);
        save("hrpi_peraddress", "employee", e2, "addresstype", home);
        String f = "id,phone";
        List<Long> one = Arrays.asList(id(e1)), both = Arrays.asList(id(e1), id(e2));
        assertEquals(id(k1), id(getPerContact(f, one)));
        assertEquals(id(h1), id(getPerAddress(f, one)));
        assertEquals(pairs(e1, k1, e2, k2), ids(batchGetPerContact(f, both)));
        assertEquals(pairs(e1, h1, e2, h2), ids(batchGetPerAddress(f, both)));
        assertNull(getPerContact(f, NONE));
        assertNull(getPerAddress(f, NONE));
        assertTrue(batchGetPerContact(f, NONE).isEmpty() && batchGetPerAddress(f, NONE).isEmpty());
    }

    @Test
    public void currentAddressWithoutTheAddressTypeConfigured() {
        DynamicObject e1 = save("hrpi_employee");
        save("hrpi_peraddress", "employee", e1, "addresstype", save("hbss_addresstype", "number", "1010_S"));
        assertNull(getPerAddress("id", Arrays.asList(id(e1))));
        assertTrue(batchGetPerAddress("id", Arrays.asList(id(e1))).isEmpty());
    }

    @Test
    public void internOfTwoEmployeesByCurrentLabourRelation() {
        DynamicObject intern = save("hbss_laborreltype", "laborreltypecls", save("hbss_laborreltypecls", "id", 1020L));
        DynamicObject staff = save("hbss_laborreltype", "laborreltypecls", save("hbss_laborreltypecls", "id", 1010L));
        DynamicObject e1 = save("hrpi_employee"), e2 = save("hrpi_employee");
        save("hrpi_empentrel", "employee", e1, "iscurrentdata", true, "laborreltype", intern);
        save("hrpi_empentrel", "employee", e2, "iscurrentdata", false, "laborreltype", intern);
        save("hrpi_empentrel", "employee", e2, "iscurrentdata", true, "laborreltype", staff);
        assertTrue(isInternEmployee(id(e1)));
        assertFalse(isInternEmployee(id(e2)));
    }

    @Test
    public void internFalseWhenAnyLinkIsMissing() {
        DynamicObject e1 = save("hrpi_employee"), e2 = save("hrpi_employee"), e3 = save("hrpi_employee");
        save("hrpi_empentrel", "employee", e1, "iscurrentdata", true, "laborreltype", save("hbss_laborreltype"));
        save("hrpi_empentrel", "employee", e2, "iscurrentdata", true);
        assertFalse(isInternEmployee(id(e1)) || isInternEmployee(id(e2)) || isInternEmployee(id(e3)));
    }

    private static DynamicObject rel(DynamicObject a, boolean primary, boolean latest, boolean deleted) {
        return save("hrpi_empposorgrel", "assignment", a, "isprimary", primary, "isseqlatestrecord", latest,
                "isdeleted", deleted);
    }

    /** Two contract types of the group, then one of another group. */
    private static DynamicObject[] contractTypes() {
        // The group id is fixed because the asserts expect only contract types of this group to
        // count; t[2] gets a group with a newly assigned id.
        DynamicObject group = save("hbss_contracttypegroup", "id", 1366793061547512832L);
        return new DynamicObject[] { save("hbss_contracttypes", "group", group),
                save("hbss_contracttypes", "group", group),
                save("hbss_contracttypes", "group", save("hbss_contracttypegroup")) };
    }

    /**
     * A null year gives a null start date. Otherwise the date ignores leap days, e.g. 2020 gives
     * 50 × 365 days = 1,576,800,000,000 ms, but a later year always gives a later date, which is
     * all the ordering needs.
     */
    private static void contract(DynamicObject a, DynamicObject type, String status, Integer year, DynamicObject company) {
        save("hrpi_contractinfo", "assignment", a, "contracttype", type, "contractstatus", status,
                "startdate", year == null ? null : new Date((year - 1970) * 365L * 86400000L), "signcompany", company);
    }

    /**
     * Null-safe, so missing results compare as null in assertEquals and in the maps built by ids
     * and pairs.
     */
    private static Long id(DynamicObject o) {
        return o == null ? null : o.getLong("id");
    }

    private static Map<Long, Long> ids(Map<Long, DynamicObject> map) {
        Map<Long, Long> r = new HashMap<>();
        map.forEach((k, v) -> r.put(k, id(v)));
        return r;
    }

    /**
     * Turns alternating key and value records into a map of their ids, for comparing with ids(...)
     * of a batch result.
     */
    private static Map<Long, Long> pairs(DynamicObject... keysAndValues) {
        Map<Long, Long> r = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            r.put(id(keysAndValues[i]), id(keysAndValues[i + 1]));
        }
        return r;
    }
}
