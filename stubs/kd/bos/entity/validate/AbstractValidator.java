// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private String operateKey;

    public abstract void validate();

    /** The host hands the validator the operation key and the bills before it calls validate(). */
    public void initialize(String operateKey, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addMessage(ExtendedDataEntity data, String message, ErrorLevel level) {
        data.getMessages().add(level + ": " + message);
    }
}
