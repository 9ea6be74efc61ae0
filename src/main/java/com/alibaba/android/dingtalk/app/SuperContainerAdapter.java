/*
 * Bridges the ActivityDelegate interface onto an ActivitySuperContainer, so hosted code can call
 * activity-style methods and have them served by the container. Calls flow one way: a caller
 * invokes the delegate method, and the adapter invokes the container method with the same
 * arguments. The container must be supplied at construction and cannot change afterwards;
 * subclasses reach it through the protected field. finish relies on onBackPressed, whose body
 * comes from a subclass or from ActivityDelegate rather than from this class.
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

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Forwards each ActivityDelegate call but finish to a _SuperContainer method of the wrapped
 * container and returns that result unchanged. It keeps no state beyond the container
 * reference and adds no logic of its own.
 */
public abstract class SuperContainerAdapter implements ActivityDelegate {
    /**
     * Target of every forwarded call; fixed at construction and visible to subclasses.
     */
    protected final ActivitySuperContainer delegate;

    public SuperContainerAdapter(@NonNull ActivitySuperContainer delegate) {
        this.delegate = delegate;
        // A null container fails here with IllegalStateException, so every method below can use
        // delegate without its own null check.
        if (delegate == null) {
            throw new IllegalStateException("SuperContainerDelegate can not be null");
        }
    }

    @Override
    public void setUserVisible(boolean isUserVisible) {
        delegate.onMultiWindowModeChanged_SuperContainer(isUserVisible);
    }
    /* ------------------- 系统生命周期操作 -------------------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult_SuperContainer(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        delegate.onNewIntent_SuperContainer(intent);
    }

    @Override
    public void finish() {
        // Hosted content closes the way back closes it, through the container.
        onBackPressed();
    }

    /* ------------------------- 系统方法Override -------------------------*/
    @Override
    public Intent getIntent() {
        // Intent reads and writes both go through the container, so hosted code sees whatever
        // intent the container holds.
        return delegate.getIntent_SuperContainer();
    }

    @Override
    public void setIntent(Intent newIntent) {
        delegate.setIntent_SuperContainer(newIntent);
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        delegate.onPictureInPictureModeChanged_SuperContainer(finish);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return delegate.onCreateOptionsMenu_SuperContainer(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        delegate.onConfigurationChanged_SuperContainer(newConfig);
    }

    @Override
    public void setTitle(CharSequence title) {
        delegate.setTitle_SuperContainer(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Both int title setters reach the container's int-argument setTitle, so setTitle(int) and
        // setTitleId behave the same.
        delegate.setTitle_SuperContainer(titleId);
    }

    @Override
    public void setTitleId(int titleId) {
        delegate.setTitle_SuperContainer(titleId);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return delegate.onKeyShortcut_SuperContainer(keyCode, event);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // The container supplies the inflater; this class creates none of its own.
        return delegate.getMenuInflater_SuperContainer();
    }

    @Override
    public void setTheme(int resid) {
        delegate.setTheme_SuperContainer(resid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] strings, @NonNull int[] grantResults) {
        // The request code and both result arrays are passed through exactly as received.
        delegate.onRequestPermissionsResult_SuperContainer(requestCode, strings, grantResults);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return delegate.onPreparePanel_SuperContainer(featureId, view, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed_SuperContainer(featureId, menu);
    }

    @Override
    public void onLowMemory() {
        // No cleanup happens here; only the container is told about low memory.
        delegate.onLowMemory_SuperContainer();
    }

    @Override
    public void onProvideKeyboardShortcuts(
            List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        delegate.onProvideKeyboardShortcuts_SuperContainer(data, menu, deviceId);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // T is inferred from the caller's expected type, so with erasure the cast happens where
        // the caller assigns the result.
        return delegate.findViewById_SuperContainer(id);
    }

    @Override
    public void setContentView(View view) {
        delegate.setContentView_SuperContainer(view);
    }

    @Override
    public void setContentViewWithParams(View view, ViewGroup.LayoutParams params) {
        // Differently named delegate methods map onto overloads on the container: this params
        // variant reaches its two-argument setContentView.
        delegate.setContentView_SuperContainer(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Forwards the view and params to the container's addContentView; nothing is removed here.
        delegate.addContentView_SuperContainer(view, params);
    }

    @Override
    public void startActivity(Intent intent) {
        delegate.startActivity_SuperContainer(intent);
    }

    @Override
    public void startActivityWithOptions(Intent intent, Bundle options) {
        // The options bundle travels with the intent to the container's two-argument
        // startActivity.
        delegate.startActivity_SuperContainer(intent, options);
    }

    @Override
    public void invalidateOptionsMenu() {
        delegate.invalidateOptionsMenu_SuperContainer();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        delegate.onCreateContextMenu_SuperContainer(menu, v, menuInfo);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Boolean results from here on are returned as the container gives them, so whether an
        // event or menu item counts as handled is decided there.
        return delegate.onMenuItemSelected_SuperContainer(featureId, item);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu_SuperContainer(featureId, menu);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return delegate.onKeyMultiple_SuperContainer(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return delegate.onKeyLongPress_SuperContainer(keyCode, event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent_SuperContainer(event);
    }
}
