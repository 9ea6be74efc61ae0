/*
 * Keeps one instance of each plugin, keyed by tag, in a concurrent map. The holder class builds
 * the manager and fills it from PluginConfig.pluginConfig the first time getInstance runs.
 * registerPlugin, unregisterPlugin and getPlugin then add, drop and look up instances by tag.
 */
package anet.channel.plugin;

import android.text.TextUtils;

import anet.channel.util.ALog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {

    private ConcurrentHashMap<String, BasePlugin> pluginMap = new ConcurrentHashMap<String, BasePlugin>();

    private PluginManager() {
    }

    private void loadPlugin() {
        for (Map.Entry entry : PluginConfig.pluginConfig.entrySet()) {
            try {
                // Each configured class is created through its no-argument constructor; a class
                // that fails is logged and skipped, and loading continues with the rest.
                BasePlugin plugin = (BasePlugin) ((Class) entry.getValue()).newInstance();
                pluginMap.put((String) entry.getKey(), plugin);
            } catch (Exception e) {
                ALog.e("instantiate plugin failed.", null, e);
            }
        }
    }

    public void registerPlugin(String pluginTag, Class<? extends BasePlugin> pluginCls) {
        if (TextUtils.isEmpty(pluginTag)) {
            throw new IllegalArgumentException("invalid tag");
        }
        if (pluginCls == null) {
            throw new IllegalArgumentException("plugin class is null");
        }
        try {
            // An existing tag is kept: containsKey avoids building an unneeded instance, and
            // putIfAbsent keeps the first instance if two threads both pass the check.
            if (!pluginMap.containsKey(pluginTag)) {
                BasePlugin plugin = pluginCls.newInstance();
                pluginMap.putIfAbsent(pluginTag, plugin);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void unregisterPlugin(String pluginTag) {
        pluginMap.remove(pluginTag);
    }

    /**
     * Unchecked cast: asking for the wrong type compiles but throws ClassCastException where the
     * result is assigned or used; an unknown tag returns null.
     */
    public <T extends BasePlugin> T getPlugin(String pluginTag) {
        BasePlugin plugin = pluginMap.get(pluginTag);
        return (T) plugin;
    }

    public static PluginManager getInstance() {
        return StaticHolder.instance;
    }

    /**
     * Class initialisation runs once on first access, so creation and loading happen once under
     * the JVM's class-initialisation lock.
     */
    private static class StaticHolder {
        static PluginManager instance = null;

        static {
            instance = new PluginManager();
            instance.loadPlugin();
        }
    }

}
