/*
 * Stand-in for the Orange remote config SDK (a vendor SDK with no public artifact). There is no
 * config server here: every namespace holds no configs, so the app runs on its defaults, and
 * listeners are kept but never called.
 */
package com.taobao.orange;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig INSTANCE = new OrangeConfig();
    private final Map<String, List<OConfigListener>> listeners = new HashMap<>();
    private OConfig config;

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, OConfig config) {
        this.config = config;
    }

    public synchronized void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        for (String ns : namespaces) {
            List<OConfigListener> list = listeners.get(ns);
            if (list == null || !append) {
                list = new ArrayList<>();
                listeners.put(ns, list);
            }
            list.add(listener);
        }
    }

    public String getCustomConfig(String namespace, String defaultValue) {
        return defaultValue;
    }

    public Map<String, String> getConfigs(String namespace) {
        return new HashMap<>();
    }
}
