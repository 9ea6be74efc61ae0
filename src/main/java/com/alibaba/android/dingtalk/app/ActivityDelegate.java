/*
 * Collects the window, input, menu, navigation, result and lifecycle methods of an Activity into
 * one interface, so an implementer can stand in for an activity and choose per method how a call
 * is handled. Where Activity offers two overloads, the variant with the extra Bundle or
 * LayoutParams argument gets its own name here, for example startActivityWithOptions and
 * setContentViewWithParams, while setTitle keeps both of its overloads.
 */
package com.alibaba.android.dingtalk.app;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * 将Activity中的方法作为接口类，每个方法还是原来逻辑自行判断处理
 */
public interface ActivityDelegate {
    void setContentView(final View contentView);

    void finish();

    /**
     * Counterpart of startActivityForResult that also carries an options Bundle; the int is the
     * request code.
     */
    void startActivityForResultWithOptions(Intent intent, int i, Bundle bundle);

    void setTitleId(int res);

    int getRequestedOrientation();

    void onBackPressed();

    boolean onSearchRequested();

    Resources getResources();

    FragmentManager getFragmentManager();

    void setUserVisible(final boolean visible);

    void onNewIntent(final Intent intent);

    void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    void onPostCreate(Bundle savedInstanceState);

    void onRestart();

    void addContentView(View view, ViewGroup.LayoutParams params);

    /**
     * Fragment-style attach callback that hands the implementer a Context rather than an activity.
     */
    void onAttach(Context context);

    boolean onKeyShortcut(int keyCode, KeyEvent event);

    void onRestoreInstanceState(Bundle savedInstanceState);

    <T extends View> T findViewById(int id);

    /**
     * Counterpart of setContentView that also passes the layout parameters for the view.
     */
    void setContentViewWithParams(View view, ViewGroup.LayoutParams params);

    void onUserLeaveHint();

    Object getSystemService(String name);

    void onPostResume();

    MenuInflater getMenuInflater();

    void onContentChanged();

    WindowManager getWindowManager();

    void onUserInteraction();

    void setFinishOnTouchOutside(boolean finish);

    boolean onNavigateUp(boolean finishTask);

    void setIntent(Intent intent);

    void setTheme(int res);

    void setTitle(int titleId);

    void setTitle(CharSequence title);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void startActivityWithOptions(Intent intent, Bundle options);

    void setRequestedOrientation(int requestedOrientation);

    LoaderManager getLoaderManager();

    void invalidateOptionsMenu();

    AssetManager getAssets();

    /**
     * FragmentActivityDelegate answers this by notifying the container's lifecycle listener, as it
     * does for onBackPressed.
     */
    void onPostStop();

    boolean onPrepareOptionsMenu(Menu menu);

    Window getWindow();

    ComponentName getComponentName();

    Intent getIntent();

    /**
     * The dispatch methods return true when the event was consumed, matching the contract of the
     * Activity methods they mirror.
     */
    boolean dispatchGenericMotionEvent(MotionEvent ev);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean dispatchTrackballEvent(MotionEvent ev);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    boolean onCreatePanelMenu(int featureId, Menu menu);

    void onDestroy();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void onLowMemory();

    boolean onMenuItemSelected(int featureId, MenuItem item);

    void onPanelClosed(int featureId, Menu menu);

    void onPause();

    boolean onPreparePanel(int featureId, View v, Menu menu);

    void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId);

    /**
     * grantResults holds one grant state per entry of permissions, at the same index.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    /**
     * Returns true when the touch was consumed; FragmentActivityDelegate's version returns false
     * unless a replacement handles it.
     */
    boolean onTouchEvent(MotionEvent event);
}
