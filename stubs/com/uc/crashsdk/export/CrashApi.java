// Stand-in for the UC crash SDK (com.uc.crashsdk, no registry serves it): keeps the custom info
// callbacks that a crash report would collect; nothing is collected or uploaded here.
package com.uc.crashsdk.export;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class CrashApi {

    private static volatile CrashApi instance;

    private final Map<String, Callable<String>> infoCallbacks = new LinkedHashMap<>();

    public static synchronized CrashApi createInstanceEx(Context context, String appKey, boolean debug) {
        if (instance == null) {
            instance = new CrashApi();
        }
        return instance;
    }

    public static CrashApi getInstance() {
        return instance;
    }

    public synchronized int registerInfoCallback(String category, int maxSize, Callable<String> callback) {
        infoCallbacks.put(category, callback);
        return infoCallbacks.size();
    }

    public synchronized Map<String, Callable<String>> getInfoCallbacks() {
        return new LinkedHashMap<>(infoCallbacks);
    }
}
