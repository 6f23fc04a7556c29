// Stand-in for the host platform: emptiness of a value (null, 0, empty text or collection).
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRObjectUtils {

    public static boolean isEmpty(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null;
    }
}
