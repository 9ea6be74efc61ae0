/*
 * Supplies empty implementations of every Application.ActivityLifecycleCallbacks method, so an
 * open subclass can override only the callbacks it needs; each override here ignores its activity
 * and bundle.
 */
package app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class ActivityLifecycleListener: Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }
}
