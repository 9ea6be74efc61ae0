/*
 * Emptiness checks that tolerate null: each overload treats a null List, Map or Set like an empty
 * one and returns true for both.
 */
package com.alibaba.alimei.restfulapi.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Set<?> set) {
        return set == null || set.isEmpty();
    }
}
