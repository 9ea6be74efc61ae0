/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.util;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Null-safe readers of Bundles and fastjson objects. */
public final class H5Utils {
    private static IH5Tracker h5Tracker;

    private H5Utils() {
    }

    public static void setH5Tracker(IH5Tracker tracker) {
        h5Tracker = tracker;
    }

    public static IH5Tracker getH5Tracker() {
        return h5Tracker;
    }

    public static boolean contains(Bundle bundle, String key) {
        return bundle != null && key != null && bundle.containsKey(key);
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String def) {
        if (!contains(bundle, key)) {
            return def;
        }
        Object v = bundle.get(key);
        return v instanceof String ? (String) v : def;
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean def) {
        if (!contains(bundle, key)) {
            return def;
        }
        Object v = bundle.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String def) {
        if (json == null || key == null || !json.containsKey(key)) {
            return def;
        }
        Object v = json.get(key);
        return v instanceof String ? (String) v : def;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (json == null || key == null || !json.containsKey(key)) {
            return def;
        }
        Object v = json.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            return Boolean.parseBoolean((String) v);
        }
        return def;
    }

    public static int getInt(JSONObject json, String key, int def) {
        if (json == null || key == null || !json.containsKey(key)) {
            return def;
        }
        Object v = json.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray def) {
        if (json == null || key == null) {
            return def;
        }
        Object v = json.get(key);
        return v instanceof JSONArray ? (JSONArray) v : def;
    }

    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            H5Log.e("H5Utils", "parseObject failed", e);
            return null;
        }
    }

    public static JSONArray parseArray(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseArray(text);
        } catch (RuntimeException e) {
            H5Log.e("H5Utils", "parseArray failed", e);
            return null;
        }
    }
}
