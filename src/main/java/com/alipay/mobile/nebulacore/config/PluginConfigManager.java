/*
 * Loads plugin configs on demand from the bundled asset config/h5_plugin.json and builds a
 * PluginProxy over the configs of one scope. getInstance returns one shared instance. The first
 * createPlugin call triggers initPluginConfig if no load has been attempted yet.
 */
package com.alipay.mobile.nebulacore.config;

import android.content.res.AssetManager;

import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulacore.env.H5Environment;
import com.alipay.mobile.nebulacore.util.H5FileUtil;

import java.util.ArrayList;
import java.util.List;

public class PluginConfigManager {

    public static final String       TAG                  = "PluginConfigManager";
    private static PluginConfigManager instance           = null;
    private List<PluginConfig>       pluginsConfig;
    private boolean                  configInited         = false;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static final synchronized PluginConfigManager getInstance() {
        if (instance == null) {
            instance = new PluginConfigManager();
        }
        return instance;
    }

    /**
     * Returns null when configs are absent or empty, when manager is null, or when no config has
     * exactly this scope. scope must be non-null because equals is called on it.
     */
    public H5Plugin createPlugin(String scope, H5PluginManager manager) {
        if (!configInited) {
            initPluginConfig();
        }
        if (pluginsConfig == null || pluginsConfig.isEmpty() || manager == null) {
            return null;
        }
        long start = System.currentTimeMillis();
        List<PluginConfig> lstPlugins = new ArrayList<PluginConfig>();
        for (PluginConfig plugin : pluginsConfig) {
            if (scope.equals(plugin.scope)) {
                lstPlugins.add(plugin);
            }
        }

        if (lstPlugins.isEmpty()) {
            return null;
        }

        PluginProxy proxy = new PluginProxy(lstPlugins, manager);
        H5Log.d(TAG, "createPlugin " + scope + " elapse " + (System.currentTimeMillis() - start));
        return proxy;
    }

    public void initPluginConfig() {
        try {
            H5Log.d(TAG, "initPluginConfig");
            // The flag is set before reading, so a failed read or parse is not retried on later
            // createPlugin calls. pluginsConfig then stays null, and createPlugin returns null.
            configInited = true;
            AssetManager mgr = H5Environment.getContext().getAssets();
            long start = System.currentTimeMillis();
            String json = H5FileUtil.read(mgr.open("config/h5_plugin.json"));
            pluginsConfig = PluginConfigParser.parseConfig(json);
            H5Log.d(TAG, "initPluginConfig delta " + (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            H5Log.e(TAG, "parse h5 external plugin configuration exception.", e);
        }
    }
}
