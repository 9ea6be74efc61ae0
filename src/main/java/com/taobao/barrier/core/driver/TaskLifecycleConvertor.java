/*
 * Turns per-activity lifecycle callbacks into process-wide task events by counting created and
 * started activities. The first activity created or started fires onActivityTaskCreate or
 * onActivityTaskStart on the delegate, and a count falling to zero fires onActivityTaskDestroy or
 * onActivityTaskStop. setup() stores the delegate and seeds the counters, by reflection, from the
 * activities ActivityThread already holds. It then registers the callbacks, fires
 * onApplicationCreate and replays the current state. destroy() unregisters the callbacks and
 * zeroes the counters, and checkSticky(List) lets drivers added later catch up on that state.
 */
package com.taobao.barrier.core.driver;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.taobao.barrier.core.BarrierManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class TaskLifecycleConvertor {
    static class CounterCompensation {
        /**
         * Holds ActivityThread.mActivities once it has been read; getActivities() reflects only
         * while this is null.
         */
        private Object mActivityThreadActivities;

        private void getActivities() {
            if (null == mActivityThreadActivities) {
                // API 18 and above read the static sCurrentActivityThread; lower levels read
                // sThreadLocal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getActivitiesGte18();
                } else {
                    getActivitiesLt18();
                }
            }
        }

        private void getActivitiesLt18() {
            Class<?> clazz_ActivityThread = null;
            Object obj_ActivityThread = null;

            try {
                clazz_ActivityThread = Class.forName("android.app.ActivityThread");
            } catch (ClassNotFoundException e) {
                Log.e(BarrierManager.TAG, "unable to locate class ActivityThread", e);
                return;
            }
            try {
                Field fld_sThreadLocal = clazz_ActivityThread.getDeclaredField("sThreadLocal");
                fld_sThreadLocal.setAccessible(true);
                // ThreadLocal.get() returns the calling thread's value; a null result leaves
                // mActivities unread, so no compensation happens.
                obj_ActivityThread = ((ThreadLocal<?>)fld_sThreadLocal.get(null)).get();
                if (null == obj_ActivityThread) {
                    return;
                }
            } catch (NoSuchFieldException e) {
                Log.e(BarrierManager.TAG, "unable to locate field ActivityThread.sThreadLocal", e);
                return;
            } catch (IllegalAccessException e) {
                Log.e(BarrierManager.TAG, "unable to access field ActivityThread.sThreadLocal", e);
                return;
            }
            try {
                Field fld_mActivities = clazz_ActivityThread.getDeclaredField("mActivities");
                fld_mActivities.setAccessible(true);
                mActivityThreadActivities = fld_mActivities.get(obj_ActivityThread);
            } catch (IllegalAccessException e) {
                Log.e(BarrierManager.TAG, "unable to access field ActivityThread.mActivities", e);
            } catch (NoSuchFieldException e) {
                Log.e(BarrierManager.TAG, "unable to locate field ActivityThread.mActivities", e);
            }
        }

        private void getActivitiesGte18() {
            Class<?> clazz_ActivityThread = null;
            Object obj_ActivityThread = null;

            try {
                clazz_ActivityThread = Class.forName("android.app.ActivityThread");
            } catch (ClassNotFoundException e) {
                Log.e(BarrierManager.TAG, "unable to locate class ActivityThread", e);
                return;
            }
            try {
                Field fld_sCurrentActivityThread = clazz_ActivityThread.getDeclaredField("sCurrentActivityThread");
                fld_sCurrentActivityThread.setAccessible(true);
                obj_ActivityThread = fld_sCurrentActivityThread.get(null);
                if (null == obj_ActivityThread) {
                    return;
                }
            } catch (NoSuchFieldException e) {
                Log.e(BarrierManager.TAG, "unable to locate field ActivityThread.sCurrentActivityThread", e);
                return;
            } catch (IllegalAccessException e) {
                Log.e(BarrierManager.TAG, "unable to access field ActivityThread.sCurrentActivityThread", e);
                return;
            }
            try {
                Field fld_mActivities = clazz_ActivityThread.getDeclaredField("mActivities");
                fld_mActivities.setAccessible(true);
                mActivityThreadActivities = fld_mActivities.get(obj_ActivityThread);
            } catch (IllegalAccessException e) {
                Log.e(BarrierManager.TAG, "unable to access field ActivityThread.mActivities", e);
            } catch (NoSuchFieldException e) {
                Log.e(BarrierManager.TAG, "unable to locate field ActivityThread.mActivities", e);
            }
        }

        /**
         * Returns the record's 'stopped' flag; the 'activity' field is read only for the log line.
         * A missing field or a null activity throws, and compensateCounters() turns that into a
         * null result.
         */
        private boolean checkStopped(Object acr) throws NoSuchFieldException, IllegalAccessException {
            Field fld_activity = acr.getClass().getDeclaredField("activity");
            fld_activity.setAccessible(true);
            Object activity = fld_activity.get(acr);

            Field fld_stopped = acr.getClass().getDeclaredField("stopped");
            fld_stopped.setAccessible(true);
            boolean stopped = (Boolean) fld_stopped.get(acr);
            Log.d(BarrierManager.TAG, String.format("  [*] %s: stopped=%s", activity.getClass().getName(), stopped));
            return stopped;
        }

        public Counters compensateCounters() {
            getActivities();
            if (null != mActivityThreadActivities) {
                Map<?, ?> m = (Map<?, ?>)mActivityThreadActivities;
                // Every record counts as created and each one not stopped counts as started; for
                // example, three records with one stopped give Counters(3, 2).
                int created = m.size();
                int started = 0;
                for (Object obj: m.values()) {
                    try {
                        if (!checkStopped(obj)) {
                            started += 1;
                        }
                    } catch (Throwable t) {
                        Log.e(BarrierManager.TAG, "failed to check 'stopped' of given ActivityClientRecord", t);
                        // One unreadable record discards the whole result, so setup() keeps its
                        // current counters instead of using partial counts.
                        return null;
                    }
                }
                return new Counters(created, started);
            }
            Log.e(BarrierManager.TAG, "failed to obtain ActivityThread.mActivities, unable to compensate counters");
            return null;
        }
    }

    static class Counters {
        int createCount;
        int startCount;

        public Counters(int created, int started) {
            this.createCount = created;
            this.startCount  = started;
        }
    }

    private static final AtomicInteger mCreationCount = new AtomicInteger(0);
    private static final AtomicInteger mStartCount = new AtomicInteger(0);
    /**
     * Set by setup() and used by every callback; destroy() does not clear it.
     */
    private static ITaskLifecycleDriver mdelegateDriver;

    private static final Application.ActivityLifecycleCallbacks sActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A count below zero means more destroys than creates were seen, for example when
            // activities created before setup() were not compensated. Resetting it lets the next
            // create still fire the task event.
            if (mCreationCount.get() < 0) {
                mCreationCount.set(0);
            }
            // Example: from 0, A created (getAndIncrement returns 0, fires TaskCreate), B created
            // (returns 1, no event), A destroyed (decrementAndGet gives 1, no event), B destroyed
            // (gives 0, fires TaskDestroy).
            if (mCreationCount.getAndIncrement() == 0) {
                mdelegateDriver.onActivityTaskCreate();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Uses <= 0 so that an uncompensated destroy that takes the count to -1 still reports
            // the task as destroyed.
            if (mCreationCount.decrementAndGet() <= 0) {
                mdelegateDriver.onActivityTaskDestroy();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (mStartCount.get() < 0) {
                mStartCount.set(0);
            }
            if (mStartCount.getAndIncrement() == 0) {
                mdelegateDriver.onActivityTaskStart();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartCount.decrementAndGet() <= 0) {
                mdelegateDriver.onActivityTaskStop();
            }
        }

        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    };

    static void destroy(Application app) {
        app.unregisterActivityLifecycleCallbacks(sActivityLifecycleCallbacks);
        // Zeroed so a later setup() starts from fresh compensation instead of stale counts.
        mCreationCount.set(0);
        mStartCount.set(0);
    }

    static void setup(Application app, ITaskLifecycleDriver driver) {
        // Stored first because the callbacks registered below call it.
        mdelegateDriver = driver;

        CounterCompensation cc = new CounterCompensation();
        Counters counters = cc.compensateCounters();
        // On a null result the counters keep their current values, which are zero on first use or
        // after destroy().
        if (null != counters && counters.createCount >= 0 && counters.startCount >= 0) {
            Log.d(BarrierManager.TAG, String.format("compensate counters: created=%d, started=%d", counters.createCount, counters.startCount));
            mCreationCount.set(counters.createCount);
            mStartCount.set(counters.startCount);
        }
        // Registered after seeding, so the callbacks count on top of the compensated values.
        app.registerActivityLifecycleCallbacks(sActivityLifecycleCallbacks);
        mdelegateDriver.onApplicationCreate();
        // Runs after onApplicationCreate, so drivers see app creation before task create/start;
        // for example, counters (2, 1) give one TaskCreate and then one TaskStart.
        checkSticky();
    }

    // replays task create/start events that happened before the callbacks were registered
    private static void checkSticky(){
        if(mCreationCount.get() > 0){
            mdelegateDriver.onActivityTaskCreate();
        }
        if(mStartCount.get() > 0){
            mdelegateDriver.onActivityTaskStart();
        }
    }

    // replays the current task create/start state to the given drivers
    static void checkSticky(List<ITaskLifecycleDriver> lifecycleList){
        // Reads the counters without changing them; create is replayed to every driver before
        // start is replayed to any.
        if(mCreationCount.get() > 0){
            for(ITaskLifecycleDriver lifecycle:lifecycleList){
                lifecycle.onActivityTaskCreate();
            }
        }
        if(mStartCount.get() > 0){
            for(ITaskLifecycleDriver lifecycle:lifecycleList){
                lifecycle.onActivityTaskStart();
            }
        }
    }
}
