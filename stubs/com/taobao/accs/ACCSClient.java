/*
 * Stand-in for the ACCS push SDK (a vendor SDK with no public artifact). It keeps the clients
 * that init creates by tag and records the app and user bindings in this process; it opens no
 * connection, so no push ever arrives through it.
 */
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {
    private static final Map<String, ACCSClient> CLIENTS = new HashMap<>();
    private static int environment;

    private final AccsClientConfig config;
    private String appId;
    private IAppReceiver receiver;
    private String userId;

    private ACCSClient(AccsClientConfig config) {
        this.config = config;
    }

    public static synchronized void setEnvironment(Context context, int env) {
        environment = env;
    }

    public static synchronized String init(Context context, AccsClientConfig config) throws AccsException {
        if (context == null || config == null || config.getTag() == null) {
            throw new AccsException("context, config and tag are required");
        }
        CLIENTS.put(config.getTag(), new ACCSClient(config));
        return config.getTag();
    }

    public static synchronized ACCSClient getAccsClient(String tag) throws AccsException {
        ACCSClient client = CLIENTS.get(tag);
        if (client == null) {
            throw new AccsException("no ACCS client initialized for tag " + tag);
        }
        return client;
    }

    public synchronized void bindApp(String appId, IAppReceiver receiver) {
        this.appId = appId;
        this.receiver = receiver;
    }

    public synchronized void bindUser(String userId) {
        this.userId = userId;
    }

    public synchronized void unbindUser() {
        this.userId = null;
    }

}
