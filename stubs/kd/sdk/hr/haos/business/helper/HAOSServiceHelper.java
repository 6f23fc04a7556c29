// Stand-in for the host platform: the admin org tree, answered from the store's haos_adminorg records.
package kd.sdk.hr.haos.business.helper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HAOSServiceHelper {

    private static final String ADMINORG = "haos_adminorg";

    /** {"id": the org that has no parent org}, or null when there is none. */
    public static Map<String, Object> queryRootByStructId(Long structId, Object options) {
        DynamicObject root = DataStore.loadFirst(ADMINORG, new QFilter("parentorg", "=", null).toArray());
        return root == null ? null : Collections.singletonMap("id", root.getPkValue());
    }

    /** One {"orgId", "parentOrgId"} row for every org below each given org, all levels down. */
    public static List<Map<String, Object>> querySubOrgToList(List<Long> orgIds, Object options, Object filter) {
        Map<Long, List<Long>> children = new HashMap<>();
        for (DynamicObject org : DataStore.load(ADMINORG, null)) {
            long parentId = org.getLong("parentorg.id");
            children.computeIfAbsent(parentId, key -> new ArrayList<>()).add(org.getLong("id"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long orgId : orgIds) {
            Deque<Long> pending = new ArrayDeque<>(Collections.singleton(orgId));
            while (!pending.isEmpty()) {
                Long parentId = pending.poll();
                for (Long childId : children.getOrDefault(parentId, Collections.emptyList())) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("orgId", childId);
                    row.put("parentOrgId", parentId);
                    rows.add(row);
                    pending.add(childId);
                }
            }
        }
        return rows;
    }
}
