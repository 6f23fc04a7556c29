// Stand-in for the host platform: the current request's user, tenant and account; null until the host sets one.
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current;

    private final long currUserId;
    private final String userName;
    private final String tenantId;
    private final String accountId;

    public RequestContext(long currUserId, String userName, String tenantId, String accountId) {
        this.currUserId = currUserId;
        this.userName = userName;
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Host side: sets the current context, or clears it with null. */
    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
