/*
 * Declares one abstract hook for each activity lifecycle event, from creation through state saving
 * to destruction, with the same parameters as the platform's lifecycle callbacks; subclasses
 * supply every hook.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class ActivityLifecycleHandler {
    /**
     * Public and never assigned here, so it is null until other code sets it; nothing in this
     * class forwards the hooks to it.
     */
    public Application.ActivityLifecycleCallbacks callbacks;

    public abstract void onActivityCreated(Activity activity, Bundle savedInstanceState);

    public abstract void onActivityStarted(Activity activity);

    public abstract void onActivityResumed(Activity activity);

    public abstract void onActivityPaused(Activity activity);

    public abstract void onActivitySaveInstanceState(Activity activity, Bundle outState);

    public abstract void onActivityStopped(Activity activity);

    public abstract void onActivityDestroyed(Activity activity);
}
