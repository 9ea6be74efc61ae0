/*
 * Keeps one process-wide list of registered activities. register adds an activity once and ignores
 * null and duplicates; unregister removes it. Each entry stays strongly referenced until
 * unregister is called, and both methods lock the instance.
 */
package com.alibaba.alimei.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves while they live, from creation to destruction.
 */
public class ActivityListenerManager {
    private static final ActivityListenerManager INSTANCE = new ActivityListenerManager();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
