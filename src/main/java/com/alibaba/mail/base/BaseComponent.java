/*
 * Holds process-wide static state: the application context, the font configuration, a language
 * list, the account session and a list of live activities. initialize must run first, with an
 * Application as context. It creates the activity list, registers lifecycle callbacks that add
 * each created activity and remove each destroyed one, and sets up permission checks and the SDK.
 * setAutoRotate then works on that list. The getters return whatever the setters or initialize
 * last stored, and null before that. Each method hands its call to the IpChange dispatcher when
 * the runtime supports its key.
 */
package com.alibaba.mail.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import account.AccountSession;
import app.log4.Logger2;
import app.resource.StyleRes2;
import app.util2.FontHelper;
import app.util2.ViewUtils2;
import com.alibaba.mail.base.model.LanguageModel;
import com.alibaba.mail.base.permission.DefaultPermissionHandler;
import com.alibaba.mail.base.permission.PermissionChecker2;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import sdk.SdkInitializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseComponent {
    private static transient IpChange $ipChange;

    /**
     * Must be an Application instance, because initialize casts it to Application twice.
     */
    private static Context appContext;
    private static FontConfig config;

    /**
     * Shared fallback that getConfig hands out.
     */
    private static FontConfig defaultConfig = new FontConfig();

    /**
     * setLanguages stores the caller's list object and getLanguages returns that same object, so
     * later changes by the caller show through.
     */
    private static List<LanguageModel> languages;
    /**
     * 账号会话
     */
    protected static AccountSession service;

    static {
        // Runs at class load, so the fallback carries this font path before any caller can reach
        // it.
        defaultConfig.setFontPath("iconfont/iconfont.ttf");
    }

    public static FontConfig getConfig() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1526039003")) {
            Object[] args = new Object[0];
            return (FontConfig) change.ipc$dispatch("1526039003", args);
        } else {
            // config is private and assigned only here. So every call after the first returns the
            // same shared defaultConfig, and setter changes made through one caller are seen by
            // all.
            if (config == null) {
                config = defaultConfig;
            }

            return config;
        }
    }

    /**
     * Null until initialize runs. After that, only the lifecycle callbacks add to it and only
     * setAutoRotate and the destroy callback remove from it.
     */
    private static List<Activity> activities;

    public static void initialize(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-93542873")) {
            Object[] args = new Object[]{context};
            change.ipc$dispatch("-93542873", args);
        } else {
            // Each call creates a fresh list and registers another set of callbacks, so activities
            // tracked before are forgotten.
            appContext = context;
            activities = new ArrayList<>();
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                private static transient IpChange $ipChange;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "1876637782")) {
                        Object[] args = new Object[]{this, activity, savedInstanceState};
                        change.ipc$dispatch("1876637782", args);
                    } else {
                        try {
                            // Any Throwable from the font check or the style overlay is logged and
                            // swallowed. Activity creation goes on and the activity is still added
                            // to the list below.
                            if (FontHelper.hasFontFile()) {
                                activity.getTheme().applyStyle(StyleRes2.themeOverlay, true);
                            }
                        } catch (Throwable throwable) {
                            Logger2.errorWithThrowable("AliBaseComponent", throwable);
                        }

                        if (activity != null) {
                            BaseComponent.activities.add(activity);
                        }

                    }
                }

                // Started, resumed, paused, stopped and save-state have no local body and do work
                // only when dispatched.
                @Override
                public void onActivityStarted(Activity activity) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-1658391483")) {
                        Object[] args = new Object[]{this, activity};
                        change.ipc$dispatch("-1658391483", args);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-844135505")) {
                        Object[] args = new Object[]{this, activity};
                        change.ipc$dispatch("-844135505", args);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "1232228122")) {
                        Object[] args = new Object[]{this, activity};
                        change.ipc$dispatch("1232228122", args);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-1867222919")) {
                        Object[] args = new Object[]{this, activity};
                        change.ipc$dispatch("-1867222919", args);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "10140717")) {
                        Object[] args = new Object[]{this, activity, outState};
                        change.ipc$dispatch("10140717", args);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    IpChange change = $ipChange;
                    if (AndroidInstantRuntime.support(change, "-994120211")) {
                        Object[] args = new Object[]{this, activity};
                        change.ipc$dispatch("-994120211", args);
                    } else {
                        if (activity != null) {
                            // List.remove drops only the first entry equal to this activity.
                            BaseComponent.activities.remove(activity);
                        }

                    }
                }
            });
            // Permission checks are switched on with the default handler before the SDK is set up
            // with the application and a round-corner background provider.
            PermissionChecker2.setHandler(new DefaultPermissionHandler());
            PermissionChecker2.setEnabled(true);
            SdkInitializer.init((Application) appContext, null, new RoundCornerBackgroundProvider());
        }
    }

    public static void setAutoRotate(boolean autoRotate) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2089913712")) {
            Object[] args = new Object[]{autoRotate};
            change.ipc$dispatch("-2089913712", args);
        } else {
            // Nothing happens before initialize or when no activity is tracked.
            if (activities != null && !activities.isEmpty()) {
                Activity currentActivity = null;
                Iterator<Activity> iterator = activities.iterator();

                // Drop finished activities until the first live one is found
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    // The list is in creation order, so this picks the oldest unfinished activity.
                    // For [A finished, B, C] it removes A, applies the orientation to B and leaves
                    // C alone.
                    if (activity != null && !ViewUtils2.isActivityFinished(activity)) {
                        currentActivity = activity;
                        break;
                    }

                    // Null and finished entries are removed from the shared list as they are
                    // passed, so later calls skip them.
                    iterator.remove();
                }

                // Every entry was null or finished, so the list is now empty and no orientation is
                // set.
                if (currentActivity == null) {
                    return;
                }

                if (autoRotate) {
                    // Unspecified lets the system rotate.
                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    // Turning rotation off locks the activity to portrait, not to its current
                    // orientation.
                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        }
    }

    public static void setLanguages(List<LanguageModel> languages) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2066520376")) {
            Object[] args = new Object[]{languages};
            change.ipc$dispatch("2066520376", args);
        } else {
            BaseComponent.languages = languages;
        }
    }

    public static List<LanguageModel> getLanguages() {
        IpChange change = $ipChange;
        // Returns the stored list itself, or null if setLanguages was never called.
        return AndroidInstantRuntime.support(change, "1732022839") ? (List) change.ipc$dispatch("1732022839", new Object[0]) : languages;
    }

    public static AccountSession getService() {
        IpChange change = $ipChange;
        // Null until setService stores a session. Subclasses can also assign the protected field
        // directly.
        return AndroidInstantRuntime.support(change, "707966724") ? (AccountSession) change.ipc$dispatch("707966724", new Object[0]) : service;
    }

    /** The activities created since initialize and not yet destroyed, oldest first. */
    public static List<Activity> getActivities() {
        return activities;
    }

    /** The account session under the name the login fragments use. */
    public static AccountSession getConfiguration() {
        // Returns the same value as getService, including any dispatched result.
        return getService();
    }

    public static Context getContext() {
        IpChange change = $ipChange;
        // Null before initialize.
        return AndroidInstantRuntime.support(change, "-2114403920") ? (Context) change.ipc$dispatch("-2114403920", new Object[0]) : appContext;
    }

    public static void setService(AccountSession server) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2060707844")) {
            Object[] args = new Object[]{server};
            change.ipc$dispatch("-2060707844", args);
        } else {
            service = server;
        }
    }
}
