/*
 * Tracks whether the app is in the foreground by keeping tokens for activities that have resumed
 * and not yet stopped, and passes foreground, background and memory events on to registered
 * listeners. The constructor registers two hooks on the application context: component callbacks
 * that forward trim and low-memory signals, and an activity lifecycle handler whose resume and
 * stop events update the shared token set. When that set goes from empty to non-empty or back to
 * empty, the background flag flips, a local broadcast is sent and each AppStateListener is told.
 * Memory listeners also get onLowMemory at that moment if heap use is above the threshold. The
 * last resumed activity is held weakly for getActivity.
 */
package com.alibaba.alimei.base.lifecycle.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.activity.ActivityLifecycleHandler;
import app.activity.ActivityProvider;
import app.activity.AppStateListener;
import app.activity.MemoryListener;

import app.context2.ArtifactRegistry;
import app.log2.Logger2;
import app.util4.StringUtils2;
import callbacks.ActivityCallbacksAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LifecycleMonitorImpl implements ActivityProvider {

    private final ArrayList<ActivityLifecycleHandler> activityCallbacks = new ArrayList<>();

    /**
     * Field initializers, including the listener lists and maxMemory declared lower down, run
     * before this body, so the callbacks built here can rely on those fields being non-null.
     */
    protected LifecycleMonitorImpl(Context context) {
        // Kept as the application context because registerActivityCallbacks casts it to
        // Application, and that cast throws if the application context is not one.
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());

        ComponentCallbacks2 componentCallbacks2 = new ComponentCallbacks2() {

            @Override
            public void onTrimMemory(int level) {
                // Each listener gets the raw trim level, and the list is walked under its own
                // lock, so setListener-style changes from other threads wait until delivery ends.
                synchronized (memoryListeners) {
                    if (memoryListeners.size() > 0) {
                        for (MemoryListener listener : memoryListeners) {
                            listener.onTrimMemory(level);
                        }
                    }
                }

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                synchronized (memoryListeners) {
                    if (memoryListeners.size() > 0) {
                        for (MemoryListener listener : memoryListeners) {
                            listener.onLowMemory();
                        }
                    }
                }
            }
        };
        context.getApplicationContext().registerComponentCallbacks(componentCallbacks2);

        final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Set on every resume, before the foreground check, so getActivity reflects the
                // latest resumed activity; the weak reference lets that activity be collected once
                // it is gone.
                currentActivity = new WeakReference<Activity>(activity);
                Logger2.info(TAG, StringUtils2.concatStrings("=====> enter onActivityResumed ", activity.getClass().getName(), " actSize ", String.valueOf(activeActivities.size())));
                // An empty token set means every previously resumed activity has since stopped, so
                // this resume is the background-to-foreground transition; while any token remains,
                // the block is skipped.
                if (activeActivities.size() == 0) {
                    background = false;
                    sendLifecycleBroadcast("DTAction_lifecycle_enter_foreground");
                    synchronized (foregroundListeners) {
                        // Iterating a copy keeps a listener from changing the list mid-loop,
                        // because the lock is reentrant and a listener could call
                        // removeForegroundListener on this thread. Each listener's error is caught
                        // so the rest still run.
                        ArrayList<AppStateListener> temp = new ArrayList<AppStateListener>(foregroundListeners.size());
                        temp.addAll(foregroundListeners);
                        for (AppStateListener listener : temp) {
                            try {
                                listener.onForeground();
                            } catch (Throwable t) {
                                Logger2.error(TAG, "=====> enter foreground err, ",t);
                            }
                        }
                    }

                    Logger2.info(TAG, "=====> enter foreground ");

                    // If the heap is already above the threshold at this transition, every memory
                    // listener is told it is low on memory.
                    if (isMemoryHigh()) {
                        synchronized (memoryListeners) {
                            if (memoryListeners.size() > 0) {
                                ArrayList<MemoryListener> temp = new ArrayList<MemoryListener>(memoryListeners.size());
                                temp.addAll(memoryListeners);
                                for (MemoryListener listener : temp) {
                                    try {
                                        listener.onLowMemory();
                                    } catch (Exception t) {
                                        Logger2.error(TAG, "=====> enter foreground onLowMemory err, ",t);
                                    }
                                }
                            }
                        }
                    }
                }

                // The token is the class name followed by the hash code, e.g. com.x.MainActivity
                // with hash 12345 gives "com.x.MainActivity12345". It is added after the check
                // above, so the first resume still sees an empty set, and resuming the same
                // instance again adds nothing.
                String activityToken = activity.getClass().getName() + activity.hashCode();
                activeActivities.add(activityToken);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }


            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                String name = activity.getClass().getName();
                String activityToken = name + activity.hashCode();
                Logger2.info(TAG, "=====> enter onActivityStopped " + name + " actSize " + String.valueOf(activeActivities.size()));
                // Removal uses the same token built on resume; stopping an untracked activity
                // removes nothing, and the check below then fires again if the set was already
                // empty.
                activeActivities.remove(activityToken);
                if (activeActivities.size() == 0) {
                    background = true;
                    sendLifecycleBroadcast("DTAction_lifecycle_enter_background");
                    synchronized (foregroundListeners) {
                        ArrayList<AppStateListener> temp = new ArrayList<AppStateListener>(foregroundListeners.size());
                        temp.addAll(foregroundListeners);
                        for (AppStateListener listener : temp) {
                            try {
                                listener.onBackground();
                            } catch (Throwable t) {
                                Logger2.error(TAG, "=====> enter background err, ",t);
                            }
                        }
                    }
                    Logger2.info(TAG, "=====> enter background: " + name);

                    if (isMemoryHigh()) {
                        synchronized (memoryListeners) {
                            if (memoryListeners.size() > 0) {
                                ArrayList<MemoryListener> temp = new ArrayList<MemoryListener>(memoryListeners.size());
                                temp.addAll(memoryListeners);
                                for (MemoryListener listener : temp) {
                                    try {
                                        listener.onLowMemory();
                                    } catch (Exception t) {
                                        Logger2.error(TAG, "=====> enter background onLowMemory err, ",t);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        registerActivityCallbacks(activityLifecycleHandler);
    }

    /**
     * Compares used heap with maximum heap, both in whole megabytes: used is total minus free,
     * shifted right by 20, which truncates. With a 256 MB max and 200 MB in use, 200 / 256 ≈ 0.78
     * > 0.7 gives true, while 179 MB gives about 0.699 and false.
     */
    private boolean isMemoryHigh() {
        long mNowMaxTotalSize = maxMemory;
        long mShouldUseSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        float mCompareResult = (float) (mShouldUseSize >> 20) / (mNowMaxTotalSize);
        if (mCompareResult > THRESHOLD) {
            return true;
        }
        return false;
    }

    /**
     * Sends an Intent that carries only the action through the app-local broadcast manager; any
     * failure is logged through the registry logger and swallowed, so the lifecycle callback goes
     * on.
     */
    private void sendLifecycleBroadcast(final String action) {
        try {
            Intent intent = new Intent(action);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } catch (Throwable t) {
            ArtifactRegistry.getLogger().log(TAG, Log.getStackTraceString(t));
        }
    }

    /**
     * Ignores null and skips a listener already present by equals, so each listener is notified
     * once per transition.
     */
    @Override
    public void setListener(AppStateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (foregroundListeners) {
            if (!foregroundListeners.contains(listener)) {
                foregroundListeners.add(listener);
            }
        }
    }

    @SuppressLint({"NewApi"})
    public void registerActivityCallbacks(ActivityLifecycleHandler callbacks) {
        if (callbacks == null) {
            return;
        }
        // The adapter is created once per handler and stored on it, so registering the same
        // handler again reuses the same adapter object.
        if (callbacks.callbacks == null) {
            callbacks.callbacks = new ActivityCallbacksAdapter(callbacks);
        }
        ((Application) appContext).registerActivityLifecycleCallbacks(callbacks.callbacks);
    }

    public void removeForegroundListener(AppStateListener listener) {
        synchronized (foregroundListeners) {
            foregroundListeners.remove(listener);
        }
    }

    @Override
    public Activity getActivity() {
        // Null before any activity has resumed, or once the last resumed activity has been
        // garbage-collected.
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Reads the volatile flag, which starts true and is flipped only by the transitions in the
     * constructor's handler.
     */
    public boolean isInBackground() {
        return background;
    }

    private static final String TAG = "LifecycleMonitorImpl";

    private Context appContext;

    private Handler mainHandler;

    /**
     * A synchronized wrapper; only whether it is empty decides the foreground and background
     * transitions.
     */
    private Set<String> activeActivities = Collections.synchronizedSet(new HashSet<String>());
    private final ArrayList<AppStateListener> foregroundListeners = new ArrayList<>();
    private final ArrayList<MemoryListener> memoryListeners = new ArrayList<>();

    // 最大可用堆内存（MB）
    private long maxMemory = Runtime.getRuntime().maxMemory() >> 20;
    /**
     * The fraction of maximum heap above which isMemoryHigh reports true; the comparison is
     * strict, so exactly 0.7 is not high.
     */
    private static final double THRESHOLD = 0.7;
    /**
     * Starts true, so the app counts as backgrounded until the first activity resumes.
     */
    private volatile boolean background = true;

    private WeakReference<Activity> currentActivity = null;
}
