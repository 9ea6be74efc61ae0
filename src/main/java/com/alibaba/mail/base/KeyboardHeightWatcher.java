/*
 * A watcher reports a show when the visible frame shrinks by more than 200 pixels from its stored
 * height, and a hide when it grows by more than 200. In both cases it passes the difference to its
 * KeyboardCallback. register builds a new watcher per call, files it under its activity in a
 * static map and sets the callback. unregister clears the callback, detaches both tree listeners
 * and drops the decor view. The constructors attach the listeners at once but set no callback and
 * add nothing to the map. A draw listener also prints the visible frame to standard output.
 */
package com.alibaba.mail.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.collection.ArrayMap;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks keyboard show/hide changes of a window by watching the height of its visible display frame.
 */
public class KeyboardHeightWatcher {
    private static transient IpChange $ipChange;

    /**
     * An activity stays in this static map, and so stays referenced, until unregister removes its
     * last watcher.
     */
    private final static ArrayMap<Activity, List<KeyboardHeightWatcher>> watchersByActivity = new ArrayMap<>();

    private View decorView;
    private ViewTreeObserver.OnDrawListener drawListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private KeyboardCallback callback;
    /**
     * Last accepted frame height; 0 means no baseline has been taken yet.
     */
    int previousHeight;

    public KeyboardHeightWatcher(Activity activity) {
        this(activity.getWindow());
    }

    public KeyboardHeightWatcher(Window window) {
        decorView = window.getDecorView();
        // The method references are kept in fields so the same listener objects can be removed
        // later.
        drawListener = this::logVisibleFrame;
        layoutListener = this::checkKeyboard;
        decorView.getViewTreeObserver().addOnDrawListener(drawListener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void logVisibleFrame() {
        Rect rect = new Rect();
        if (decorView == null) {
            return;
        }
        decorView.getWindowVisibleDisplayFrame(rect);
        // Runs on every draw pass, so this prints once per frame drawn.
        System.out.println("onPreDraw rect: " + rect);
    }

    private void checkKeyboard() {
        Rect rect = new Rect();
        if (decorView == null) {
            return;
        }
        decorView.getWindowVisibleDisplayFrame(rect);
        int newHeight = rect.height();

        // The first layout only records the baseline and reports nothing.
        if (previousHeight == 0) {
            previousHeight = newHeight;
            return;
        }
        if (previousHeight == newHeight) {
            return;
        }
        // Example: with a baseline of 1800 and a new height of 1000, the shrink is 800, so visible
        // is reported with 800 and 1000 becomes the baseline. Going back to 1800 then reports
        // hidden with 800.
        if (previousHeight - newHeight > 200) {
            if (callback != null) {
                callback.onKeyboardChanged(true, previousHeight - newHeight);
            }
            // The baseline moves even with no callback set, so a callback added later only sees
            // changes from the current height.
            previousHeight = newHeight;
        } else if (newHeight - previousHeight > 200) {
            if (callback != null) {
                callback.onKeyboardChanged(false, newHeight - previousHeight);
            }
            previousHeight = newHeight;
        }

    }

    public static void unregister(Activity activity, KeyboardHeightWatcher watcher) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "663749335")) {
            Object[] args = new Object[]{activity, watcher};
            change.ipc$dispatch("663749335", args);
        } else if (activity != null && watcher != null) {
            // The activity leaves the map once its last watcher is removed. Detaching happens
            // only when that list was non-empty.
            List<KeyboardHeightWatcher> watchers = watchersByActivity.get(activity);
            if (watchers != null && !watchers.isEmpty()) {
                // remove does nothing if this watcher is absent, but the steps below still run
                // whenever the list was non-empty.
                watchers.remove(watcher);
                if (watchers.isEmpty()) {
                    watchersByActivity.remove(activity);
                }
                watcher.setCallback(null);
                if (watcher.drawListener != null && watcher.decorView != null) {
                    watcher.decorView.getViewTreeObserver().removeOnDrawListener(watcher.drawListener);
                    watcher.drawListener = null;
                }

                if (watcher.layoutListener != null && watcher.decorView != null) {
                    watcher.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher.layoutListener);
                    watcher.layoutListener = null;
                }

                // With decorView null, both listener methods return at once if they are still
                // called.
                watcher.decorView = null;
            }
        }

    }

    public static KeyboardHeightWatcher register(Activity activity, KeyboardCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1190645200")) {
            Object[] args = new Object[]{activity, callback};
            return (KeyboardHeightWatcher) change.ipc$dispatch("-1190645200", args);
        } else if (activity != null && callback != null) {
            // An activity may hold several watchers, and each register call adds a new one with
            // its own listeners.
            List<KeyboardHeightWatcher> watchers = watchersByActivity.get(activity);
            if (watchers == null) {
                watchers = new ArrayList<>();
                watchersByActivity.put(activity, watchers);
            }

            KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(activity);
            watcher.setCallback(callback);
            watchers.add(watcher);
            return watcher;
        } else {
            // A null activity or callback registers nothing and returns null.
            return null;
        }
    }

    private void setCallback(KeyboardCallback callback) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1583178811")) {
            Object[] args = new Object[]{this, callback};
            change.ipc$dispatch("1583178811", args);
        } else {
            this.callback = callback;
        }
    }

    /**
     * An interface for callbacks that get notified of keyboard events.
     */
    public interface KeyboardCallback {
        /**
         * isVisible is true when the frame shrank. From this class, heightPixels is always the
         * absolute change and above 200.
         */
        void onKeyboardChanged(boolean isVisible, int heightPixels);
    }
}
