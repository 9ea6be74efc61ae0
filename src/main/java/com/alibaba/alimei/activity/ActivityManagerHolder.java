package com.alibaba.alimei.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The middle version's record of the setup screens that are open. A screen adds itself in
 * onCreate; entries of screens that are gone drop out the next time one is added.
 */
public class ActivityManagerHolder {

    private static final ActivityManagerHolder INSTANCE = new ActivityManagerHolder();

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static ActivityManagerHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity held = it.next().get();
            if (held == null || held.isFinishing() || held == activity) {
                it.remove();
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    public void register(Activity activity) {
        addActivity(activity);
    }

    public void unregister(Activity activity) {
        removeActivity(activity);
    }

    /** Drops the record of a screen that is going away. */
    public synchronized void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity held = it.next().get();
            if (held == null || held == activity) {
                it.remove();
            }
        }
    }
}
