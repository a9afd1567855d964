// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.dataentity.resource;

public class ResManager {

    /** There are no translations here: the text is given back as it is. */
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
