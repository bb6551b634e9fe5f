// Stand-in for the Kingdee Cosmic platform: a bill or record, values by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the platform class, this stub has no entity type behind it and keeps values in a plain
 * map, so any property name can be set or read, and an unset name reads as null.
 */
public class DynamicObject {

    private final Map<String, Object> values = new HashMap<>();

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0)
            return values.get(name);
        DynamicObject ref = getDynamicObject(name.substring(0, dot));
        return ref == null ? null : ref.get(name.substring(dot + 1));
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return getBigDecimal(name).longValue();
    }

    public int getInt(String name) {
        return getBigDecimal(name).intValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    public Object getPkValue() {
        return get("id");
    }
}
