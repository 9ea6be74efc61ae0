/*
 * Forwards each of the seven Application activity lifecycle callbacks to the same-named method of
 * one ActivityLifecycleHandler. The activity and bundle pass through unchanged, on the thread the
 * system calls from. The handler receives nothing until an instance is passed to
 * Application.registerActivityLifecycleCallbacks.
 */
package callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.activity.ActivityLifecycleHandler;

/**
 * Registers an ActivityLifecycleHandler with the Application: each callback goes to the handler.
 */
public class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once in the constructor and used by every callback, so it must be non-null before the
     * adapter is registered.
     */
    private final ActivityLifecycleHandler handler;

    public ActivityCallbacksAdapter(ActivityLifecycleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handler.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        handler.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        handler.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        handler.onActivityPaused(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        handler.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        handler.onActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        handler.onActivityDestroyed(activity);
    }
}
