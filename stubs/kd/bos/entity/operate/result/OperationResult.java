// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.entity.operate.result;

/** The in-memory store never refuses a save, so every result is a success. */
public class OperationResult {

    public boolean isSuccess() {
        return true;
    }

    public String getMessage() {
        return "";
    }
}
