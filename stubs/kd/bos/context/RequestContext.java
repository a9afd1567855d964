// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current;

    private final String userId;

    public RequestContext(String userId) {
        this.userId = userId;
    }

    public static RequestContext get() {
        return current;
    }

    /** The host makes the context current before it runs a task. */
    public static void set(RequestContext context) {
        current = context;
    }

    public String getUserId() {
        return userId;
    }
}
