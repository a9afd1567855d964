// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
