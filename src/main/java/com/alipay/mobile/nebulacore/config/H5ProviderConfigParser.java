/*
 * Fills a caller-supplied map from JSON array text, keyed by each entry's trimmed name, with the
 * bundle and class to load. Entries without a non-blank name, bundle or class are logged and
 * skipped. Input that parses to null or an empty array leaves the map untouched.
 */
package com.alipay.mobile.nebulacore.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.Map;

/**
 * 外置 provider 的配置解析
 */
public class H5ProviderConfigParser {
    public static final String       TAG                   = "H5ProviderConfigParser";

    /**
     * The map is changed in place and nothing is returned. An existing key, or a repeated name
     * later in the array, is overwritten, so the last entry for a name wins.
     */
    public static void parseConfig(Map<String, H5ProviderConfig> map, String content) {

        JSONArray config = H5Utils.parseArray(content);
        if (config == null || config.isEmpty()) {
            H5Log.w(TAG, "invalid external provider config.");
            return;
        }

        long start = System.currentTimeMillis();
        for (int i = 0, j = config.size(); i < j; i++) {
            JSONObject entry = config.getJSONObject(i);
            if (entry == null || entry.isEmpty()) {
                H5Log.w(TAG, "invalid config entry!");
                continue;
            }
            // The whole trimmed name is used as the map key, without splitting.
            String events = H5Utils.getString(entry, "name");
            if (events != null) {
                events = events.trim();
            }

            if (TextUtils.isEmpty(events)) {
                H5Log.e(TAG, "invalid provider name");
                continue;
            }

            H5Log.d(TAG, "parse entry " + entry.toJSONString());
            String bundle = H5Utils.getString(entry, "bundle");
            if (bundle != null) {
                bundle = bundle.trim();
            }

            String className = H5Utils.getString(entry, "class");
            if (className != null) {
                className = className.trim();
            }

            // Both bundle and class must be non-blank after trimming, or the entry is skipped.
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(bundle)) {
                H5Log.e(TAG, "invalid bundle or class name");
                continue;
            }

            H5ProviderConfig config2 = new H5ProviderConfig();
            config2.bundleName = bundle;
            config2.className = className;
            map.put(events, config2);
        }
        H5Log.d(TAG, "parse provider config elapse " + (System.currentTimeMillis() - start));
    }

}
