// Stand-in for the host platform: transaction scopes; the in-memory store has none, so a scope does nothing.
package kd.bos.db.tx;

public class TX {

    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
