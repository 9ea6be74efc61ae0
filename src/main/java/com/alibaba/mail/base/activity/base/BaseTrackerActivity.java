/*
 * Fans each lifecycle callback out to a list of LifecycleListener delegates and drives a
 * ResponsiveLayoutController created in onCreate. The controller sends a first notification in
 * onPostCreate and another on each configuration change, and is told of the page's end in
 * onDestroy. Delegates are always iterated over a copy of the list, so a delegate may add or
 * remove delegates during a callback. onResponsiveLayout forwards the layout level to the
 * delegates as well.
 */
package com.alibaba.mail.base.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import com.alibaba.android.dingtalk.app.ContainerDelegateActivity;

import java.util.ArrayList;
import java.util.List;

import app.layout.ResponsiveLayoutController;
import app.lifecycle.LifecycleListener;
import app.lifecycle.PageLayoutListener;

/**
 * The base of every screen: it hands its lifecycle to the delegates added with
 * addLifecyleDelegate (each callback after the screen's own handling, except onCreate, which
 * delegates see first so that they are ready when the screen builds itself), and tells them and
 * itself of responsive layout changes (ResponsiveLayoutController).
 */
public class BaseTrackerActivity extends ContainerDelegateActivity implements PageLayoutListener {

    /**
     * Delegates are kept in registration order, and each callback reaches them in that order. A
     * given delegate is held only once.
     */
    private final List<LifecycleListener> delegates = new ArrayList<>();
    private ResponsiveLayoutController responsiveController;

    public void addLifecyleDelegate(LifecycleListener delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeLifecyleDelegate(LifecycleListener delegate) {
        delegates.remove(delegate);
    }

    /**
     * Returns a snapshot of the delegates. Iterating it lets a delegate remove itself or add
     * another during a callback without a ConcurrentModificationException, and such changes take
     * effect from the next callback.
     */
    private List<LifecycleListener> delegateList() {
        return new ArrayList<>(delegates);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // This runs before onCreate, so only delegates added during construction receive it.
        for (LifecycleListener delegate : delegateList()) {
            delegate.onAttachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates that a subclass adds before its call to super.onCreate are notified here; any
        // added later miss this onCreate.
        for (LifecycleListener delegate : delegateList()) {
            delegate.onCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // The controller is built only after super.onCreate, so it is null during that call. The
        // null checks in the later callbacks cover that case.
        responsiveController = new ResponsiveLayoutController(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        for (LifecycleListener delegate : delegateList()) {
            delegate.onPostCreate(savedInstanceState);
        }
        if (responsiveController != null) {
            // The first layout notification goes out once the screen's content is built, using the
            // configuration the screen started with.
            responsiveController.notifyResponsiveLayout(getResources().getConfiguration());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener delegate : delegateList()) {
            delegate.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleListener delegate : delegateList()) {
            delegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleListener delegate : delegateList()) {
            delegate.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener delegate : delegateList()) {
            delegate.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener delegate : delegateList()) {
            delegate.onDestroy();
        }
        // The controller is told of the page's end after the delegates' onDestroy.
        if (responsiveController != null) {
            responsiveController.onPageDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        for (LifecycleListener delegate : delegateList()) {
            delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (LifecycleListener delegate : delegateList()) {
            delegate.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (LifecycleListener delegate : delegateList()) {
            delegate.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (responsiveController != null) {
            // The controller takes in the new configuration before it is asked to notify, so the
            // notification reflects that configuration.
            responsiveController.onConfigurationChanged(newConfig);
            responsiveController.notifyResponsiveLayout(newConfig);
        }
    }

    @Override
    public android.app.Activity getPageActivity() {
        return this;
    }

    /** Passes the layout level to the delegates; screens override it to lay themselves out. */
    @Override
    public void onResponsiveLayout(Configuration newConfig, int layoutMode, boolean isMultiColumn) {
        for (LifecycleListener delegate : delegateList()) {
            delegate.onResponsiveLayout(newConfig, layoutMode, isMultiColumn);
        }
    }
}
