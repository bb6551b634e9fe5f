// Stand-in for the Kingdee Cosmic platform.
package kd.bos.dataentity.utils;

public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        return obj == null;
    }
}
