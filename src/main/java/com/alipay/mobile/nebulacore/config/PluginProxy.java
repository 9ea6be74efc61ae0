/*
 * Groups the configured plugins of one scope behind a single plugin. onPrepare registers every
 * event any config lists, and onInitialize keeps the node and builds the non-lazy plugins. Each
 * incoming event builds, on demand, the plugins whose config lists its action, then offers the
 * event to them in config order until one returns true. created and filters cache each instance
 * and the filter it declared; onRelease releases them and forgets them all.
 */
package com.alipay.mobile.nebulacore.config;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.nebula.util.H5Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands for the configured plugins of one scope: it declares all their events and creates each
 * plugin class when one of its events first arrives (or at once when the entry is not lazy).
 */
public class PluginProxy implements H5Plugin {
    public static final String TAG = "PluginProxy";

    private final List<PluginConfig> configs;
    private final H5PluginManager manager;
    /**
     * Keyed by config; a null value records a plugin that failed to build, so it is not tried
     * again.
     */
    private final Map<PluginConfig, H5Plugin> created = new LinkedHashMap<PluginConfig, H5Plugin>();
    private final Map<H5Plugin, H5EventFilter> filters = new LinkedHashMap<H5Plugin, H5EventFilter>();
    private H5CoreNode node;

    public PluginProxy(List<PluginConfig> configs, H5PluginManager manager) {
        this.configs = configs == null ? new ArrayList<PluginConfig>() : configs;
        this.manager = manager;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        for (PluginConfig config : configs) {
            for (String event : config.eventList) {
                filter.addAction(event);
            }
        }
    }

    @Override
    public void onInitialize(H5CoreNode node) {
        this.node = node;
        for (PluginConfig config : configs) {
            if (!config.lazyInit) {
                plugin(config);
            }
        }
    }

    /**
     * Synchronized so two events arriving together build one instance per config. Using
     * containsKey rather than a null check keeps failed configs from being retried.
     */
    private synchronized H5Plugin plugin(PluginConfig config) {
        if (created.containsKey(config)) {
            return created.get(config);
        }
        H5Plugin plugin = null;
        try {
            plugin = (H5Plugin) Class.forName(config.className).newInstance();
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            filters.put(plugin, filter);
            // The node comes from this proxy's own onInitialize, so a lazy plugin built before
            // that call would receive null.
            plugin.onInitialize(node);
        } catch (Throwable e) {
            H5Log.e(TAG, "can't create plugin " + config.className, e);
            plugin = null;
        }
        created.put(config, plugin);
        return plugin;
    }

    private List<H5Plugin> targets(H5Event event) {
        List<H5Plugin> list = new ArrayList<H5Plugin>();
        String action = event.getAction();
        for (PluginConfig config : configs) {
            if (config.eventList.contains(action)) {
                H5Plugin p = plugin(config);
                // A plugin is asked only when both its config and its own filter list the action.
                // filters.get finds an entry here because every non-null instance in created had
                // its filter stored first.
                if (p != null && filters.get(p).hasAction(action)) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        for (H5Plugin p : targets(event)) {
            if (p.interceptEvent(event, context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        for (H5Plugin p : targets(event)) {
            if (p.handleEvent(event, context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void onRelease() {
        for (H5Plugin p : created.values()) {
            if (p != null) {
                p.onRelease();
            }
        }
        created.clear();
        filters.clear();
    }
}
