// Stand-in for the host platform: a one-record query on the in-memory store; the field list is ignored.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.loadFirst(entityName, filters);
    }
}
