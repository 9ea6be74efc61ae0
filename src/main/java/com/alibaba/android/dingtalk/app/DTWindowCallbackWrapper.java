/*
 * Wraps a window's callback so that two optional replacement callbacks can intercept input before
 * the wrapped one sees it. Generic motion, key, key shortcut, accessibility and trackball events
 * go to the callback set by setCallback. They fall back to the wrapped callback only when that
 * field is null or the call throws. Touch events go to the touch callback first and reach the
 * wrapped callback unless it returned true. Either setter may run at any time; each dispatch reads
 * its field once, so a change applies from the next event.
 */
package com.alibaba.android.dingtalk.app;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.WindowCallbackWrapper;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * The suppression is needed because androidx restricts WindowCallbackWrapper to its own library
 * group.
 */
@SuppressLint("RestrictedApi")
public class DTWindowCallbackWrapper extends WindowCallbackWrapper {
    /**
     * Shared by all instances. Each method first asks AndroidInstantRuntime.support whether it
     * accepts this object for the method's key, and if so returns whatever ipc$dispatch yields
     * instead of running its own body.
     */
    private static transient IpChange $ipChange;
    // Receives non-touch events first; the wrapped callback is used when it is absent or throws.
    private Window.Callback callback;
    // Gets the first chance to consume touch events.
    private Window.Callback touchCallback;

    @Override // androidx.appcompat.view.WindowCallbackWrapper, android.view.Window.Callback
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        Window.Callback callback;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-574696325")) {
            return ((Boolean) ipChange.ipc$dispatch("-574696325", new Object[]{this, event})).booleanValue();
        }
        // Copying the field into a local means the instance that was null-checked is the one
        // called, even if setCallback runs in between. A false result from the replacement is
        // returned as is; the wrapped callback is tried only when the field is null or the call
        // throws.
        if ((callback = this.callback) == null) {
            return super.dispatchGenericMotionEvent(event);
        }
        try {
            return callback.dispatchGenericMotionEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
            return super.dispatchGenericMotionEvent(event);
        }
    }

    @Override // androidx.appcompat.view.WindowCallbackWrapper, android.view.Window.Callback
    public boolean dispatchKeyEvent(KeyEvent event) {
        Window.Callback callback;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1448390420")) {
            return ((Boolean) ipChange.ipc$dispatch("-1448390420", new Object[]{this, event})).booleanValue();
        }
        if ((callback = this.callback) == null) {
            return super.dispatchKeyEvent(event);
        }
        try {
            // As with generic motion, false is final here: a replacement returning false for a
            // back key press leaves the wrapped callback unasked.
            return callback.dispatchKeyEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
            return super.dispatchKeyEvent(event);
        }
    }

    @Override // androidx.appcompat.view.WindowCallbackWrapper, android.view.Window.Callback
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Window.Callback callback;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1748349754")) {
            return ((Boolean) ipChange.ipc$dispatch("-1748349754", new Object[]{this, event})).booleanValue();
        }
        if ((callback = this.callback) == null) {
            return super.dispatchKeyShortcutEvent(event);
        }
        try {
            return callback.dispatchKeyShortcutEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
            return super.dispatchKeyShortcutEvent(event);
        }
    }

    @Override // androidx.appcompat.view.WindowCallbackWrapper, android.view.Window.Callback
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Window.Callback callback;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "735920277")) {
            return ((Boolean) ipChange.ipc$dispatch("735920277", new Object[]{this, event})).booleanValue();
        }
        if ((callback = this.callback) == null) {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
        try {
            return callback.dispatchPopulateAccessibilityEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    @Override // androidx.appcompat.view.WindowCallbackWrapper, android.view.Window.Callback
    public boolean dispatchTouchEvent(MotionEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-423452467")) {
            return ((Boolean) ipChange.ipc$dispatch("-423452467", new Object[]{this, event})).booleanValue();
        }
        Window.Callback callback = this.touchCallback;
        // The wrapped callback is reached when touchCallback is null or returns false, so a false
        // from it lets both see the event. Unlike the other dispatch methods, an exception from
        // touchCallback is not caught here and reaches the caller.
        if (callback == null || !callback.dispatchTouchEvent(event)) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    @Override // androidx.appcompat.view.WindowCallbackWrapper, android.view.Window.Callback
    public boolean dispatchTrackballEvent(MotionEvent event) {
        Window.Callback callback;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "141495192")) {
            return ((Boolean) ipChange.ipc$dispatch("141495192", new Object[]{this, event})).booleanValue();
        }
        if ((callback = this.callback) == null) {
            return super.dispatchTrackballEvent(event);
        }
        try {
            return callback.dispatchTrackballEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
            return super.dispatchTrackballEvent(event);
        }
    }

    /**
     * The wrapped callback is the target of every super call. Both replacement fields start null,
     * so until a setter runs this behaves as a plain pass-through.
     */
    public DTWindowCallbackWrapper(Window.Callback wrapped) {
        super(wrapped);
    }

    /**
     * Passing null sends the non-touch dispatch methods back to the wrapped callback.
     */
    public void setCallback(Window.Callback callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1887456434")) {
            ipChange.ipc$dispatch("-1887456434", new Object[]{this, callback});
        } else {
            this.callback = callback;
        }
    }

    /**
     * Passing null makes touch events go straight to the wrapped callback.
     */
    public void setTouchCallback(Window.Callback callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-474632996")) {
            ipChange.ipc$dispatch("-474632996", new Object[]{this, callback});
        } else {
            this.touchCallback = callback;
        }
    }
}
