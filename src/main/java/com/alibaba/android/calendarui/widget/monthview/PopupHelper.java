/*
 * Ties a PopupHelperCallback to one activity. register() stores the pair and listens to
 * application-wide lifecycle events, always clearing any earlier registration first. When that
 * activity is destroyed, or paused while destroyOnPause is set, the callback's release() runs and
 * the helper unregisters itself.
 */
package com.alibaba.android.calendarui.widget.monthview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.calendar.CalendarHolder;

public class PopupHelper implements Application.ActivityLifecycleCallbacks {
    private Activity        activity        = null;
    private PopupHelperCallback callback = null;
    private boolean         destroyOnPause    = false;

    public interface PopupHelperCallback {
        void release();
    }

    public void unregister() {
        CalendarHolder.application.unregisterActivityLifecycleCallbacks(this);
        callback = null;
        activity = null;
    }

    /**
     * Registers with the application only when both arguments are non-null; otherwise the helper
     * stays inactive.
     */
    public void register(Activity activity, PopupHelperCallback callback) {
        unregister();
        this.activity = activity;
        this.callback = callback;
        if (this.activity != null && this.callback != null) {
            CalendarHolder.application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Calls release() and then unregisters, so a second call finds a null callback and only
     * unregisters.
     */
    public void releaseCallback() {
        if (callback != null) {
            callback.release();
        }
        unregister();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Events arrive for every activity in the app, so only the registered one is handled. An
        // exception from release() is logged instead of thrown.
        if (this.activity != activity) {
            return;
        }
        try {
            releaseCallback();
        } catch (Exception e) {
            CalendarHolder.getEventCallbackValue().e(
                    "exception occurs when activity destroys and activity = ",
                    (activity == null ? "unknown" : activity.getClass().getName()),
                    " and exception = ", e.getMessage());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (destroyOnPause && this.activity == activity) {
            releaseCallback();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // do nothing
    }
}
