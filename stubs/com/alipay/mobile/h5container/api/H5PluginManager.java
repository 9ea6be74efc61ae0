/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the plugins of a page and hands each bridge call to the first plugin that takes it. */
public class H5PluginManager {
    private final Map<H5Plugin, H5EventFilter> plugins = new LinkedHashMap<H5Plugin, H5EventFilter>();
    private final H5CoreNode node;

    public H5PluginManager(H5CoreNode node) {
        this.node = node;
    }

    public synchronized boolean register(H5Plugin plugin) {
        if (plugin == null || plugins.containsKey(plugin)) {
            return false;
        }
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        plugins.put(plugin, filter);
        plugin.onInitialize(node);
        return true;
    }

    public synchronized boolean unregister(H5Plugin plugin) {
        if (plugins.remove(plugin) == null) {
            return false;
        }
        plugin.onRelease();
        return true;
    }

    /** Returns true when a plugin handled the event. */
    public boolean dispatch(H5Event event, H5BridgeContext context) {
        List<H5Plugin> targets = new ArrayList<H5Plugin>();
        synchronized (this) {
            for (Map.Entry<H5Plugin, H5EventFilter> e : plugins.entrySet()) {
                if (e.getValue().hasAction(event.getAction())) {
                    targets.add(e.getKey());
                }
            }
        }
        for (H5Plugin p : targets) {
            if (p.interceptEvent(event, context)) {
                return true;
            }
        }
        for (H5Plugin p : targets) {
            if (p.handleEvent(event, context)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void releaseAll() {
        for (H5Plugin p : plugins.keySet()) {
            p.onRelease();
        }
        plugins.clear();
    }
}
