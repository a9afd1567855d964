// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/** Keeps the records in memory, per entity and by id. */
public class SaveServiceHelper {

    /**
     * Nothing here outlives the process, unlike the platform, which writes saved records to its
     * database.
     */
    private static final Map<String, TreeMap<Long, DynamicObject>> STORE = new HashMap<>();

    public static OperationResult saveOperate(String entity, DynamicObject[] bills) {
        return saveOperate(entity, bills, OperateOption.create());
    }

    /** Stores copies of the bills; a bill whose id is missing or 0 gets a fresh id. */
    public static synchronized OperationResult saveOperate(String entity, DynamicObject[] bills, OperateOption option) {
        TreeMap<Long, DynamicObject> records = STORE.computeIfAbsent(entity, k -> new TreeMap<>());
        for (DynamicObject bill : bills) {
            if (bill.getLong("id") == 0) {
                bill.set("id", records.isEmpty() ? 1L : records.lastKey() + 1);
            }
            records.put(bill.getLong("id"), (DynamicObject) DynamicObject.copy(bill));
        }
        // No validation runs, so this never reports a failure, unlike the platform save operation,
        // which runs its validators and reports errors in the result.
        return new OperationResult();
    }

    /** Copies of the stored records of the entity that meet every filter, by id. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : STORE.getOrDefault(entity, new TreeMap<>()).values()) {
            boolean meets = true;
            for (QFilter filter : filters) {
                meets &= filter.test(record);
            }
            if (meets) {
                found.add((DynamicObject) DynamicObject.copy(record));
            }
        }
        return found;
    }

    public static synchronized void clear() {
        STORE.clear();
    }
}
