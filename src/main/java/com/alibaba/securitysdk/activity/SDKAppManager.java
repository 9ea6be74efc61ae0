package com.alibaba.securitysdk.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screens that are open now: each adds itself when created and removes itself when
 * destroyed.
 */
public class SDKAppManager {
    private static SDKAppManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized SDKAppManager getAppManager() {
        if (instance == null) {
            instance = new SDKAppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
