/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebulacore.util;

import android.os.Bundle;

import java.util.ArrayList;

/** Turns the text switches of start parameters ("YES"/"NO"/"true"/"false") into booleans. */
public final class H5ParamParser {
    private H5ParamParser() {
    }

    public static Bundle parse(Bundle params, boolean fromJs) {
        if (params == null) {
            return null;
        }
        for (String key : new ArrayList<String>(params.keySet())) {
            Object v = params.get(key);
            if (v instanceof String) {
                String s = (String) v;
                if ("YES".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) {
                    params.putBoolean(key, true);
                } else if ("NO".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
                    params.putBoolean(key, false);
                }
            }
        }
        return params;
    }
}
