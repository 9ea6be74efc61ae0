/*
 * Declares Activity-related methods, each named after a framework method of ContextWrapper,
 * ContextThemeWrapper or Activity with a _SuperContainer suffix, and the group comments mark them
 * as those classes' super methods. The suffix keeps every name distinct from the framework method
 * it mirrors. One class can therefore override the framework method and also offer the inherited
 * version through this interface. No state or call order is defined here.
 */
package com.alibaba.android.dingtalk.app;

import android.content.Intent;
import android.content.res.Configuration;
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

public interface ActivitySuperContainer {

    // ContextWrapper 的 super 方法
    Intent getIntent_SuperContainer();
    void setIntent_SuperContainer(Intent newIntent);
    void startActivity_SuperContainer(Intent intent);
    /**
     * Overload that also carries an options Bundle, matching the two startActivity forms of the
     * framework.
     */
    void startActivity_SuperContainer(Intent intent, Bundle options);

    // ContextThemeWrapper 的 super 方法
    void setTheme_SuperContainer(int resid);

    // Activity 的 super 方法
    void onProvideKeyboardShortcuts_SuperContainer(List<KeyboardShortcutGroup> data, Menu menu, int deviceId);
    boolean dispatchPopulateAccessibilityEvent_SuperContainer(AccessibilityEvent event);
    boolean onPreparePanel_SuperContainer(int featureId, View view, Menu menu);
    boolean onCreatePanelMenu_SuperContainer(int featureId, Menu menu);
    boolean onMenuItemSelected_SuperContainer(int featureId, MenuItem item);
    boolean onCreateOptionsMenu_SuperContainer(Menu menu);
    void onPanelClosed_SuperContainer(int featureId, Menu menu);
    void onLowMemory_SuperContainer();
    MenuInflater getMenuInflater_SuperContainer();
    boolean onKeyShortcut_SuperContainer(int keyCode, KeyEvent event);
    boolean onKeyMultiple_SuperContainer(int keyCode, int repeatCount, KeyEvent event);
    boolean onKeyLongPress_SuperContainer(int keyCode, KeyEvent event);
    void onActivityResult_SuperContainer(int requestCode, int resultCode, Intent data);
    void onCreateContextMenu_SuperContainer(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo);
    /**
     * grantResults holds one entry per element of permissions, in the same order, as in the
     * framework callback.
     */
    void onRequestPermissionsResult_SuperContainer(int requestCode, String[] permissions, int[] grantResults);
    void onConfigurationChanged_SuperContainer(Configuration newConfig);
    void onMultiWindowModeChanged_SuperContainer(boolean isInMultiWindowMode);
    void onPictureInPictureModeChanged_SuperContainer(boolean isInPictureInPictureMode);
    void onNewIntent_SuperContainer(Intent intent);
    <T extends View> T findViewById_SuperContainer(int layoutResID);
    void setContentView_SuperContainer(View view);
    void setContentView_SuperContainer(View view, ViewGroup.LayoutParams layoutParams);
    /**
     * The three overloads take a ready View, a View with layout parameters, or a layout resource
     * id.
     */
    void setContentView_SuperContainer(int layoutResID);
    void addContentView_SuperContainer(View view, ViewGroup.LayoutParams layoutParams);
    void invalidateOptionsMenu_SuperContainer();
    void setTitle_SuperContainer(CharSequence title);
    void setTitle_SuperContainer(int titleId);
    void onStateNotSaved_SuperContainer();
}
