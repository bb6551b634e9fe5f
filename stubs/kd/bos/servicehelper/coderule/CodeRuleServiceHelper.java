// Stand-in for the Kingdee Cosmic platform: code rules, a prefix and a running serial per entity.
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, String> prefixes = new HashMap<>();
    private static final Map<String, Integer> serials = new HashMap<>();

    /** The next number of the entity's rule, or null where it has none. */
    public static String getNumber(String entityKey, DynamicObject bill, String orgId) {
        String prefix = prefixes.get(entityKey);
        // Ignores bill and org: one serial per entity.
        return prefix == null ? null : String.format("%s%04d", prefix, serials.merge(entityKey, 1, Integer::sum));
    }

    public static void setRule(String entityKey, String prefix) {
        prefixes.put(entityKey, prefix);
    }
}
