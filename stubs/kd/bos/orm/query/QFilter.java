// Stand-in for the host platform: a filter on one property, joined with others by and().
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> others = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        others.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** Whether the record passes this filter and every filter joined to it. */
    public boolean test(DynamicObject record) {
        Object actual = normalize(record.get(property));
        boolean passed;
        if ("=".equals(cp)) {
            passed = same(actual, normalize(value));
        } else if ("!=".equals(cp)) {
            passed = !same(actual, normalize(value));
        } else if ("in".equals(cp)) {
            Collection<?> candidates = value instanceof Collection ? (Collection<?>) value
                    : Collections.singletonList(value);
            passed = false;
            for (Object candidate : candidates) {
                passed |= same(actual, normalize(candidate));
            }
        } else {
            // Only "=", "!=" and "in" are evaluated, in memory against each record, and any other
            // operator throws. The platform's QFilter also takes operators such as ">" or "like"
            // and runs as a database query.
            throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
        for (QFilter other : others) {
            passed &= other.test(record);
        }
        return passed;
    }

    /** A referenced record compares by its id, and an empty entry counts as null. */
    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            return null;
        }
        return value;
    }

    private static boolean same(Object left, Object right) {
        if (left == null || right == null) {
            return left == right;
        }
        if (left instanceof Number && right instanceof Number) {
            return ((Number) left).longValue() == ((Number) right).longValue();
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            Boolean flag = asFlag(left);
            return flag != null && flag.equals(asFlag(right));
        }
        return left.equals(right);
    }

    private static Boolean asFlag(Object value) {
        String text = String.valueOf(value);
        if ("1".equals(text) || "true".equals(text)) {
            return Boolean.TRUE;
        }
        return "0".equals(text) || "false".equals(text) ? Boolean.FALSE : null;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (others.isEmpty() ? "" : " and " + others);
    }
}
