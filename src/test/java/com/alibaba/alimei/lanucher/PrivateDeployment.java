package com.alibaba.alimei.lanucher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.alimei.lanucher.activity.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A company-mail account of a private deployment, whose mail the app's own push long poll
 * (/subscribe/v1) announces: the public location services don't know its domain, the private
 * location host (EnvironmentSettingActivity's private location, which StartHarness sets) does, so login stores the domain
 * as Private, which the push start asks for. It also keeps the started screens, to leave them all
 * as the home key does.
 */
final class PrivateDeployment {

    static final String DORA = "dora@corp.example";
    static final String DORA_PASSWORD = "dora-pass";

    private final StartHarness harness;
    private final Set<Activity> started = new LinkedHashSet<>();

    PrivateDeployment(StartHarness harness) {
        this.harness = harness;
        harness.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                started.remove(activity);
            }
        });
    }

    /** Serves corp.example as a private deployment and logs in as dora from the launcher. */
    MainActivity logInAsDora() throws ClassNotFoundException {
        harness.server.store().addAccount(DORA, DORA_PASSWORD, "Dora");
        harness.server.store().addPrivateDomain("corp.example");
        Activity login = harness.openLogin();
        StartHarness.logIn(login, DORA, DORA_PASSWORD);
        return harness.followTo(login, MainActivity.class);
    }

    /** The home key: every started screen of the app pauses and stops; the app is in the background. */
    void pressHome() {
        List<Activity> shown = new ArrayList<>(started);
        for (Activity activity : shown) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        StartHarness.settle();
    }
}
