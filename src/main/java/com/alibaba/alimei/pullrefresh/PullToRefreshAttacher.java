/*
 * Detects a downward drag on each registered view and turns it into a single refresh callback. get
 * keeps one attacher per activity in a weak map and drops it when the activity is destroyed.
 * addRefreshableView installs a touch listener that arms on a press at the view's top and fires
 * once the finger has moved pullDistance pixels down. All views of an attacher share one
 * refreshing flag, so no pull starts another refresh until setRefreshComplete or
 * setRefreshing(false) clears it.
 */
package com.alibaba.alimei.pullrefresh;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pull-to-refresh for an activity's lists: a downward pull of a refreshable view that is scrolled
 * to its top starts a refresh (its listener's onRefreshStarted); setRefreshComplete ends it. One
 * attacher per activity (get).
 */
public class PullToRefreshAttacher {

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    /**
     * Weak keys let a destroyed activity be garbage-collected even if the lifecycle callback never
     * ran.
     */
    private static final WeakHashMap<Activity, PullToRefreshAttacher> ATTACHERS = new WeakHashMap<Activity, PullToRefreshAttacher>();

    private final Map<View, OnRefreshListener> refreshableViews = new LinkedHashMap<View, OnRefreshListener>();
    private final int pullDistance;
    private boolean refreshing;
    /** While false, pulling a view starts no refresh. */
    private boolean enabled = true;

    private PullToRefreshAttacher(Activity activity) {
        // Six touch slops: with a slop of 24 px, the finger must move more than 144 px down.
        pullDistance = ViewConfiguration.get(activity).getScaledTouchSlop() * 6;
    }

    public static PullToRefreshAttacher get(Activity activity) {
        PullToRefreshAttacher attacher = ATTACHERS.get(activity);
        if (attacher == null) {
            attacher = new PullToRefreshAttacher(activity);
            ATTACHERS.put(activity, attacher);
            // On destruction the callback removes the entry and unregisters itself, so the
            // application keeps no callback for any destroyed activity.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    if (destroyed == activity) {
                        ATTACHERS.remove(destroyed);
                        destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity started) {
                }

                @Override
                public void onActivityResumed(Activity resumed) {
                }

                @Override
                public void onActivityPaused(Activity paused) {
                }

                @Override
                public void onActivityStopped(Activity stopped) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
                }
            });
        }
        return attacher;
    }

    public void addRefreshableView(final View view, OnRefreshListener listener) {
        refreshableViews.put(view, listener);
        // Replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Arms only when the view cannot scroll further up, that is, when it is at
                        // its top; -1 means disarmed for this gesture.
                        downY = v.canScrollVertically(-1) ? -1 : event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (enabled && downY >= 0 && event.getY() - downY > pullDistance) {
                            // Disarms before calling out, so one gesture starts at most one
                            // refresh however far it continues.
                            downY = -1;
                            startRefresh(v);
                        }
                        break;
                    default:
                        // Up, cancel and any other action end the gesture and disarm.
                        downY = -1;
                        break;
                }
                // Returning false leaves the event to the view, so normal scrolling still works.
                return false;
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void removeRefreshableView(View view) {
        if (refreshableViews.remove(view) != null) {
            view.setOnTouchListener(null);
        }
    }

    /**
     * Detaches every refreshable view (the to-do list does this before it lets rows be dragged).
     */
    public void clearRefreshableViews() {
        for (View view : refreshableViews.keySet()) {
            view.setOnTouchListener(null);
        }
        refreshableViews.clear();
    }

    private void startRefresh(View view) {
        OnRefreshListener listener = refreshableViews.get(view);
        // The listener is null if the view was removed in the meantime.
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        listener.onRefreshStarted(view);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    /** Shows the view as refreshing (or done) without telling its listener. */
    public void setRefreshing(View view, boolean refreshing) {
        // Only sets the shared flag; while it is true, a pull on any registered view starts
        // nothing.
        this.refreshing = refreshing;
    }
}
