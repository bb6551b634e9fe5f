// Stand-in for the Kingdee Cosmic platform: the entry rows of a bill.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
