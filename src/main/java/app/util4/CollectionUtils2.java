/*
 * Null-safe emptiness checks for collections and maps, each first handing the call to $ipChange
 * when the runtime reports support for its key.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Collection;
import java.util.Map;

/**
 * @class: CollectionUtils2
 * @description: 集合辅助类
 **/
public class CollectionUtils2 {

    private static transient IpChange $ipChange;

    public static boolean isCollectionEmpty(Collection<?> collection) {
        if (AndroidInstantRuntime.support($ipChange, "820857357")) {
            return ((Boolean) $ipChange.ipc$dispatch("820857357", new Object[]{collection})).booleanValue();
        }
        // Only a non-null, non-empty collection gives false; null counts as empty, and isMapEmpty
        // applies the same rule to maps.
        if (collection != null && !collection.isEmpty()) {
            return false;
        }
        return true;
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        if (AndroidInstantRuntime.support($ipChange, "-1901325775")) {
            return ((Boolean) $ipChange.ipc$dispatch("-1901325775", new Object[]{map})).booleanValue();
        }
        if (map != null && !map.isEmpty()) {
            return false;
        }
        return true;
    }
}
