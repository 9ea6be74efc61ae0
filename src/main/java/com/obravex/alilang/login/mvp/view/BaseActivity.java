/*
 * Base activity that applies the login manager's optional context hook and theme, then colors the
 * status bar from a theme attribute each time a layout id is set. It also offers helpers for one
 * reused loading dialog, one-off alert dialogs and the soft keyboard. The theme picked in onCreate
 * is the one setContentView resolves the status-bar attribute against, so subclasses must call
 * setContentView after super.onCreate. Because the activity is a focus listener, any view it is
 * registered on shows the keyboard when it gains focus and hides it when it loses focus.
 */
package com.obravex.alilang.login.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obravex.alilang.login.AliLoginManager;
import com.obravex.alilang.login.utils.StatusBarUtil;
import com.obravex.alilang.login.widget.AlertDialogFragment;
import com.obravex.alilang.login.widget.LoadingDialogFragment;

import support.ContextHook;
import support.ThemeColors;

import logging.LogUtil;

public class BaseActivity extends FragmentActivity implements View.OnFocusChangeListener {
    private static final String TAG = LogUtil.tagFor(BaseActivity.class);

    /**
     * Created lazily on the first showLoadingDialog call and then reused for the life of the
     * activity, so its message can change between shows.
     */
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The hook runs after the base context is attached, so it receives both this activity and
        // the new base; when no hook is configured, this step is skipped.
        super.attachBaseContext(newBase);
        // 获取 ContextHook 代理来处理特定的状态
        ContextHook contextHook = AliLoginManager.getInstance().getContextHook();
        if (contextHook != null) {
            contextHook.attachContext(this, newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Theme（用于改变主题颜色）
        int themeResId = AliLoginManager.getInstance().getThemeResId();
        // Zero or a negative id leaves the theme from the manifest in place.
        if (themeResId > 0) {
            setTheme(themeResId);
        }
    }

    /**
     * 获取状态栏颜色
     *
     * @return 颜色属性 id
     */
    protected int getStatusBarColor() {
        // This returns a theme attribute id, not a color value; setContentView resolves it against
        // the current theme, and subclasses can override it to use another attribute.
        return ThemeColors.statusBarColor;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 改变状态栏颜色
        TypedValue tv = new TypedValue();
        // Passing true follows attribute references, so tv.data ends up holding the final color
        // value rather than a reference id; only this int-layout overload of setContentView
        // recolors the status bar.
        getTheme().resolveAttribute(getStatusBarColor(), tv, true);
        StatusBarUtil.setStatusBarColor(this, tv.data, 0);
    }

    /**
     * 显示默认的 loading dialog
     */
    protected void showDefaultLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * 显示可以自定义文字的 loading dialog
     *
     * @param message （可以为 null）
     */
    protected void showLoadingDialog(String message) {
        // The message is set on every call, so a null message from showDefaultLoadingDialog also
        // replaces any earlier custom text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogFragment();
        }
        loadingDialog.setMessage(message);
        FragmentManager fm = getSupportFragmentManager();
        // Flushing pending transactions first makes isAdded reflect any add that was committed but
        // not yet executed, so two quick calls do not add the same fragment twice; the flush is
        // skipped once the manager is destroyed.
        if (!fm.isDestroyed()) {
            fm.executePendingTransactions();
        }
        if (!loadingDialog.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(loadingDialog, "Error_Alert_Dialog");
            // Allowing state loss lets the dialog be shown even after the activity has saved its
            // state, at the cost of the transaction not being restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 关闭 loading dialog
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // This is a no-op if the loading dialog was never shown.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 显示提示弹窗
     *
     * @param message 文字
     */
    protected void showAlertDialog(String message, View.OnClickListener onClickListener) {
        // A new fragment is built on each call, so repeated calls stack separate alerts.
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setMessage(message);
        if (onClickListener != null) {
            // With a listener, back and outside taps cannot dismiss the dialog, so the user has to
            // press the positive button; without a listener, the dialog stays cancelable and has
            // no click handler.
            dialogFragment.setCancelable(false);
            dialogFragment.setPositiveClickListener(onClickListener);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialogFragment, "Error_Alert_Dialog");

        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(View editText) {
        InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the given view, so the view must
        // still be attached to a window.
        if (mInputManager.isActive()) {
            mInputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param et 目标 EditText
     */
    protected void showKeyboard(View et) {
        InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 只显示键盘，不作强制要求
        mInputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onFocusChange(View focusView, boolean hasFocus) {
        // Losing focus hides the keyboard and gaining focus shows it, for whichever registered
        // view triggered the change.
        if (!hasFocus) {
            hideKeyboard(focusView);
        } else {
            showKeyboard(focusView);
        }
    }
}
