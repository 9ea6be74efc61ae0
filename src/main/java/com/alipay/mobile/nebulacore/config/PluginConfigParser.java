/*
 * Parses the plugin JSON array into PluginConfig objects, one for each usable entry;
 * PluginConfigManager calls it when loading the asset. Each entry needs a non-blank name, bundle
 * and class. Scope defaults to "session" and lazy to true, and a missing app or domain restriction
 * becomes the list ["*"]. The name and both restriction strings are "|"-separated lists. Entries
 * failing a check are logged and skipped, and empty input gives an empty list.
 */
package com.alipay.mobile.nebulacore.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 外置插件的配置解析
 */
public class PluginConfigParser {
    public static final String TAG = "PluginConfigParser";

    public static List<PluginConfig> parseConfig(String content) {

        JSONArray config = H5Utils.parseArray(content);
        List<PluginConfig> pluginList = new ArrayList<PluginConfig>();
        // An empty list is returned rather than null.
        if (config == null || config.isEmpty()) {
            H5Log.w(TAG, "invalid external plugin config.");
            return pluginList;
        }

        long start = System.currentTimeMillis();
        for (int i = 0, j = config.size(); i < j; i++) {
            JSONObject entry = config.getJSONObject(i);
            // A null or empty object is skipped, and the loop goes on with the next element.
            if (entry == null || entry.isEmpty()) {
                H5Log.w(TAG, "invalid config entry!");
                continue;
            }
            String events = H5Utils.getString(entry, "name");
            if (events != null) {
                events = events.trim();
            }

            if (TextUtils.isEmpty(events)) {
                H5Log.e(TAG, "invalid event name");
                continue;
            }

            String scope = H5Utils.getString(entry, "scope");
            if (scope != null) {
                scope = scope.trim();
            }

            // Only a missing or all-blank scope becomes "session".
            if (TextUtils.isEmpty(scope)) {
                H5Log.d(TAG, "set " + events + " default scope 'session'");
                scope = "session";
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

            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(bundle)) {
                H5Log.e(TAG, "invalid bundle or class name");
                continue;
            }

            boolean lazy = H5Utils.getBoolean(entry, "lazy", true);

            String restrictApp = H5Utils.getString(entry, "restrictApp");
            List<String> restrictAppList;
            // An absent restriction becomes ["*"], which PluginConfig.matchApp treats as matching
            // every app.
            if (TextUtils.isEmpty(restrictApp)) {
                H5Log.d(TAG, "set " + events + " restrict app to *");
                restrictAppList = new ArrayList<String>();
                restrictAppList.add("*");
            } else {
                H5Log.d(TAG, "set " + events + " restrict app " + restrictApp);
                // Parts are not trimmed, unlike event names, so "a | b" gives "a " and " b".
                // Arrays.asList returns a fixed-size list backed by the array, so adding to or
                // removing from it throws.
                String[] restrictAppArr = restrictApp.split("\\|");
                restrictAppList = Arrays.asList(restrictAppArr);
            }

            String restrictDomain = H5Utils.getString(entry, "restrictDomain");
            List<String> restrictDomainList;
            // An absent domain restriction also becomes ["*"], which matchDomain accepts for any
            // domain.
            if (TextUtils.isEmpty(restrictDomain)) {
                H5Log.d(TAG, "set " + events + " restrict domain to *");
                restrictDomainList = new ArrayList<String>();
                restrictDomainList.add("*");
            } else {
                H5Log.d(TAG, "set " + events + " restrict domain " + restrictDomain);
                // As with apps, parts keep surrounding spaces, and a space-padded part will not
                // equal a real domain.
                String[] restrictDomainArr = restrictDomain.split("\\|");
                restrictDomainList = Arrays.asList(restrictDomainArr);
            }

            List<String> lstEvents;
            // Worked example: "a| b ||c" splits into "a", " b ", "" and "c". Trimming and dropping
            // blanks leaves [a, b, c].
            String[] arrEvent = events.split("\\|");
            List<String> arrEventList = Arrays.asList(arrEvent);
            lstEvents = new ArrayList<String>();
            for (String e : arrEventList) {
                String name = e.trim();
                if (TextUtils.isEmpty(name)) {
                    H5Log.d(TAG, "invalid blank api");
                } else {
                    H5Log.d(TAG, "add api config " + name);
                    lstEvents.add(name);
                }
            }
            // A name made only of separators and spaces, such as "| |", leaves no events, so no
            // config is added for it.
            if (lstEvents.isEmpty()) {
                H5Log.d(TAG, "invalid api list");
            } else {
                PluginConfig config2 = new PluginConfig();
                config2.eventList = lstEvents;
                config2.bundleName = bundle;
                config2.className = className;
                config2.scope = scope;
                config2.lazyInit = lazy;
                config2.restrictApp = restrictAppList;
                config2.restrictDomain = restrictDomainList;
                pluginList.add(config2);
            }

        }
        // Logs the parse time in milliseconds.
        H5Log.d(TAG, "parse plugin config elapse " + (System.currentTimeMillis() - start));
        return pluginList;
    }

}
