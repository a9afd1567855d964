// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.dataentity.utils;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }
}
