/*
 * Tests whether a value counts as empty, judging amounts by value rather than by presence.
 */
package kd.fi.arapcommon.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;

public class EmptyUtils {

    /**
     * null、空串、为零的金额、空数组视为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null)
            return true;
        if (obj instanceof String)
            return ((String) obj).isEmpty();
        if (obj instanceof BigDecimal)
            return ((BigDecimal) obj).signum() == 0;
        // Anything else, such as an empty List, counts as not empty.
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }
}
