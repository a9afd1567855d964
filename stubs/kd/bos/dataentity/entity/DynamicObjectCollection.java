// Host platform stand-in (see README): not the platform itself, only what the plug-ins and the example call.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
