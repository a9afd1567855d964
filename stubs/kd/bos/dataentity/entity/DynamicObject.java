// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/** A record: field name to value; a reference field holds a DynamicObject with an id. */
public class DynamicObject extends LinkedHashMap<String, Object> {

    public DynamicObject() {
    }

    /**
     * The type argument is ignored and the record starts empty, unlike the platform, where the
     * type defines the record's fields.
     */
    public DynamicObject(MainEntityType type) {
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public long getLong(String name) {
        return getBigDecimal(name).longValue();
    }

    public int getInt(String name) {
        return getBigDecimal(name).intValue();
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy in which every map becomes a DynamicObject and every list a DynamicObjectCollection. */
    public static Object copy(Object value) {
        if (value instanceof Map) {
            DynamicObject copy = new DynamicObject();
            ((Map<?, ?>) value).forEach((k, v) -> copy.put(k.toString(), copy(v)));
            return copy;
        }
        if (value instanceof List) {
            DynamicObjectCollection copy = new DynamicObjectCollection();
            ((List<?>) value).forEach(v -> copy.add((DynamicObject) copy(v)));
            return copy;
        }
        return value;
    }
}
