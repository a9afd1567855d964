// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.config.client.util;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }
}
