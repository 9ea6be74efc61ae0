/*
 * Turns JSON array text into a list of H5PluginConfig objects, one for each usable entry. An entry
 * needs a name, a bundle and a class that are non-blank after trimming. Entries failing these
 * checks are logged and skipped instead of failing the whole parse. Scope defaults to "session"
 * and lazy to true. H5PluginConfig's own configInvalid check then decides whether each built
 * config is kept.
 */
package com.alipay.mobile.nebulacore.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 外置插件的配置解析
 */
public class H5PluginConfigParser {
    public static final String       TAG                   = "H5PluginConfigParser";

    public static List<H5PluginConfig> parseConfig(String content) {

        JSONArray config = H5Utils.parseArray(content);
        List<H5PluginConfig> pluginList = new ArrayList<H5PluginConfig>();
        // An empty list is returned rather than null, so callers can iterate without a null check.
        if (config == null || config.isEmpty()) {
            H5Log.w(TAG, "invalid external plugin config.");
            return pluginList;
        }

        long start = System.currentTimeMillis();
        // j holds the size read once before the loop.
        for (int i = 0, j = config.size(); i < j; i++) {
            JSONObject entry = config.getJSONObject(i);
            if (entry == null || entry.isEmpty()) {
                H5Log.w(TAG, "invalid config entry!");
                continue;
            }
            // The trimmed "name" value is required; a missing or blank value skips the whole entry
            // before any other key is read.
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

            // Only a missing or all-blank scope gets the default; any other trimmed value is kept
            // as written.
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

            // Both bundle and class must be present; either one blank skips the entry.
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(bundle)) {
                H5Log.e(TAG, "invalid bundle or class name");
                continue;
            }

            // true is the fallback handed to H5Utils.getBoolean for the "lazy" key.
            boolean lazy = H5Utils.getBoolean(entry, "lazy", true);

            String restrictApp = H5Utils.getString(entry, "restrictApp");
            List<String> restrictAppList;
            if (TextUtils.isEmpty(restrictApp)) {
                H5Log.d(TAG, "set " + events + " restrict app to *");
                restrictAppList = new ArrayList<String>();
                restrictAppList.add("*");
            } else {
                H5Log.d(TAG, "set " + events + " restrict app " + restrictApp);
                String[] restrictAppArr = restrictApp.split("\\|");
                restrictAppList = Arrays.asList(restrictAppArr);
            }

            String restrictDomain = H5Utils.getString(entry, "restrictDomain");
            List<String> restrictDomainList;
            if (TextUtils.isEmpty(restrictDomain)) {
                H5Log.d(TAG, "set " + events + " restrict domain to *");
                restrictDomainList = new ArrayList<String>();
                restrictDomainList.add("*");
            } else {
                H5Log.d(TAG, "set " + events + " restrict domain " + restrictDomain);
                String[] restrictDomainArr = restrictDomain.split("\\|");
                restrictDomainList = Arrays.asList(restrictDomainArr);
            }

            H5PluginConfig config2 = new H5PluginConfig();
            config2.bundleName = bundle;
            config2.className = className;
            config2.scope = scope;
            config2.lazyInit = lazy;

            // The trimmed name string is passed as is; this parser does not split it.
            config2.setEvents(events);

            // Configs that H5PluginConfig rejects are dropped without a log line.
            if (!config2.configInvalid()) {
                pluginList.add(config2);
            }

        }
        // Logs the parse time in milliseconds.
        H5Log.d(TAG, "parse plugin config elapse " + (System.currentTimeMillis() - start));
        return pluginList;
    }

}
