/*
 * Lets a fragment inside a container stand in for a full activity. Window, service and resource
 * calls are answered from the injected window, window manager, resources and component name, from
 * the container fragment, or from one of two activities: the fragment's host activity and the
 * owner activity passed in. Key, motion and trackball events go to the window first and fall back
 * to the owner activity or the host activity. Back, up, search and several other callbacks finish
 * nothing; they go through notifyListener, which asks the container manager's lifecycle listener
 * to pop the fragment. Each method first offers the call to a runtime-registered replacement, and
 * its own body runs only when none is registered.
 */
package com.alibaba.android.dingtalk.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.container.ContainerManager;
import app.container.PadLifecycleListener;

public class FragmentActivityDelegate extends SuperContainerAdapter {
    /**
     * Replacement handle read at the start of every method; a method's own body runs only when the
     * runtime does not support a replacement for that method's key.
     */
    private static transient IpChange $ipChange;
    private final ComponentName componentName;
    /**
     * Host activity of the container fragment, read once in the constructor. Orientation, assets,
     * other system services and unhandled key callbacks are passed to it.
     */
    private final Activity activity;
    /**
     * Receives back presses, generic motion, trackball and shortcut fallbacks and the KeyEvent
     * callbacks, and is handed to the lifecycle listener. The constructor allows it to differ from
     * the host activity.
     */
    private final Activity ownerActivity;
    /**
     * Injected window: events are offered to it first, and getSystemService returns its layout
     * inflater.
     */
    private final Window window;
    private final WindowManager windowManager;
    /**
     * Returned by getResources in place of the host activity's resources.
     */
    private final Resources resources;
    /**
     * Container fragment. Requests with non-negative codes, the child fragment manager and the
     * loader manager go through it.
     */
    private final ActivityContainerFragment fragment;

    /**
     * The fragment has to be attached when this runs, since its current host activity is captured
     * once here and never refreshed.
     */
    public FragmentActivityDelegate(ActivitySuperContainer container, @NonNull ActivityContainerFragment fragment, ComponentName componentName, @NonNull Window window,
                                    @NonNull WindowManager windowManager,
                                    @NonNull Resources resources,
                                    @NonNull Activity ownerActivity) {
        super(container);
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.ownerActivity = ownerActivity;
        this.window = window;
        this.windowManager = windowManager;
        this.resources = resources;
        this.componentName = componentName;
    }


    /**
     * Does nothing when the container manager has no listener; otherwise asks it to pop this
     * fragment for the owner activity. onBackPressed, onSearchRequested, onRestart,
     * onUserLeaveHint, onUserInteraction, onNavigateUp and onPostStop all end here.
     */
    private void notifyListener() {
        IpChange ipChange = $ipChange;
        // If the runtime supports a replacement under this key, the call goes to it with this as
        // the first argument and the method returns. The same guard opens every method below.
        if (AndroidInstantRuntime.support(ipChange, "1167283361")) {
            ipChange.ipc$dispatch("1167283361", new Object[]{this});
            return;
        }
        PadLifecycleListener listener = ContainerManager.getInstance().getListener();
        if (listener != null) {
            listener.popBackStack(ownerActivity, fragment);
        }
    }

    /**
     * Jelly Bean is required because the startActivityForResult overload that takes an options
     * Bundle first appears there.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void startActivityForResultWithOptions(Intent intent, int requestCode, Bundle options) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "106959833")) {
            ipChange.ipc$dispatch("106959833", new Object[]{this, intent, Integer.valueOf(requestCode), options});
            return;
        }
        // Non-negative codes go through the fragment so the result comes back to it. A negative
        // code, which Activity treats as expecting no result, goes straight to the host activity.
        // For example, -1 starts from the activity and 7 from the fragment.
        if (requestCode < 0) {
            activity.startActivityForResult(intent, requestCode, options);
        } else {
            fragment.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1281801650")) {
            return ((Boolean) ipChange.ipc$dispatch("1281801650", new Object[]{this, ev})).booleanValue();
        }
        // The injected window sees the event first, and the owner activity's onGenericMotionEvent
        // only gets what the window did not consume. With no window, the event goes straight to
        // the owner activity.
        Window w = this.window;
        if ((w != null && w.superDispatchGenericMotionEvent(ev))) {
            return true;
        }
        return ownerActivity.onGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-772949419")) {
            return ((Boolean) ipChange.ipc$dispatch("-772949419", new Object[]{this, event})).booleanValue();
        }
        Window w = this.window;
        // Unlike the generic motion path, a missing window means the key event is reported
        // unconsumed and the owner activity never sees it.
        if (w == null) {
            return false;
        }
        if (w.superDispatchKeyEvent(event)) {
            return true;
        }

        View decor = w.getDecorView();
        if (decor == null) {
            decor = w.getDecorView();
        }
        // KeyEvent.dispatch calls the owner activity's onKeyDown, onKeyUp, onKeyLongPress or
        // onKeyMultiple, not this delegate's. It uses the decor view's dispatcher state for
        // long-press tracking; without a decor view, null is passed.
        return event.dispatch(ownerActivity, decor != null
                        ? decor.getKeyDispatcherState() : null, ownerActivity);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1067793711")) {
            return ((Boolean) ipChange.ipc$dispatch("1067793711", new Object[]{this, event})).booleanValue();
        }
        Window w = this.window;
        // The window goes first, then the owner activity's onKeyShortcut with the event's own key
        // code.
        if (w != null && w.superDispatchKeyShortcutEvent(event)) {
            return true;
        }
        return ownerActivity.onKeyShortcut(event.getKeyCode(), event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1542596687")) {
            return ((Boolean) ipChange.ipc$dispatch("1542596687", new Object[]{this, ev})).booleanValue();
        }
        Window w = this.window;
        if (w == null) {
            return false;
        }
        // Any Throwable from the window or the owner activity is printed and turned into an
        // unconsumed result rather than propagated.
        try {
            if (w.superDispatchTrackballEvent(ev)) {
                return true;
            }
            return ownerActivity.onTrackballEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1172677313")) {
            return ((Boolean) ipChange.ipc$dispatch("1172677313", new Object[]{this, Integer.valueOf(keyCode), event})).booleanValue();
        }
        // The superclass handling goes first; the host activity only sees shortcuts it declined.
        if (super.onKeyShortcut(keyCode, event)) {
            return true;
        }
        return activity.onKeyShortcut(keyCode, event);
    }


    @Override
    public Object getSystemService(@NonNull String name) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "713831480")) {
            return ipChange.ipc$dispatch("713831480", new Object[]{this, name});
        }
        // The two names are the values of Context.LAYOUT_INFLATER_SERVICE and
        // Context.WINDOW_SERVICE. Views are therefore inflated against the injected window, and
        // window lookups return the injected manager. Any other name, such as clipboard, is
        // resolved by the host activity.
        if ("layout_inflater".equals(name)) {
            return window.getLayoutInflater();
        } else if ("window".equals(name)) {
            return windowManager;
        }
        return activity.getSystemService(name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "581845861")) {
            return ((Boolean) ipChange.ipc$dispatch("581845861", new Object[]{this, Integer.valueOf(keyCode), event})).booleanValue();
        }
        // Back is always reported consumed, so the host activity never sees its press. With target
        // SDK 5 or higher, the press is only tracked and the back action waits for onKeyUp; older
        // targets fire the owner activity's onBackPressed at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.getApplicationInfo().targetSdkVersion
                    >= Build.VERSION_CODES.ECLAIR) {
                event.startTracking();
            } else {
                ownerActivity.onBackPressed();
            }
            return true;
        }
        return activity.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-94085642")) {
            return ((Boolean) ipChange.ipc$dispatch("-94085642", new Object[]{this, Integer.valueOf(keyCode), event})).booleanValue();
        }
        // The host activity gets the long press only when the superclass returns false;
        // onKeyMultiple below follows the same order.
        if (super.onKeyLongPress(keyCode, event)) {
            return true;
        }
        return activity.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2095183686")) {
            return ((Boolean) ipChange.ipc$dispatch("2095183686", new Object[]{this, Integer.valueOf(keyCode), Integer.valueOf(repeatCount), event})).booleanValue();
        }
        if (super.onKeyMultiple(keyCode, repeatCount, event)) {
            return true;
        }
        return activity.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "833879820")) {
            return ((Boolean) ipChange.ipc$dispatch("833879820", new Object[]{this, Integer.valueOf(keyCode), event})).booleanValue();
        }
        // Completes the tracking started in onKeyDown: a tracked, uncanceled back release calls
        // the owner activity's onBackPressed, not this delegate's, and is consumed. A canceled or
        // untracked release, or any other key, falls through to the host activity.
        if (activity.getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                    && !event.isCanceled()) {
                ownerActivity.onBackPressed();
                return true;
            }
        }
        return activity.onKeyUp(keyCode, event);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-702558949")) {
            ipChange.ipc$dispatch("-702558949", new Object[]{this, intent, Integer.valueOf(requestCode)});
        } else if (requestCode < 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int getRequestedOrientation() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1194250053")) {
            return ((Integer) ipChange.ipc$dispatch("1194250053", new Object[]{this})).intValue();
        }
        // Orientation is read from, and set on, the host activity, so it applies to that activity
        // as a whole rather than just this fragment.
        return activity.getRequestedOrientation();
    }

    @Override
    public void onBackPressed() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1864191971")) {
            ipChange.ipc$dispatch("-1864191971", new Object[]{this});
        } else {
            // Back finishes nothing here; it only asks the lifecycle listener to pop the fragment.
            notifyListener();
        }
    }

    @Override
    public boolean onSearchRequested() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "277813945")) {
            return ((Boolean) ipChange.ipc$dispatch("277813945", new Object[]{this})).booleanValue();
        }
        // Returns true after notifying the listener, reporting the request as handled.
        notifyListener();
        return true;
    }

    @Override
    public Resources getResources() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-393494206")) {
            return (Resources) ipChange.ipc$dispatch("-393494206", new Object[]{this});
        }
        return resources;
    }

    @Override
    public FragmentManager getFragmentManager() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "628165915")) {
            return (FragmentManager) ipChange.ipc$dispatch("628165915", new Object[]{this});
        }
        // The child manager keeps fragments added through the delegate nested inside the container
        // fragment instead of in the host activity's manager.
        return fragment.getChildFragmentManager();
    }

    /**
     * Like onAttach, onRestoreInstanceState, onPostResume, onContentChanged and the core lifecycle
     * callbacks below, this does nothing unless a replacement is registered.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-99332447")) {
            ipChange.ipc$dispatch("-99332447", new Object[]{this, savedInstanceState});
        }
    }

    @Override
    public void onRestart() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "793011596")) {
            ipChange.ipc$dispatch("793011596", new Object[]{this});
        } else {
            // A restart is also turned into a pop request to the listener.
            notifyListener();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        IpChange ipChange = $ipChange;
        // Without a replacement, touch events are always reported unconsumed; onTouchEvent below
        // behaves the same.
        return AndroidInstantRuntime.support(ipChange, "2009510148") ? ((Boolean) ipChange.ipc$dispatch("2009510148", new Object[]{this, ev})).booleanValue() : false;
    }

    @Override
    public void onAttach(Context context) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1614501481")) {
            ipChange.ipc$dispatch("-1614501481", new Object[]{this, context});
        }
    }

    @Override
    public ComponentName getComponentName() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "3986093")) {
            return (ComponentName) ipChange.ipc$dispatch("3986093", new Object[]{this});
        }
        return componentName;
    }

    @Override
    public Window getWindow() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "285118395")) {
            return (Window) ipChange.ipc$dispatch("285118395", new Object[]{this});
        }
        return window;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1770416689")) {
            ipChange.ipc$dispatch("-1770416689", new Object[]{this, savedInstanceState});
        }
    }

    @Override
    public void onUserLeaveHint() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1323016051")) {
            ipChange.ipc$dispatch("-1323016051", new Object[]{this});
        } else {
            // Leaving also sends a pop request, as do onUserInteraction and onPostStop further
            // down.
            notifyListener();
        }
    }

    @Override
    public void onPostResume() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1023270874")) {
            ipChange.ipc$dispatch("1023270874", new Object[]{this});
        }
    }

    @Override
    public void onContentChanged() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2002915860")) {
            ipChange.ipc$dispatch("2002915860", new Object[]{this});
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1774640369")) {
            ipChange.ipc$dispatch("-1774640369", new Object[]{this, savedInstanceState});
        }
    }

    @Override
    public void onDestroy() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-36433393")) {
            ipChange.ipc$dispatch("-36433393", new Object[]{this});
        }
    }

    @Override
    public void onPause() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "534650771")) {
            ipChange.ipc$dispatch("534650771", new Object[]{this});
        }
    }

    @Override
    public void onResume() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1042091220")) {
            ipChange.ipc$dispatch("1042091220", new Object[]{this});
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-184217558")) {
            ipChange.ipc$dispatch("-184217558", new Object[]{this, outState});
        }
    }

    @Override
    public void onStart() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "577755559")) {
            ipChange.ipc$dispatch("577755559", new Object[]{this});
        }
    }

    @Override
    public void onStop() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1832549343")) {
            ipChange.ipc$dispatch("1832549343", new Object[]{this});
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "914564159") ? ((Boolean) ipChange.ipc$dispatch("914564159", new Object[]{this, event})).booleanValue() : false;
    }

    @Override
    public WindowManager getWindowManager() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "566075673")) {
            return (WindowManager) ipChange.ipc$dispatch("566075673", new Object[]{this});
        }
        return windowManager;
    }

    @Override
    public void onUserInteraction() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-376285394")) {
            ipChange.ipc$dispatch("-376285394", new Object[]{this});
        } else {
            notifyListener();
        }
    }

    @Override
    public boolean onNavigateUp(boolean finishTask) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-13637008")) {
            return ((Boolean) ipChange.ipc$dispatch("-13637008", new Object[]{this, Boolean.valueOf(finishTask)})).booleanValue();
        }
        // Up navigation is reported as handled after the pop request, whatever finishTask says.
        notifyListener();
        return true;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1316509437")) {
            ipChange.ipc$dispatch("1316509437", new Object[]{this, Integer.valueOf(requestedOrientation)});
        } else {
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public LoaderManager getLoaderManager() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "904005537")) {
            return (LoaderManager) ipChange.ipc$dispatch("904005537", new Object[]{this});
        }
        // Loaders come from the container fragment, so they follow its lifecycle rather than the
        // host activity's.
        return fragment.getLoaderManager();
    }

    @Override
    public AssetManager getAssets() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-115088590")) {
            return (AssetManager) ipChange.ipc$dispatch("-115088590", new Object[]{this});
        }
        // Assets come from the host activity, unlike getResources, which returns the injected
        // resources.
        return activity.getAssets();
    }

    @Override
    public void onPostStop() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1264462267")) {
            ipChange.ipc$dispatch("-1264462267", new Object[]{this});
        } else {
            notifyListener();
        }
    }
}
