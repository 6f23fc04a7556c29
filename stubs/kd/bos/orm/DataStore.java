// Stand-in for the host platform: the one in-memory store of records, by entity name, behind every load and save.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();
    private static long lastId;

    private DataStore() {
    }

    /** Copies of the stored records of the entity that pass every filter, in id order of saving. */
    public static synchronized List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : records(entityName).values()) {
            boolean passed = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                passed &= filter == null || filter.test(record);
            }
            if (passed) {
                found.add(record.copy());
            }
        }
        return found;
    }

    public static DynamicObject loadFirst(String entityName, QFilter[] filters) {
        List<DynamicObject> found = load(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Gives a record without an id a new Long id and replaces the stored record of the same id. */
    public static synchronized void save(DynamicObject... records) {
        for (DynamicObject record : records) {
            long id = record.getLong("id");
            if (id == 0L) {
                id = ++lastId;
            }
            lastId = Math.max(lastId, id);
            record.set("id", id);
            records(record.getEntityName()).put(id, record.copy());
        }
    }

    public static synchronized void delete(String entityName, Object id) {
        records(entityName).remove(((Number) id).longValue());
    }

    /** Host side: empties the store, as between tests. */
    public static synchronized void clear() {
        ENTITIES.clear();
    }

    private static Map<Long, DynamicObject> records(String entityName) {
        return ENTITIES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }
}
