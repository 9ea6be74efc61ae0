/*
 * Keeps a foreground flag and a saved-state flag on StatusReporter.INSTANCE up to date from a
 * headless framework fragment attached to a host activity. inject adds the fragment under a fixed
 * tag at most once and runs the transaction at once. onCreate then registers application lifecycle
 * callbacks that count resumed activities and remember the class name of the last one resumed.
 * reportStatus combines that count, the host's paused flag and whether the last resumed activity
 * is the host to choose the foreground value. It runs after host creation, start, resume and stop,
 * and after every application-level resume or pause. eject removes the fragment, whose onDestroy
 * unregisters the callbacks.
 */
package com.alibaba.android.dingtalk.app;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class StatusReportFragment extends Fragment {
    private static transient IpChange $ipChange;
    /**
     * Net resumes minus pauses seen since registration in onCreate, kept at 0 or more by
     * onActivityPaused. An activity already resumed before registration is not counted, so its
     * later pause would otherwise push the value below 0.
     */
    private int activityCount;
    /**
     * Class name of the activity resumed most recently, starting as the host's; a null activity on
     * resume leaves it unchanged.
     */
    private String activityName;
    /**
     * Host activity class name, fixed in onCreate and compared against activityName in
     * reportStatus.
     */
    private String initialActivityName;
    /**
     * Set by the host's onPause and onStop, cleared by onCreate and onResume; onStart leaves it
     * unchanged.
     */
    private boolean paused;

    // Active while some activity is resumed and the host is either running or is the current activity.
    private void reportStatus() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2055580863")) {
            ipChange.ipc$dispatch("-2055580863", new Object[]{this});
            return;
        }
        // Worked cases: count 0 gives false whatever the names. Count 1 with paused false gives
        // true. Count 1, paused true and activityName B against initialActivityName A gives false.
        // Count 1, paused true and both names A gives true.
        if (this.activityCount <= 0 || (this.paused && !TextUtils.equals(this.initialActivityName, this.activityName))) {
            StatusReporter.INSTANCE.setForeground(false);
        } else {
            StatusReporter.INSTANCE.setForeground(true);
        }
    }

    /**
     * Repeated calls for the same activity add nothing once a fragment with the tag exists. Any
     * failure, such as a state-loss exception from commit, is printed and swallowed, so the
     * activity may be left without a reporter.
     */
    public static void inject(Activity activity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-66274907")) {
            ipChange.ipc$dispatch("-66274907", new Object[]{activity});
            return;
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            new StringBuilder().append("begin injectIfNeededIn, activity: ").append(activity);
            if (fm.findFragmentByTag("dingtalk_app_pad_status_report_tag") == null) {
                fm.beginTransaction().add(new StatusReportFragment(), "dingtalk_app_pad_status_report_tag").commit();
                // Running the commit now attaches the fragment before inject returns. onCreate has
                // then registered the callbacks, and a second inject right away finds the tag
                // instead of adding a duplicate.
                fm.executePendingTransactions();
                new StringBuilder().append("injectIfNeededIn success activity: ").append(activity);
            }
            new StringBuilder().append("end injectIfNeededIn activity: ").append(activity);
        } catch (Throwable t) {
            t.printStackTrace();
            new StringBuilder().append("injectIfNeededIn exception: ").append(t).append(", activity: ").append(activity);
        }
    }

    /**
     * Removing the fragment destroys it, and its onDestroy unregisters the application callbacks;
     * when no tagged fragment exists, nothing happens.
     */
    public static void eject(Activity activity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1646626019")) {
            ipChange.ipc$dispatch("1646626019", new Object[]{activity});
            return;
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            Fragment fragment = fm.findFragmentByTag("dingtalk_app_pad_status_report_tag");
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commit();
                fm.executePendingTransactions();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override // android.app.Fragment
    public void onConfigurationChanged(Configuration newConfig) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1835902002")) {
            ipChange.ipc$dispatch("1835902002", new Object[]{this, newConfig});
            return;
        }
        super.onConfigurationChanged(newConfig);
        new StringBuilder().append("--->onConfigurationChanged, this: ").append(this);
    }

    @Override // android.app.Fragment
    public void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1547535244")) {
            ipChange.ipc$dispatch("-1547535244", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        new StringBuilder().append("--->onCreate, this: ").append(this);
        this.paused = false;
        // If this fails, both names stay null and nothing is registered, so activityCount stays 0
        // and every report is false.
        try {
            Class<?> clazz = getActivity().getClass();
            this.activityName = clazz.getName();
            this.initialActivityName = clazz.getName();
            getActivity().getApplication().registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
        } catch (Throwable th) {
        }
        // Creation, start and resume clear the saved-state flag that onSaveInstanceState sets; the
        // report follows so StatusReporter sees the current paused value.
        StatusReporter.INSTANCE.setStateSaved(false);
        reportStatus();
    }

    @Override // android.app.Fragment
    public void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1770886476")) {
            ipChange.ipc$dispatch("-1770886476", new Object[]{this});
            return;
        }
        super.onDestroy();
        new StringBuilder().append("--->onDestroy, this: ").append(this);
        try {
            // The same final callbacks object registered in onCreate is removed; without this the
            // application would keep calling into the destroyed fragment and holding it.
            getActivity().getApplication().unregisterActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
        } catch (Throwable th) {
        }
    }

    @Override // android.app.Fragment
    public void onPause() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "756309368")) {
            ipChange.ipc$dispatch("756309368", new Object[]{this});
            return;
        }
        super.onPause();
        new StringBuilder().append("--->onPause, this: ").append(this);
        // No report here; the application-level pause callback for the host, or a later onStop,
        // carries the change.
        this.paused = true;
    }

    @Override // android.app.Fragment
    public void onResume() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-676426865")) {
            ipChange.ipc$dispatch("-676426865", new Object[]{this});
            return;
        }
        super.onResume();
        new StringBuilder().append("--->onResume, this: ").append(this);
        this.paused = false;
        StatusReporter.INSTANCE.setStateSaved(false);
        reportStatus();
    }

    @Override // android.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "326129061")) {
            ipChange.ipc$dispatch("326129061", new Object[]{this, outState});
            return;
        }
        super.onSaveInstanceState(outState);
        new StringBuilder().append("--->onSaveInstanceState, this: ").append(this);
        // Stays true until the next onCreate, onStart or onResume; onStop does not clear it.
        StatusReporter.INSTANCE.setStateSaved(true);
    }

    @Override // android.app.Fragment
    public void onStart() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "799414156")) {
            ipChange.ipc$dispatch("799414156", new Object[]{this});
            return;
        }
        super.onStart();
        new StringBuilder().append("--->onStart, this: ").append(this);
        StatusReporter.INSTANCE.setStateSaved(false);
        reportStatus();
    }

    @Override // android.app.Fragment
    public void onStop() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-654152358")) {
            ipChange.ipc$dispatch("-654152358", new Object[]{this});
            return;
        }
        super.onStop();
        new StringBuilder().append("--->onStop, this: ").append(this);
        // Stop reports right away because the application-level stop callback below does nothing.
        this.paused = true;
        reportStatus();
    }

    @Override // android.app.Fragment
    public void onViewStateRestored(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1018223736")) {
            ipChange.ipc$dispatch("-1018223736", new Object[]{this, savedInstanceState});
            return;
        }
        super.onViewStateRestored(savedInstanceState);
        new StringBuilder().append("--->onViewStateRestored, this: ").append(this);
    }

    /**
     * Only the resume and pause callbacks change state; the others do nothing beyond the patch
     * hook.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private static transient IpChange $ipChange;

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityCreated(Activity activity, Bundle bundle) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1737275264")) {
                ipChange.ipc$dispatch("1737275264", new Object[]{this, activity, bundle});
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityDestroyed(Activity activity) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1832792701")) {
                ipChange.ipc$dispatch("-1832792701", new Object[]{this, activity});
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityPaused(Activity activity) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1591183172")) {
                ipChange.ipc$dispatch("1591183172", new Object[]{this, activity});
                return;
            }
            // Example: the host was already resumed when injected, so the count is 0. Its pause
            // makes -1, which is reset to 0 below and reported as background.
            StatusReportFragment.this.activityCount--;
            new StringBuilder().append("--->onActivityPaused->").append(StatusReportFragment.this.activityName)
                    .append("; activityCount=").append(StatusReportFragment.this.activityCount);
            if (StatusReportFragment.this.activityCount < 0) {
                new StringBuilder().append("--->adjust mActivityCount onActivityPaused->")
                        .append(StatusReportFragment.this.activityName).append("; activityCount=")
                        .append(StatusReportFragment.this.activityCount);
                StatusReportFragment.this.activityCount = 0;
            }
            StatusReportFragment.this.reportStatus();
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityResumed(Activity activity) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1693536453")) {
                ipChange.ipc$dispatch("1693536453", new Object[]{this, activity});
                return;
            }
            // A null activity still counts as a resume but keeps the previous name.
            if (activity != null) {
                Class<?> clazz = activity.getClass();
                StatusReportFragment.this.activityName = clazz.getName();
            }
            StatusReportFragment.this.activityCount++;
            new StringBuilder().append("--->onActivityResumed->").append(StatusReportFragment.this.activityName)
                    .append("; activityCount=").append(StatusReportFragment.this.activityCount);
            StatusReportFragment.this.reportStatus();
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1321283881")) {
                ipChange.ipc$dispatch("-1321283881", new Object[]{this, activity, bundle});
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStarted(Activity activity) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "879280475")) {
                ipChange.ipc$dispatch("879280475", new Object[]{this, activity});
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStopped(Activity activity) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "670449039")) {
                ipChange.ipc$dispatch("670449039", new Object[]{this, activity});
            }
        }
    };
}
