package com.laiwang.protocol.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Laiwang transport (LWP, the IM SDK's long connection; it and its server can't
 * be had): an in-process connection. Initializing it connects, logging out disconnects; each
 * change is told to the registered network listeners. Push subscribers are kept by topic.
 */
public final class LWP {
    /** Takes the pushes of one topic. */
    public interface PushHandler {
        void onPush(String topic, String body);
    }

    private static final List<NetworkListener> LISTENERS = new ArrayList<NetworkListener>();
    private static final Map<String, PushHandler> SUBSCRIBERS = new HashMap<String, PushHandler>();
    private static boolean connected;

    private LWP() {
    }

    public static void initialize(Context context) {
        connect();
    }

    public static void initializeWithoutService(Context context, Extension extension) {
        connect();
    }

    public static synchronized void subscribe(String topic, PushHandler handler) {
        SUBSCRIBERS.put(topic, handler);
    }

    public static synchronized void addNetworkListener(NetworkListener listener) {
        LISTENERS.add(listener);
        if (connected) {
            listener.onConnected();
        }
    }

    public static void logout() {
        List<NetworkListener> listeners;
        synchronized (LWP.class) {
            if (!connected) {
                return;
            }
            connected = false;
            listeners = new ArrayList<NetworkListener>(LISTENERS);
        }
        for (NetworkListener listener : listeners) {
            listener.onDisconnected(null);
        }
    }

    private static void connect() {
        List<NetworkListener> listeners;
        synchronized (LWP.class) {
            if (connected) {
                return;
            }
            connected = true;
            listeners = new ArrayList<NetworkListener>(LISTENERS);
        }
        for (NetworkListener listener : listeners) {
            listener.onConnected();
        }
    }
}
