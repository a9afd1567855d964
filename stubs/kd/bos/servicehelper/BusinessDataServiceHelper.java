// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Every field of a record is loaded, whichever fields are asked for. */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return SaveServiceHelper.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object id, String entity) {
        return loadSingle(entity, "id", new QFilter("id", "=", id).toArray());
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = SaveServiceHelper.find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
