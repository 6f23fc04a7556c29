// Stand-in for the host platform: the employee of a user, answered from the in-memory store.
package kd.sdk.hr.hrpi.business.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRPIEmployeeServiceHelper {

    /** {"data": {"employee": id}} for the hrpi_employee whose user is one of userIds; else an empty map. */
    public static Map<String, Object> queryEmployeeByUserIds(List<Long> userIds, Object fields, String nowdate) {
        DynamicObject employee = DataStore.loadFirst("hrpi_employee",
                new QFilter("user", "in", userIds).toArray());
        if (employee == null) {
            return new HashMap<>();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", Collections.singletonMap("employee", employee.getPkValue()));
        return result;
    }
}
