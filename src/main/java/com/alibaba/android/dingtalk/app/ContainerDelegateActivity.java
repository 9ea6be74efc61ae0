/*
 * Lets one activity class run either as a normal activity or embedded in another, by testing a
 * single delegate field in each redirected call. While the delegate is null, every override just
 * calls super. Once it is set, content, titles, finishing, back presses, resources and activity
 * launches go to the delegate, and attachBaseContext hands the context to delegate.onAttach
 * instead of attaching it. The _SuperContainer methods call super directly, so a delegate that
 * uses them reaches FragmentActivity's behaviour without being routed back to itself.
 */
package com.alibaba.android.dingtalk.app;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * An activity that either runs on its own or is hosted inside another activity's
 * ActivityContainerFragment. While hosted, a container delegate is set: content, title, finish,
 * resources and navigation go to it, and it reaches this activity's own behaviour through the
 * _SuperContainer methods. The lifecycle methods are redeclared here so that the container (same
 * package) can drive them.
 */
public class ContainerDelegateActivity extends FragmentActivity implements ActivitySuperContainer {

    /**
     * Null when running alone. Every redirected call tests it at call time, so setting or clearing
     * it switches routing at once.
     */
    private ActivityDelegate containerDelegate;

    public void setContainerDelegate(ActivityDelegate delegate) {
        // Passing null returns the activity to running on its own.
        containerDelegate = delegate;
    }

    public ActivityDelegate getContainerDelegate() {
        return containerDelegate;
    }

    public boolean isInContainer() {
        return containerDelegate != null;
    }

    public void attachBaseContext_SuperContainer(Context base) {
        // Calls the framework attach whatever the delegate's state.
        super.attachBaseContext(base);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Hosted: the base context was attached through attachBaseContext_SuperContainer already.
        if (containerDelegate != null) {
            // The delegate is told of the context, and super is skipped so the base context is not
            // attached a second time.
            containerDelegate.onAttach(base);
            return;
        }
        super.attachBaseContext(base);
    }

    /* -------- calls that go to the container while hosted -------- */

    @Override
    public void setContentView(int layoutResID) {
        if (containerDelegate != null) {
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // applied before the delegate gets the view.
            containerDelegate.setContentView(getLayoutInflater().inflate(layoutResID, null));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (containerDelegate != null) {
            containerDelegate.setContentView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (containerDelegate != null) {
            // A separate delegate method keeps the caller's layout params.
            containerDelegate.setContentViewWithParams(view, params);
        } else {
            super.setContentView(view, params);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (containerDelegate != null) {
            containerDelegate.addContentView(view, params);
        } else {
            super.addContentView(view, params);
        }
    }

    @Override
    public void finish() {
        if (containerDelegate != null) {
            // While hosted, finishing goes to the delegate instead of ending this activity through
            // the framework.
            containerDelegate.finish();
        } else {
            super.finish();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (containerDelegate != null) {
            containerDelegate.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (containerDelegate != null) {
            containerDelegate.setTitle(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public Resources getResources() {
        // While hosted, resources come from the delegate; before the delegate is set, as during
        // framework setup, the activity's own resources are used.
        return containerDelegate != null ? containerDelegate.getResources() : super.getResources();
    }

    @Override
    public void onBackPressed() {
        if (containerDelegate != null) {
            // While hosted, back presses go to the delegate instead of the framework's default
            // handling.
            containerDelegate.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (containerDelegate != null) {
            // While hosted, launches go through the delegate; startActivity_SuperContainer is the
            // way to launch from this activity itself.
            containerDelegate.startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (containerDelegate != null) {
            containerDelegate.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /* -------- lifecycle, driven by the framework or by the container -------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override only calls super, so a container that calls it gets
        // FragmentActivity's usual handling, including its fragment dispatch.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reaches the same super method as onActivityResult_SuperContainer.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* -------- ActivitySuperContainer: this activity's own behaviour -------- */

    @Override
    public Intent getIntent_SuperContainer() {
        // getIntent is not overridden in this class, so this returns the same as getIntent.
        return super.getIntent();
    }

    @Override
    public void setIntent_SuperContainer(Intent newIntent) {
        super.setIntent(newIntent);
    }

    @Override
    public void startActivity_SuperContainer(Intent intent) {
        // Calls Activity's startActivity past this class's override, so the launch is not routed
        // back to the delegate even while one is set.
        super.startActivity(intent);
    }

    @Override
    public void startActivity_SuperContainer(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }

    @Override
    public void setTheme_SuperContainer(int resid) {
        super.setTheme(resid);
    }

    @Override
    public void onProvideKeyboardShortcuts_SuperContainer(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent_SuperContainer(AccessibilityEvent event) {
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean onPreparePanel_SuperContainer(int featureId, View view, Menu menu) {
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onCreatePanelMenu_SuperContainer(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected_SuperContainer(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onCreateOptionsMenu_SuperContainer(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPanelClosed_SuperContainer(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void onLowMemory_SuperContainer() {
        super.onLowMemory();
    }

    @Override
    public MenuInflater getMenuInflater_SuperContainer() {
        return super.getMenuInflater();
    }

    @Override
    public boolean onKeyShortcut_SuperContainer(int keyCode, KeyEvent event) {
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple_SuperContainer(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyLongPress_SuperContainer(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onActivityResult_SuperContainer(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu_SuperContainer(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
    }

    @Override
    public void onRequestPermissionsResult_SuperContainer(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged_SuperContainer(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged_SuperContainer(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onPictureInPictureModeChanged_SuperContainer(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public void onNewIntent_SuperContainer(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public <T extends View> T findViewById_SuperContainer(int layoutResID) {
        return super.findViewById(layoutResID);
    }

    @Override
    public void setContentView_SuperContainer(View view) {
        // Puts the view into this activity's own window even while hosted, where setContentView
        // would hand it back to the delegate.
        super.setContentView(view);
    }

    @Override
    public void setContentView_SuperContainer(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
    }

    @Override
    public void setContentView_SuperContainer(int layoutResID) {
        // Inflates into the activity's own content with its normal parent, unlike the hosted
        // setContentView(int) path, which inflates with no parent.
        super.setContentView(layoutResID);
    }

    @Override
    public void addContentView_SuperContainer(View view, ViewGroup.LayoutParams layoutParams) {
        super.addContentView(view, layoutParams);
    }

    @Override
    public void invalidateOptionsMenu_SuperContainer() {
        super.invalidateOptionsMenu();
    }

    @Override
    public void setTitle_SuperContainer(CharSequence title) {
        // Sets the activity's own title; setTitle would pass it to the delegate while hosted.
        super.setTitle(title);
    }

    @Override
    public void setTitle_SuperContainer(int titleId) {
        super.setTitle(titleId);
    }

    @Override
    public void onStateNotSaved_SuperContainer() {
        // Passes straight to the super implementation with no delegate check, like the other
        // _SuperContainer methods.
        super.onStateNotSaved();
    }
}
