// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.logging;

/** Prints to standard error. */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    /**
     * Always true here; on the platform, the answer depends on the logging configuration.
     */
    public boolean isErrorEnabled() {
        return true;
    }

    public void error(String message) {
        System.err.println("ERROR " + name + " - " + message);
    }

    public void info(String message) {
        System.err.println("INFO " + name + " - " + message);
    }
}
