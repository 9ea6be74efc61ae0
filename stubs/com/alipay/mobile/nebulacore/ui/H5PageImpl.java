/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebulacore.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Listener;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.nebula.util.H5Log;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A started page: its parameters, listeners and plugins. The app's external plugins come from its
 * PluginConfigManager (assets config/h5_plugin.json), found by name as the container finds plugin
 * classes, for the scopes "session" and "page".
 */
public class H5PageImpl implements H5Page {
    private static final String TAG = "H5PageImpl";
    private static final String CONFIG_MANAGER = "com.alipay.mobile.nebulacore.config.PluginConfigManager";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, H5PageImpl> PAGES = new ConcurrentHashMap<Integer, H5PageImpl>();

    private final int id = NEXT_ID.getAndIncrement();
    private final H5Bundle bundle;
    private final H5PluginManager pluginManager = new H5PluginManager(this);
    private final H5Session session;
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public H5PageImpl(H5Bundle bundle) {
        this.bundle = bundle == null ? new H5Bundle() : bundle;
        final String sessionId = "session-" + id;
        session = new H5Session() {
            @Override
            public String getId() {
                return sessionId;
            }

            @Override
            public H5PluginManager getPluginManager() {
                return pluginManager;
            }
        };
        registerConfiguredPlugin("session");
        registerConfiguredPlugin("page");
        PAGES.put(id, this);
    }

    private void registerConfiguredPlugin(String scope) {
        try {
            Class<?> cls = Class.forName(CONFIG_MANAGER);
            Object manager = cls.getMethod("getInstance").invoke(null);
            Object plugin = cls.getMethod("createPlugin", String.class, H5PluginManager.class)
                    .invoke(manager, scope, pluginManager);
            if (plugin instanceof H5Plugin) {
                pluginManager.register((H5Plugin) plugin);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            H5Log.w(TAG, "no plugin config for scope " + scope + ": " + e);
        }
    }

    public static H5PageImpl find(int id) {
        return PAGES.get(id);
    }

    public int getId() {
        return id;
    }

    public H5Session getSession() {
        return session;
    }

    void attach(Activity a) {
        activity = new WeakReference<Activity>(a);
    }

    void destroy() {
        PAGES.remove(id);
        for (H5Listener l : bundle.getListeners()) {
            l.onPageDestroyed(this);
            l.onSessionDestroyed(session);
        }
        pluginManager.releaseAll();
        activity = new WeakReference<Activity>(null);
    }

    public Activity getActivity() {
        return activity.get();
    }

    @Override
    public Bundle getParams() {
        return bundle.getParams();
    }

    @Override
    public String getUrl() {
        Bundle p = getParams();
        String url = p.getString("url");
        String host = p.getString("onlineHost");
        if (url != null && !url.contains("://") && p.getBoolean("mapHost", false) && host != null) {
            url = host + (host.endsWith("/") && url.startsWith("/") ? url.substring(1) : url);
        }
        return url;
    }

    @Override
    public H5PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public boolean sendEvent(String action, JSONObject param) {
        return dispatch(action, param, null);
    }

    /** Hands one bridge call to the plugins; the answer goes to the given context (may be null). */
    public boolean dispatch(String action, JSONObject param, H5BridgeContext context) {
        if (action == null) {
            return false;
        }
        H5BridgeContext target = context != null ? context : new H5BridgeContext() {
            @Override
            public boolean sendBridgeResult(JSONObject result) {
                return true;
            }

            @Override
            public boolean sendError(H5Event event, H5Event.Error error) {
                return true;
            }
        };
        H5Event event = new H5Event(action, param == null ? new JSONObject() : param, getActivity());
        boolean handled = pluginManager.dispatch(event, target);
        if (!handled && context != null) {
            context.sendError(event, H5Event.Error.NOT_FOUND);
        }
        return handled;
    }
}
