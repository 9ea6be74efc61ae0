/*
 * Keeps a process-wide record of the activity last seen in front and of the activity-task
 * lifecycle. init() builds the singleton; its constructor seeds the current activity from the
 * running-task list, then registers lifecycle callbacks whose onActivityResumed keeps the name,
 * simple name and a weak reference up to date. The ITaskLifecycleDriver methods set the task state
 * and stamp the wall-clock time of each transition. close() unregisters the callbacks and clears
 * the singleton, after which getInstance() returns null.
 */
package com.taobao.barrier.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.taobao.barrier.core.driver.ITaskLifecycleDriver;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Barrier internal statistics, which is used for retrieve important information like current
 * activity.
 */
public class AppStats implements ITaskLifecycleDriver {

    /**
     * Null until init() runs and again after close(); volatile so a thread calling getInstance()
     * sees the instance init() published.
     */
    private static volatile AppStats sInstance;

    /**
     * Marks a time stamp that was never set; isTimeValid treats any value above it, zero included,
     * as set.
     */
    public static final long TIME_INVALID = -1;

    /**
     * current Activity-task state
     */
    public static enum ActivityTaskState {
        CREATED,
        STARTED,
        STOPPED,
        DESTROYED,
    }

    /**
     * CREATED before any task callback arrives, so this state alone does not show that
     * onActivityTaskCreate ran; a valid taskCreateTime does.
     */
    private ActivityTaskState mCurrentState = ActivityTaskState.CREATED;

    private long taskStartTime = TIME_INVALID;
    private long taskCreateTime = TIME_INVALID;
    private long taskStopTime = TIME_INVALID;
    private long taskDestroyTime = TIME_INVALID;

    /**
     * Seeded by the constructor and replaced on each resume; stays null if the running-task list
     * came back empty, and is an empty string after a failed lookup.
     */
    private String currentActivity;
    private String currentActivityShort;
    /**
     * Weak so that remembering the last resumed activity does not keep it alive after it is
     * destroyed.
     */
    private WeakReference<Activity> currentActivityInstance;

    /**
     * Package-private, so only the core package creates the singleton; each call builds a new
     * instance that registers its own callbacks.
     */
    static void init(Application application) {
        sInstance = new AppStats(application);
    }

    /**
     * @return statistics singleton
     */
    public static AppStats getInstance() {
        return sInstance;
    }

    private AppStats(Application application) {
        try {
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList =
                    am.getRunningTasks(1);
            // Only the top task's top activity is read. Its short name is the part after the last
            // '.' or '$': for "a.b.Main$Inner" the larger index is the '$' at 8, giving "Inner";
            // with neither character the index is -1 and the whole name is kept.
            if (taskList != null && taskList.size() > 0) {
                ActivityManager.RunningTaskInfo task = taskList.get(0);
                ComponentName topActivity = task.topActivity;
                currentActivity = topActivity.getClassName();
                currentActivityShort = currentActivity.substring(
                        Math.max(currentActivity.lastIndexOf('.'), currentActivity.lastIndexOf('$')) + 1);
            }
        } catch (Exception e) {
            // Any exception during the lookup leaves both names as empty strings rather than null.
            Log.w(BarrierManager.TAG, "unable to get running tasks", e);
            currentActivity = "";
            currentActivityShort = "";
        }
        // The callbacks field is initialized before this constructor body runs, so it is already
        // non-null here.
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * release resources
     * @param application the application the callbacks were registered on
     */
    void close(Application application) {
        application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        sInstance = null;
    }

    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
        new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            // Only resume changes the current activity; the other callbacks are empty, so a paused
            // or destroyed activity stays current until another resumes. getSimpleName gives the
            // same short form as the constructor for a named nested class and an empty string for
            // an anonymous one.
            @Override
            public void onActivityResumed(Activity activity) {
                Class activityClass = activity.getClass();
                currentActivity = activityClass.getName();
                currentActivityShort = activityClass.getSimpleName();
                currentActivityInstance = new WeakReference<Activity>(activity);
                Log.d(BarrierManager.TAG, "current activity is " + currentActivity);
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
        };

    @Override
    public void onApplicationCreate() {
    }

    /**
     * Each transition overwrites the state and its own time stamp only; stamps from earlier
     * transitions remain, so a stop time can be older than the latest start time.
     */
    @Override
    public void onActivityTaskCreate() {
        mCurrentState = ActivityTaskState.CREATED;
        taskCreateTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityTaskStart() {
        mCurrentState = ActivityTaskState.STARTED;
        taskStartTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityTaskStop() {
        mCurrentState = ActivityTaskState.STOPPED;
        taskStopTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityTaskDestroy() {
        mCurrentState = ActivityTaskState.DESTROYED;
        taskDestroyTime = System.currentTimeMillis();
    }

    public static boolean isTimeValid(long time) {
        return time > TIME_INVALID;
    }

    public ActivityTaskState getCurrentState() {
        return mCurrentState;
    }

    public long getTaskStartTime() {
        return taskStartTime;
    }

    public long getTaskCreateTime() {
        return taskCreateTime;
    }

    public long getTaskStopTime() {
        return taskStopTime;
    }

    public long getTaskDestroyTime() {
        return taskDestroyTime;
    }

    /**
     * @return current activity class name
     */
    public String getCurrentActivity() {
        return currentActivity;
    }

    /**
     * @return current activity simple class name
     */
    public String getCurrentActivityShort() {
        return currentActivityShort;
    }

    /**
     * @return current activity's instance or null
     */
    public Activity getCurrentActivityInstance() {
        // Null when no activity has resumed yet or the last resumed one has been
        // garbage-collected.
        return currentActivityInstance != null ? currentActivityInstance.get() : null;
    }
}
