// Stand-in for the host platform: the compare operators that QFilter takes.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";

    private QCP() {
    }
}
