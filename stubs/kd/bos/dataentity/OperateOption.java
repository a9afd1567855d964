// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
