// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** A bill an operation acts on, with the messages its validators gave it. */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    private final List<String> messages = new ArrayList<>();

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public List<String> getMessages() {
        return messages;
    }
}
