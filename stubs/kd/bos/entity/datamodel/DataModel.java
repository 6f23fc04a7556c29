// Stand-in for the host platform (host side): a form's data model over a map.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class DataModel implements IDataModel {

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
