// Stand-in for the host platform: loads and saves of one entity on the in-memory store; field lists are ignored.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return DataStore.loadFirst(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] load(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    /**
     * The field list is ignored in this stub, so the whole record comes back, whereas the platform
     * helper loads only the listed fields.
     */
    public DynamicObject loadOne(String selectFields, QFilter filter) {
        return DataStore.loadFirst(entityName, filter.toArray());
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return DataStore.loadFirst(entityName, filters);
    }

    /**
     * The field list is ignored here too, so every property of each matching record is returned
     * rather than just the selected ones.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public Object[] save(DynamicObject[] records) {
        DataStore.save(records);
        return records;
    }

    public DynamicObject saveOne(DynamicObject record) {
        DataStore.save(record);
        return record;
    }
}
