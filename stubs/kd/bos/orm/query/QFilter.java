// Stand-in for the Kingdee Cosmic platform: a query filter, "=" and "in" only.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    /** Values compare by their text, a referenced object by its id. */
    public boolean match(DynamicObject obj) {
        for (Object[] c : conditions) {
            String actual = text(obj.get((String) c[0]));
            // Any operator but "in" acts as "=" here, unlike the platform.
            Collection<?> values = "in".equals(c[1]) ? (Collection<?>) c[2] : Collections.singleton(c[2]);
            if (values.stream().noneMatch(v -> text(v).equals(actual)))
                return false;
        }
        return true;
    }

    private static String text(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }
}
