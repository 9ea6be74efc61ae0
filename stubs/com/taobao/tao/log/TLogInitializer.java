/*
 * Stand-in for the TLog SDK (a vendor SDK with no public artifact). It keeps the settings that
 * init is given; it uploads nothing. The device id it hands out is made once and kept in the
 * app's preferences.
 */
package com.taobao.tao.log;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TLogInitializer {
    private static final TLogInitializer INSTANCE = new TLogInitializer();
    private static Context appContext;

    private LogLevel logLevel = LogLevel.E;
    private String namePrefix;
    private String appKey;
    private String appVersion;
    private String securityKey;
    private String userNick;
    private String utdid;
    private String appId;
    private String processName;
    private String packageName;
    private boolean initialized;

    public static TLogInitializer getInstance() {
        return INSTANCE;
    }

    public static synchronized String getUTDID() {
        if (appContext == null) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("tlog_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("utdid", id).apply();
        }
        return id;
    }

    public TLogInitializer builder(Context context, LogLevel level, String namePrefix, String packageName, String appKey, String appVersion) {
        synchronized (TLogInitializer.class) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        this.logLevel = level;
        this.namePrefix = namePrefix;
        this.packageName = packageName;
        this.appKey = appKey;
        this.appVersion = appVersion;
        return this;
    }

    public TLogInitializer setApplication(Application application) {
        synchronized (TLogInitializer.class) {
            appContext = application;
        }
        return this;
    }

    public TLogInitializer setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
        return this;
    }

    public TLogInitializer setUserNick(String userNick) {
        this.userNick = userNick;
        return this;
    }

    public TLogInitializer setUtdid(String utdid) {
        this.utdid = utdid;
        return this;
    }

    public TLogInitializer setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TLogInitializer setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public TLogInitializer setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public void init() {
        initialized = true;
    }

}
