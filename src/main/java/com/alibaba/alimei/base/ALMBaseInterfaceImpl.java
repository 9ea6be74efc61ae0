/*
 * Answers the app-state calls by fetching the artifact registered under "ALMLIFECYCLE" from
 * ArtifactRegistry on every call, casting it to LifecycleMonitorImpl and delegating: top activity,
 * background state, and listener registration and removal. Nothing is stored in this object.
 */
package com.alibaba.alimei.base;

import android.app.Activity;
import android.app.Application;

import app.activity.AppStateListener;
import app.context2.ArtifactRegistry;
import com.alibaba.alimei.base.lifecycle.impl.LifecycleMonitorImpl;

public class ALMBaseInterfaceImpl extends ALMBaseInterface {

    @Override
    public Activity getForegroundTopActivity() {
        // If no artifact is registered under that key, monitor is null and the next line throws a
        // NullPointerException; an artifact of another type throws ClassCastException here.
        LifecycleMonitorImpl monitor = (LifecycleMonitorImpl) ArtifactRegistry.getArtifact("ALMLIFECYCLE");
        return monitor.getActivity();
    }

    /**
     * Nothing to set up, since every method fetches the monitor itself when called.
     */
    @Override
    public void init(Application application) {

    }

    @Override
    public boolean isAppInBackground() {
        LifecycleMonitorImpl monitor = (LifecycleMonitorImpl) ArtifactRegistry.getArtifact("ALMLIFECYCLE");
        return monitor.isInBackground();
    }

    @Override
    public void registerAppStateListener(AppStateListener listener) {
        LifecycleMonitorImpl monitor = (LifecycleMonitorImpl) ArtifactRegistry.getArtifact("ALMLIFECYCLE");
        monitor.setListener(listener);
    }

    @Override
    public void unregisterAppStateListener(AppStateListener listener) {
        LifecycleMonitorImpl monitor = (LifecycleMonitorImpl) ArtifactRegistry.getArtifact("ALMLIFECYCLE");
        monitor.removeForegroundListener(listener);
    }
}
