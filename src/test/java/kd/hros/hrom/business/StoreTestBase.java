package kd.hros.hrom.business;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * Starts each test on an empty stand-in store with a request context of user 1, and saves test
 * records into the store.
 */
public abstract class StoreTestBase {

    @Before
    public void resetHost() {
        DataStore.clear();
        RequestContext.set(new RequestContext(1L, "tester", "tenant", "account"));
    }

    /** Saves a record of the entity from name/value pairs; it then holds its new id. */
    protected static DynamicObject save(String entityName, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        DataStore.save(record);
        return record;
    }

    /** Adds an "entryentity" row for the admin org to the record and saves it again. */
    protected static DynamicObject addEntry(DynamicObject record, DynamicObject adminOrg, boolean whetherJunior) {
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("hradminorg", adminOrg);
        entry.set("whetherjunior", whetherJunior);
        record.getDynamicObjectCollection("entryentity").add(entry);
        DataStore.save(record);
        return record;
    }
}
