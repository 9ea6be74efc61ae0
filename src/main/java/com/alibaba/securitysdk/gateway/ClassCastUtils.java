/*
 * Converts request parameters between two forms: a multi-valued map where each key holds a list of
 * strings, and a flat map whose values are a single string or a list. The two methods are not
 * exact inverses, because the reverse direction wraps every value in a one-element list.
 */
package com.alibaba.securitysdk.gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassCastUtils {

    /**
     * Keys whose list is null or empty are dropped, and a one-element list is unwrapped to its
     * string, so {a=[x], b=[x,y]} becomes {a=x, b=[x,y]}.
     */
    public static Map<String, Object> castMapListToMapObj(Map<String, List<String>> params) {
        Map<String, Object> reqParams;
        if (params != null && !params.isEmpty()) {
            reqParams = new HashMap<>();
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                List<String> values = param.getValue();
                if (values != null && !values.isEmpty()) {
                    if (values.size() == 1) {
                        reqParams.put(param.getKey(), param.getValue().get(0));
                    } else {
                        reqParams.put(param.getKey(), param.getValue());
                    }
                }
            }
        } else {
            // Collections.emptyMap is immutable, so callers cannot add entries to the result
            // returned for null or empty input.
            reqParams = Collections.emptyMap();
        }
        return reqParams;
    }

    public static Map<String, List<String>> castMapStringToMapList(Map<String, Object> reqParams) {
        Map<String, List<String>> params;
        if (reqParams != null && !reqParams.isEmpty()) {
            params = new HashMap<>();
            for (Map.Entry<String, Object> param : reqParams.entrySet()) {
                Object val = param.getValue();
                if (val != null) {
                    List<String> values = new ArrayList<>(1);
                    // Every non-null value must be a String or this cast throws
                    // ClassCastException, and that includes list values produced by
                    // castMapListToMapObj.
                    values.add((String) val);
                    params.put(param.getKey(), values);
                }
            }
        } else {
            params = Collections.emptyMap();
        }
        return params;
    }
}
