// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    /** Each condition is a field and the value it must equal. */
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String field, String cp, Object value) {
        and(field, cp, value);
    }

    public QFilter and(String field, String cp, Object value) {
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException("the stand-in compares with = only, not " + cp);
        }
        conditions.add(new Object[] { field, value });
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** A reference field matches by its id; values match when they print the same (1, 1L and "1"). */
    public boolean test(DynamicObject record) {
        for (Object[] condition : conditions) {
            Object value = record.get((String) condition[0]);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).get("id");
            }
            if (!String.valueOf(value).equals(String.valueOf(condition[1]))) {
                return false;
            }
        }
        return true;
    }
}
