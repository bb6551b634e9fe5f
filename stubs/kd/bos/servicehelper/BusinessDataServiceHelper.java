// Stand-in for the Kingdee Cosmic platform: an in-memory store by entity name, in place of the database.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> store = new HashMap<>();

    /** The selector is ignored: objects come back whole. */
    public static DynamicObject[] load(String entityName, String selector, QFilter[] filters) {
        return store.getOrDefault(entityName, new ArrayList<>()).stream()
                .filter(obj -> Arrays.stream(filters).allMatch(f -> f.match(obj))).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selector, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selector, filters);
        return found.length == 0 ? null : found[0];
    }

    public static void save(String entityName, DynamicObject... objs) {
        // Always appends: saving an object again stores it twice, unlike the platform.
        store.computeIfAbsent(entityName, k -> new ArrayList<>()).addAll(Arrays.asList(objs));
    }
}
