package com.alibaba.mail.base.activity.base;

import ui.actionbar.ActionBarConfig;
import ui.actionbar.ActionBarController;
import ui.actionbar.ActionBarView;
import darktheme.ThemeContextWrapper;
import app.dialog.BaseDialog;
import app.dialog.BaseDialog2;
import edgeinsets.EdgeToEdgeHelper;
import edgeinsets.StatusBarTint;
import app.log4.Logger2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import com.alibaba.cloudmail.R;
import app.route.ActivityRouter;
import app.route.AppInfo;
import app.anr.style.ActionBarStyle;
import app.swipe.SwipeBackController;
import app.util4.StringUtils2;
import app.util2.LandscapeUtils;
import app.util2.LanguageUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.dingtalk.app.DialogHost;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.darkmode.ThemeHelper;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.permission.PermissionCallback;
import com.alibaba.mail.base.permission.PermissionChecker2;
import com.alibaba.mail.base.permission.PermissionHelper;
import com.alibaba.mail.base.widget.SlideView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.List;

/**
 * The activity is its own ActionBarController, swipe-back callback, back-stack listener and
 * permission callback. It passes itself in those roles to SwipeBackController, PermissionChecker2
 * and callers of getActionBarAction.
 */
public class BaseActivity extends BaseTrackerActivity implements ActionBarController, SwipeBackController.SwipeBackCallback, FragmentManager.OnBackStackChangedListener, PermissionCallback {

    /**
     * Read at the top of each method. When AndroidInstantRuntime.support reports true for that
     * method's key, the call is handed to this object and the method's own body is skipped.
     */
    private static transient IpChange $ipChange;

    private static final String TAG = "BaseActivity";

    /**
     * A single loading dialog that showLoadingDialog reuses until it is dismissed;
     * dismissLoadingDialog sets it back to null.
     */
    private BaseDialog2 mLoadingDialog;

    /**
     * Set to true only at the end of onDestroy. isFinished reports it, and showLoadingDialog
     * checks it so no dialog is opened once the activity has been destroyed.
     */
    private boolean mDestroy;
    /**
     * Created lazily by checkViewRoot. Most forwarding methods below use it without a null check,
     * so a setContentView variant, setNoContentView or setTitle(String) must run before them.
     */
    private SwipeBackController mViewRoot;
    /**
     * The status bar tint. It stays null when neither status bar route creates it, for example
     * when isAutoFitsSystemWindow returns false, which is why every setter here checks for null
     * first.
     */
    private StatusBarTint mSystemBarManager;
    /**
     * Non-null only after setupTarget36EdgeToEdge succeeds. While it is set,
     * onMultiWindowModeChanged refreshes insets through it instead of notifying the tint about the
     * mode change.
     */
    private EdgeToEdgeHelper mContentInsetsHelper;
    /**
     * Both onCreate overloads register the back bridge; this flag keeps it from being added to the
     * dispatcher twice.
     */
    private boolean mLegacyBackPressedBridgeRegistered;
    /**
     * The draw listener installed by the legacy status bar route. It is kept so initStatusBar and
     * onDestroy can remove it from the content view's tree observer.
     */
    private ViewTreeObserver.OnDrawListener mDrawListener;

    /**
     * Created enabled. Once registered, it catches back events from the OnBackPressedDispatcher
     * and routes them to the activity's onBackPressed, so overrides of onBackPressed still run.
     */
    private final OnBackPressedCallback mLegacyBackPressedBridge = new OnBackPressedCallback(true) {
        private static transient IpChange $ipChange;

        @Override
        public void handleOnBackPressed() {
            if (AndroidInstantRuntime.support($ipChange, "-447951678")) {
                $ipChange.ipc$dispatch("-447951678", new Object[]{this});
                return;
            }
            // ComponentActivity.onBackPressed passes the event back to the same dispatcher.
            // Disabling this callback first stops it from catching its own re-dispatch in an
            // endless loop, and lets the event fall through to the next callback or to the default
            // handling.
            setEnabled(false);
            try {
                BaseActivity.this.onBackPressed();
            } finally {
                // Re-enabled only while the activity is still alive. Once back has finished or
                // destroyed the activity, the callback stays disabled.
                if (!BaseActivity.this.isFinishing() && !BaseActivity.this.isDestroyed()) {
                    setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (AndroidInstantRuntime.support($ipChange, "-2000643506")) {
            $ipChange.ipc$dispatch("-2000643506", new Object[]{this, savedInstanceState});
            return;
        }
        // Android 8.0 rejects a fixed orientation on translucent activities, so on that exact API
        // level the orientation is reset before super.onCreate applies the manifest settings.
        // setRequestedOrientation below blocks later requests on the same condition.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && LandscapeUtils.isTranslucent(this)) {
            boolean result = LandscapeUtils.resetActivityOrientation(this);
            // Logging is wrapped so that a failure inside the logger can never interrupt activity
            // creation.
            try {
                Logger2.warn(TAG, "onCreate fixOrientation when Oreo, result = " + result);
            } catch (Throwable ignore) {

            }
        }
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate so the dispatcher and lifecycle exist. Because it is
        // tied to this lifecycle owner, the callback is dropped automatically when the activity is
        // destroyed.
        registerLegacyBackPressedBridge();

        try {
            Logger2.warn(TAG, "activity " + getClass().getSimpleName() + " onCreate");
        } catch (Throwable ignore) {

        }
    }

    @Override
    protected void onDestroy() {
        if (AndroidInstantRuntime.support($ipChange, "402270990")) {
            $ipChange.ipc$dispatch("402270990", new Object[]{this});
            return;
        }
        // Cleanup runs after super.onDestroy. The flag is set last, so isFinished stays false
        // while this teardown is in progress.
        super.onDestroy();

        if (mContentInsetsHelper != null) {
            // Restores whatever the edge-to-edge helper changed and drops it, so no inset work is
            // done for a destroyed window.
            mContentInsetsHelper.restore();
            mContentInsetsHelper = null;
        }

        // The content layout is read through the controller, so this is skipped when no root view
        // was ever built.
        if (mViewRoot != null && mViewRoot.getContentLayout() != null) {
            mViewRoot.getContentLayout().getViewTreeObserver().removeOnDrawListener(mDrawListener);
        }

        Logger2.warn(TAG, "activity " + getClass().getSimpleName() + " onDestroy");
        mDestroy = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        if (AndroidInstantRuntime.support($ipChange, "-442134344")) {
            $ipChange.ipc$dispatch("-442134344", new Object[]{this, savedInstanceState, persistentState});
            return;
        }
        // The persistable overload needs the same registration; mLegacyBackPressedBridgeRegistered
        // keeps it to one callback if both overloads run.
        super.onCreate(savedInstanceState, persistentState);
        registerLegacyBackPressedBridge();
        Logger2.warn(TAG, "activity " + getClass().getSimpleName() + " onCreate");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (AndroidInstantRuntime.support($ipChange, "-1083839368")) {
            $ipChange.ipc$dispatch("-1083839368", new Object[]{this, newBase});
            return;
        }
        // The language wrapper is applied first, and the theme wrapper then wraps that context, so
        // the activity sees both the chosen language and the chosen night mode.
        Context context = LanguageUtil.wrapContextWithLanguage(newBase);
        try {
            // apply the app's own dark / light theme setting to the context
            if ("dark".equals(ThemeHelper.getResolvedTheme())) {
                context = ThemeContextWrapper.createThemedContext(context, Configuration.UI_MODE_NIGHT_YES);
            } else {
                context = ThemeContextWrapper.createThemedContext(context, Configuration.UI_MODE_NIGHT_NO);
            }
        } catch (Exception e) {
            Logger2.warn(TAG, StringUtils2.concat("attachBaseContext:", e.toString()));
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onStart() {
        if (AndroidInstantRuntime.support($ipChange, "-990501274")) {
            $ipChange.ipc$dispatch("-990501274", new Object[]{this});
            return;
        }
        // Orientation is applied before super.onStart, and only when the app config allows
        // auto-rotation. Otherwise the requested orientation is left as it is.
        if (!isFixedOrientation()) {
            LandscapeUtils.applyOrientation(this);
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        if (AndroidInstantRuntime.support($ipChange, "-329230347")) {
            $ipChange.ipc$dispatch("-329230347", new Object[]{this});
            return;
        }
        super.onResume();
        // Runs after super.onResume so the one-time orientation check sees the activity's current
        // requested orientation.
        correctOrientation();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        if (AndroidInstantRuntime.support($ipChange, "1812111510")) {
            $ipChange.ipc$dispatch("1812111510", new Object[]{this, isInMultiWindowMode, newConfig});
            return;
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // In multi-window mode the tint is always disabled. It is told about the mode change only
        // on the legacy route, because on the edge-to-edge route the helper recomputes the insets
        // instead.
        if (mSystemBarManager != null) {
            if (mContentInsetsHelper == null) {
                mSystemBarManager.onMultiWindowModeChanged(this, isInMultiWindowMode);
            }
            mSystemBarManager.setEnabled(!isInMultiWindowMode);
        }
        if (mContentInsetsHelper != null) {
            mContentInsetsHelper.refreshInsets();
        }
    }

    /**
     * 修复Activity方向
     */
    private void correctOrientation() {
        if (AndroidInstantRuntime.support($ipChange, "-1074814309")) {
            $ipChange.ipc$dispatch("-1074814309", new Object[]{this});
            return;
        }
        // The static flag is cleared before any early return, so the activity that consumes it
        // does so even when its orientation is fixed, and later resumes skip the check until the
        // flag is set again.
        if (sIsFirstEnterForeground) {
            sIsFirstEnterForeground = false;
            if (isFixedOrientation()) {
                return;
            }

            int type = getRequestedOrientation();
            // Example: when the requested orientation is UNSPECIFIED and either landscape is not
            // allowed or the device is not in landscape mode, the orientation becomes PORTRAIT. An
            // explicit request such as LANDSCAPE is left untouched.
            if (type == ActivityInfo.SCREEN_ORIENTATION_BEHIND || type == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                if (!LandscapeUtils.shouldUseLandscape() || !LandscapeUtils.isLandscapeMode(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Oreo的Translucent TopActivity不能执行setRequestedOrientation
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (AndroidInstantRuntime.support($ipChange, "1084964894")) {
            $ipChange.ipc$dispatch("1084964894", new Object[]{this, requestedOrientation});
            return;
        }
        // Every request is dropped on Android 8.0 translucent activities, including the one from
        // correctOrientation, and is only logged; on other versions it reaches the platform
        // unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && LandscapeUtils.isTranslucent(this)) {
            Logger2.warn(TAG, "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Subclasses may override this. By default the orientation counts as fixed when the shared app
     * config turns auto-rotation off.
     */
    protected boolean isFixedOrientation() {
        if (AndroidInstantRuntime.support($ipChange, "-1985245537")) {
            return (boolean) $ipChange.ipc$dispatch("-1985245537", new Object[]{this});
        }
        return !BaseComponent.getConfig().isAutoRotate();
    }

    @Override
    public boolean isFinishActivity() {
        if (AndroidInstantRuntime.support($ipChange, "-948158887")) {
            return (boolean) $ipChange.ipc$dispatch("-948158887", new Object[]{this});
        }
        return true;
    }

    /**
     * This hook is passed to attachContentView; the default of false tells the controller the page
     * does not enable an action bar.
     */
    protected boolean isEnableActionBar() {
        if (AndroidInstantRuntime.support($ipChange, "-274906403")) {
            return (boolean) $ipChange.ipc$dispatch("-274906403", new Object[]{this});
        }
        return false;
    }

    /**
     * A return of 0 means no page background; subclasses return a color resource to request one.
     */
    @ColorRes
    protected int getPageBackgroundColorRes() {
        if (AndroidInstantRuntime.support($ipChange, "-1204405620")) {
            return (int) $ipChange.ipc$dispatch("-1204405620", new Object[]{this});
        }
        return 0;
    }

    private void applyPageBackground() {
        if (AndroidInstantRuntime.support($ipChange, "-1308203778")) {
            $ipChange.ipc$dispatch("-1308203778", new Object[]{this});
            return;
        }
        int bgRes = getPageBackgroundColorRes();
        // Skipped for the default of 0, so pages that do not override getPageBackgroundColorRes
        // get no color.
        if (bgRes == 0) {
            return;
        }
        View contentView = mViewRoot.getContentLayout();
        // The color is applied only when the content layout has no background yet, so a background
        // set by the page's own layout takes priority.
        if (contentView != null && contentView.getBackground() == null) {
            mViewRoot.setContentBackgroundColor(getResources().getColor(bgRes));
        }
    }

    /**
     * This hook defaults to false. When true, the edge-to-edge route is refused, the legacy route
     * adjusts status bar padding instead of installing the draw listener, and setActionBar passes
     * it on to the padding adjustment.
     */
    protected boolean isFullScreenEnable() {
        if (AndroidInstantRuntime.support($ipChange, "-953408547")) {
            return (boolean) $ipChange.ipc$dispatch("-953408547", new Object[]{this});
        }
        return false;
    }

    /**
     * When this returns false, neither status bar route runs, no tint is created, and the status
     * bar setters become no-ops apart from the system UI flags.
     */
    protected boolean isStatusBarTranslate() {
        if (AndroidInstantRuntime.support($ipChange, "-1440914770")) {
            return (boolean) $ipChange.ipc$dispatch("-1440914770", new Object[]{this});
        }
        return true;
    }

    /**
     * This decides whether a StatusBarTint is created on either route and whether the legacy route
     * makes the content fit system windows.
     */
    protected boolean isAutoFitsSystemWindow() {
        if (AndroidInstantRuntime.support($ipChange, "-1496936341")) {
            return (boolean) $ipChange.ipc$dispatch("-1496936341", new Object[]{this});
        }
        return true;
    }

    /**
     * The default color applied by initStatusBarColor after every content setup.
     */
    protected int getStatusBarColor() {
        if (AndroidInstantRuntime.support($ipChange, "-674482972")) {
            return (int) $ipChange.ipc$dispatch("-674482972", new Object[]{this});
        }
        return getResources().getColor(R.color.status_bar);
    }

    /**
     * Defaults to 0f, the value initStatusBarColor passes to the tint after setting its color.
     */
    protected float getStatusBarAlpha() {
        if (AndroidInstantRuntime.support($ipChange, "1874865414")) {
            return (float) $ipChange.ipc$dispatch("1874865414", new Object[]{this});
        }
        return 0f;
    }

    private void initStatusBarColor() {
        if (AndroidInstantRuntime.support($ipChange, "-1212370993")) {
            $ipChange.ipc$dispatch("-1212370993", new Object[]{this});
            return;
        }
        // The color is set before the alpha. setStatusBarColor also rewrites the system UI flags
        // from the color's luminance, which overrides the flags initStatusBar set earlier.
        setStatusBarColor(getStatusBarColor());
        setStatusBarAlpha(getStatusBarAlpha());
    }

    protected String getPageName() {
        if (AndroidInstantRuntime.support($ipChange, "-1637192217")) {
            return (String) $ipChange.ipc$dispatch("-1637192217", new Object[]{this});
        }
        return this.getClass().getSimpleName();
    }

    private void registerLegacyBackPressedBridge() {
        if (AndroidInstantRuntime.support($ipChange, "-1828260271")) {
            $ipChange.ipc$dispatch("-1828260271", new Object[]{this});
            return;
        }
        // Registration happens only on API 33 (TIRAMISU) and later, and at most once per activity.
        if (mLegacyBackPressedBridgeRegistered || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        getOnBackPressedDispatcher().addCallback(this, mLegacyBackPressedBridge);
        mLegacyBackPressedBridgeRegistered = true;
    }

    @TargetApi(30)
    private boolean setupTarget36EdgeToEdge() {
        if (AndroidInstantRuntime.support($ipChange, "-1811082713")) {
            return (boolean) $ipChange.ipc$dispatch("-1811082713", new Object[]{this});
        }
        // All three conditions must hold: edge-to-edge must be enabled for this activity, the
        // status bar must be translucent, and full screen must be off. If any one fails, the
        // legacy route runs.
        if (!EdgeToEdgeHelper.isEdgeToEdgeEnabled(this) || !isStatusBarTranslate() || isFullScreenEnable()) {
            return false;
        }
        ViewGroup contentView = mViewRoot.getContentLayout();
        if (contentView == null) {
            return false;
        }
        Window window = getWindow();
        // The window draws its own transparent bar background and stops fitting the decor to
        // system windows, so content lays out under the status bar and the helper is responsible
        // for the insets.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setDecorFitsSystemWindows(false);
        WindowInsetsController insetsController = window.getInsetsController();
        if (insetsController != null) {
            // The same flag is used as both value and mask, so only the light-status-bar bit is
            // turned on, which gives dark status bar icons, and the other appearance bits are left
            // alone.
            insetsController.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            );
        }
        int softInputMode = window.getAttributes().softInputMode;
        // The resize mode is added only when no adjust mode is set. Example:
        // SOFT_INPUT_STATE_HIDDEN (0x02) has adjust bits of 0 and becomes 0x12 with ADJUST_RESIZE,
        // while an explicit ADJUST_PAN is kept.
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == 0) {
            window.setSoftInputMode((softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // With clipping to padding, children do not draw into the padding used for the insets.
        contentView.setClipToPadding(true);
        boolean tintEnabled = isAutoFitsSystemWindow();
        // The tint is created only when the page auto-fits, and starts disabled when the activity
        // is already in multi-window mode.
        if (tintEnabled) {
            mSystemBarManager = new StatusBarTint(this, mViewRoot.getSlideView());
            mSystemBarManager.setEnabled(!isInMultiWindowMode());
        }
        // The helper receives the tint, which may be null, and the same flag, so it knows whether
        // it should feed the tint with inset values.
        mContentInsetsHelper = new EdgeToEdgeHelper(contentView, window, mSystemBarManager, tintEnabled);
        return true;
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        if (AndroidInstantRuntime.support($ipChange, "11174616")) {
            $ipChange.ipc$dispatch("11174616", new Object[]{this});
            return;
        }
        // initStatusBar runs again on every setContentView call, so the previous route's helper
        // and draw listener are torn down first to prevent duplicates.
        if (mContentInsetsHelper != null) {
            mContentInsetsHelper.restore();
            mContentInsetsHelper = null;
        }
        if (mDrawListener != null && mViewRoot.getContentLayout() != null) {
            mViewRoot.getContentLayout().getViewTreeObserver().removeOnDrawListener(mDrawListener);
            mDrawListener = null;
        }
        // When the edge-to-edge route succeeds, none of the legacy route below runs.
        if (setupTarget36EdgeToEdge()) {
            return;
        }
        if (isStatusBarTranslate()) {
            int sdkInt = Build.VERSION.SDK_INT;
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Each setSystemUiVisibility call replaces the whole value, so on API 23 and later the
            // second call's light-bar plus layout-fullscreen flags are what remain.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (sdkInt >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            SlideView slideView = mViewRoot.getSlideView();
            // When not full screen and auto-fitting, the content fits system windows, and a draw
            // listener keeps the tint's top inset in step with the visible frame.
            if (!isFullScreenEnable()) {
                ViewGroup contentView = mViewRoot.getContentLayout();
                if (contentView != null && isAutoFitsSystemWindow()) {
                    contentView.setClipToPadding(true);
                    mViewRoot.enableFitsSystemWindows(contentView);
                    mDrawListener = () -> {
                        try {
                            Rect rect = new Rect();
                            contentView.getWindowVisibleDisplayFrame(rect);
                            // The top of the window's visible frame is taken as the status bar
                            // height. Example: rect.top = 72 calls setTopInset(72); a top of 0 is
                            // ignored.
                            int statusBarHeight = rect.top;
                            // The field is read each time a frame is drawn, so the listener sees
                            // the tint created further down in this method.
                            if (statusBarHeight > 0 && mSystemBarManager != null) {
                                mSystemBarManager.setTopInset(statusBarHeight);
                            }
                        } catch (Throwable throwable) {
                            Logger2.error(TAG, "initStatusBar onDrawListener exception", throwable);
                        }
                    };
                    contentView.getViewTreeObserver().addOnDrawListener(mDrawListener);
                }
            } else {
                // In full screen mode the controller adjusts padding instead of fitting system
                // windows.
                mViewRoot.adjustStatusBarPadding(true);
            }

            if (slideView != null && isAutoFitsSystemWindow()) {
                mSystemBarManager = new StatusBarTint(this, slideView);
                // isInMultiWindowMode exists from API 24 (N); on older versions the tint is always
                // enabled.
                if (sdkInt >= Build.VERSION_CODES.N) {
                    mSystemBarManager.setEnabled(!isInMultiWindowMode());
                } else {
                    mSystemBarManager.setEnabled(true);
                }
            }
        }
    }

    private void checkViewRoot() {
        if (AndroidInstantRuntime.support($ipChange, "-1044852902")) {
            $ipChange.ipc$dispatch("-1044852902", new Object[]{this});
            return;
        }
        // The controller is created once and then reused by every later content setup and
        // forwarding call.
        if (mViewRoot == null) {
            mViewRoot = new SwipeBackController(this, this);
        }
    }

    protected void setActionBar(ActionBarConfig config) {
        if (AndroidInstantRuntime.support($ipChange, "-990905240")) {
            $ipChange.ipc$dispatch("-990905240", new Object[]{this, config});
            return;
        }
        // Requires mViewRoot to exist. The padding is adjusted again after the title bar is set
        // up, following the full screen setting.
        mViewRoot.initTitleBar(config);
        mViewRoot.adjustStatusBarPadding(isFullScreenEnable());
    }

    public ActionBarController getActionBarAction() {
        if (AndroidInstantRuntime.support($ipChange, "858862760")) {
            return (ActionBarController) $ipChange.ipc$dispatch("858862760", new Object[]{this});
        }
        return this;
    }

    @Override
    public void setTitle(String title) {
        if (AndroidInstantRuntime.support($ipChange, "227747989")) {
            $ipChange.ipc$dispatch("227747989", new Object[]{this, title});
            return;
        }
        // This overload creates the root lazily, so a title can be set before setContentView; the
        // other setters below assume the root already exists.
        checkViewRoot();
        if (mViewRoot != null) {
            mViewRoot.setTitle(title);
        }
    }

    @Override
    public void setTitle(int resId) {
        if (AndroidInstantRuntime.support($ipChange, "-701089576")) {
            $ipChange.ipc$dispatch("-701089576", new Object[]{this, resId});
            return;
        }
        // Unlike setTitle(String), this assumes mViewRoot has already been created by a content
        // setup.
        mViewRoot.setTitle(resId);
    }

    @Override
    public void setLeftButton(int resId) {
        if (AndroidInstantRuntime.support($ipChange, "1670580917")) {
            $ipChange.ipc$dispatch("1670580917", new Object[]{this, resId});
            return;
        }
        mViewRoot.setLeftButton(resId);
    }

    public void setLeftButton(String text) {
        if (AndroidInstantRuntime.support($ipChange, "792898648")) {
            $ipChange.ipc$dispatch("792898648", new Object[]{this, text});
            return;
        }
        // Forwards the text to the controller's setTitleBarHint.
        mViewRoot.setTitleBarHint(text);
    }

    public void enableLeftButton(boolean enable) {
        if (AndroidInstantRuntime.support($ipChange, "1455647375")) {
            $ipChange.ipc$dispatch("1455647375", new Object[]{this, enable});
            return;
        }
        // Forwards the flag to the controller's setTitleBarNightMode.
        mViewRoot.setTitleBarNightMode(enable);
    }

    public void showLeftButton(boolean show) {
        if (AndroidInstantRuntime.support($ipChange, "1412994953")) {
            $ipChange.ipc$dispatch("1412994953", new Object[]{this, show});
            return;
        }
        // Forwards to setTitleBarSticky, the same controller call that showArrowButton makes.
        mViewRoot.setTitleBarSticky(show);
    }

    @Override
    public void setRightButton(int resId) {
        if (AndroidInstantRuntime.support($ipChange, "1340532334")) {
            $ipChange.ipc$dispatch("1340532334", new Object[]{this, resId});
            return;
        }
        mViewRoot.setRightButton(resId);
    }

    @Override
    public void setRightButton(String text) {
        if (AndroidInstantRuntime.support($ipChange, "-315844161")) {
            $ipChange.ipc$dispatch("-315844161", new Object[]{this, text});
            return;
        }
        mViewRoot.setRightButton(text);
    }

    @Override
    public void enableRightButton(boolean enable) {
        if (AndroidInstantRuntime.support($ipChange, "-1027930282")) {
            $ipChange.ipc$dispatch("-1027930282", new Object[]{this, enable});
            return;
        }
        mViewRoot.enableRightButton(enable);
    }

    @Override
    public void showRightButton(boolean show) {
        if (AndroidInstantRuntime.support($ipChange, "1944811932")) {
            $ipChange.ipc$dispatch("1944811932", new Object[]{this, show});
            return;
        }
        mViewRoot.showRightButton(show);
    }

    public void setArrowButton(int res) {
        if (AndroidInstantRuntime.support($ipChange, "2102121499")) {
            $ipChange.ipc$dispatch("2102121499", new Object[]{this, res});
            return;
        }
        // Passes the resource value on as the controller's setTitleBarMaxLines argument.
        mViewRoot.setTitleBarMaxLines(res);
    }

    public void setArrowButton(String text) {
        if (AndroidInstantRuntime.support($ipChange, "-1724572750")) {
            $ipChange.ipc$dispatch("-1724572750", new Object[]{this, text});
            return;
        }
        mViewRoot.setTitleBarCaption(text);
    }

    public void enableArrowButton(boolean enable) {
        if (AndroidInstantRuntime.support($ipChange, "-266341117")) {
            $ipChange.ipc$dispatch("-266341117", new Object[]{this, enable});
            return;
        }
        mViewRoot.setTitleBarClickable(enable);
    }

    public void showArrowButton(boolean show) {
        if (AndroidInstantRuntime.support($ipChange, "-1588566199")) {
            $ipChange.ipc$dispatch("-1588566199", new Object[]{this, show});
            return;
        }
        mViewRoot.setTitleBarSticky(show);
    }

    public void setInputHint(String hint) {
        if (AndroidInstantRuntime.support($ipChange, "-1597962212")) {
            $ipChange.ipc$dispatch("-1597962212", new Object[]{this, hint});
            return;
        }
        mViewRoot.setTitleBarSubtitle(hint);
    }

    public void setInputHint(int res) {
        if (AndroidInstantRuntime.support($ipChange, "-696312207")) {
            $ipChange.ipc$dispatch("-696312207", new Object[]{this, res});
            return;
        }
        // The int overload forwards to setTitleBarTextColor, not to the controller method the
        // String overload uses.
        mViewRoot.setTitleBarTextColor(res);
    }

    public void setInputText(String hint) {
        if (AndroidInstantRuntime.support($ipChange, "-923900618")) {
            $ipChange.ipc$dispatch("-923900618", new Object[]{this, hint});
            return;
        }
        mViewRoot.setTitleBarText(hint);
    }

    public void setInputText(int res) {
        if (AndroidInstantRuntime.support($ipChange, "-226180585")) {
            $ipChange.ipc$dispatch("-226180585", new Object[]{this, res});
            return;
        }
        // The int overload forwards to setTitleBarIcon.
        mViewRoot.setTitleBarIcon(res);
    }

    public void addInputWatchListener(TextWatcher watcher) {
        if (AndroidInstantRuntime.support($ipChange, "782022385")) {
            $ipChange.ipc$dispatch("782022385", new Object[]{this, watcher});
            return;
        }
        // The watcher is handed to the controller's search watchers; removeInputWatchListener
        // takes it back off the same list.
        mViewRoot.addSearchWatcher(watcher);
    }

    public void removeInputWatchListener(TextWatcher watcher) {
        if (AndroidInstantRuntime.support($ipChange, "353390854")) {
            $ipChange.ipc$dispatch("353390854", new Object[]{this, watcher});
            return;
        }
        mViewRoot.removeSearchWatcher(watcher);
    }

    protected void showFullScreen(boolean show) {
        if (AndroidInstantRuntime.support($ipChange, "1241185355")) {
            $ipChange.ipc$dispatch("1241185355", new Object[]{this, show});
            return;
        }
        // The tint is turned off while full screen mode is on and back on when it ends; when no
        // tint exists only the controller changes.
        mViewRoot.setFullscreenMode(show);
        if (mSystemBarManager != null) {
            mSystemBarManager.setEnabled(!show);
        }
    }

    public void showDividerLine(boolean show) {
        if (AndroidInstantRuntime.support($ipChange, "1660253275")) {
            $ipChange.ipc$dispatch("1660253275", new Object[]{this, show});
            return;
        }
        mViewRoot.setTitleBarTransparent(show);
    }

    public void startActivity(String uri) {
        if (AndroidInstantRuntime.support($ipChange, "742133922")) {
            $ipChange.ipc$dispatch("742133922", new Object[]{this, uri});
            return;
        }
        // The uri is appended to AppInfo.schemeBase, so callers pass only the part after the
        // scheme base. The same applies to every startActivity and startActivityForResult overload
        // below.
        ActivityRouter.openUrl(this, AppInfo.schemeBase + uri);
    }

    public void startActivity(String uri, Bundle bundle) {
        if (AndroidInstantRuntime.support($ipChange, "-466158350")) {
            $ipChange.ipc$dispatch("-466158350", new Object[]{this, uri, bundle});
            return;
        }
        ActivityRouter.openUrlWithExtras(this, AppInfo.schemeBase + uri, bundle);
    }

    public void startActivity(String uri, Bundle bundle, int flags) {
        if (AndroidInstantRuntime.support($ipChange, "-1565977519")) {
            $ipChange.ipc$dispatch("-1565977519", new Object[]{this, uri, bundle, flags});
            return;
        }
        ActivityRouter.openUrlWithFlags(this, AppInfo.schemeBase + uri, bundle, flags);
    }

    public void startActivityForResult(String uri, Bundle bundle, int requestCode) {
        if (AndroidInstantRuntime.support($ipChange, "1788070405")) {
            $ipChange.ipc$dispatch("1788070405", new Object[]{this, uri, bundle, requestCode});
            return;
        }
        ActivityRouter.openUrlForResult(this, AppInfo.schemeBase + uri, bundle, requestCode);
    }

    public void startActivityForResult(String uri, Bundle bundle, int requestCode, int flags) {
        if (AndroidInstantRuntime.support($ipChange, "-404362850")) {
            $ipChange.ipc$dispatch("-404362850", new Object[]{this, uri, bundle, requestCode, flags});
            return;
        }
        ActivityRouter.openUrlForResultWithFlags(this, AppInfo.schemeBase + uri, bundle, requestCode, flags);
    }

    public void showLoadingDialog(int strId) {
        if (AndroidInstantRuntime.support($ipChange, "221838401")) {
            $ipChange.ipc$dispatch("221838401", new Object[]{this, strId});
            return;
        }
        // No title is passed, so only the message is set.
        showLoadingDialog(null, getString(strId));
    }

    public void showLoadingDialog(String strMsg) {
        if (AndroidInstantRuntime.support($ipChange, "971277388")) {
            $ipChange.ipc$dispatch("971277388", new Object[]{this, strMsg});
            return;
        }
        showLoadingDialog(null, strMsg);
    }

    public void showLoadingDialog(int strTitleId, int strMsgId) {
        if (AndroidInstantRuntime.support($ipChange, "-1712914718")) {
            $ipChange.ipc$dispatch("-1712914718", new Object[]{this, strTitleId, strMsgId});
            return;
        }
        showLoadingDialog(getString(strTitleId), getString(strMsgId));
    }

    public void showLoadingDialog(String strTitle, String strMsg) {
        if (AndroidInstantRuntime.support($ipChange, "1957016342")) {
            $ipChange.ipc$dispatch("1957016342", new Object[]{this, strTitle, strMsg});
            return;
        }
        // Once onDestroy has run, the call returns without showing anything.
        if (isFinished()) {
            return;
        }
        try {
            BaseDialog currentDialog = mLoadingDialog;
            // An existing dialog is reused unless it has been dismissed, in which case a new one
            // is created and stored.
            if (currentDialog == null || currentDialog.isDismissed()) {
                mLoadingDialog = BaseDialog2.create2(this);
            }
            // Empty text is skipped, so a reused dialog keeps its earlier text. Example: after
            // showLoadingDialog("A"), a call to showLoadingDialog("") still shows "A".
            if (!TextUtils.isEmpty(strTitle)) {
                mLoadingDialog.setTitle(strTitle);
            }
            if (!TextUtils.isEmpty(strMsg)) {
                mLoadingDialog.setMessage(strMsg);
            }
            mLoadingDialog.setProgressVisible(true);
            // show is called only when the dialog is not already showing, so repeated calls just
            // update its text.
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Throwable t) {
            // Any failure while building or showing the dialog is logged, never thrown.
            Logger2.errorWithThrowable(TAG, t);
        }
    }

    protected void showStatusBar(boolean show) {
        if (AndroidInstantRuntime.support($ipChange, "-1298407889")) {
            $ipChange.ipc$dispatch("-1298407889", new Object[]{this, show});
            return;
        }
        // Forwards to the controller's setFullscreenLayout.
        mViewRoot.setFullscreenLayout(show);
    }

    public void dismissLoadingDialog() {
        if (AndroidInstantRuntime.support($ipChange, "277319399")) {
            $ipChange.ipc$dispatch("277319399", new Object[]{this});
            return;
        }
        try {
            // Nulling the field after dismiss forces the next showLoadingDialog to build a new
            // dialog. When no dialog exists, the call ends in the catch block and is only logged.
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        } catch (Throwable t) {
            Logger2.errorWithThrowable(TAG, t);
        }
    }

    /**
     * 配置actionBar和divider
     */
    public void setActionBarAndDividerBackgroundColor(int color) {
        if (AndroidInstantRuntime.support($ipChange, "-1774875182")) {
            $ipChange.ipc$dispatch("-1774875182", new Object[]{this, color});
            return;
        }
        // The color is forwarded to the controller's setTitleBarStyleRes.
        mViewRoot.setTitleBarStyleRes(color);
    }

    public void setActionBarBackgroundDrawable(Drawable drawable) {
        if (AndroidInstantRuntime.support($ipChange, "1670323998")) {
            $ipChange.ipc$dispatch("1670323998", new Object[]{this, drawable});
            return;
        }
        mViewRoot.setTitleBarBackgroundImage(drawable);
    }

    @Override
    public void setActionBarStyle(ActionBarStyle style) {
        if (AndroidInstantRuntime.support($ipChange, "-1394003288")) {
            $ipChange.ipc$dispatch("-1394003288", new Object[]{this, style});
            return;
        }
        mViewRoot.setActionBarStyle(style);
    }

    public void setDividerColor(int alpha) {
        if (AndroidInstantRuntime.support($ipChange, "-2091734938")) {
            $ipChange.ipc$dispatch("-2091734938", new Object[]{this, alpha});
            return;
        }
        // The value is forwarded to the controller's setTitleBarAlpha.
        mViewRoot.setTitleBarAlpha(alpha);
    }

    public void setActionBarVisible(boolean show) {
        if (AndroidInstantRuntime.support($ipChange, "1425133474")) {
            $ipChange.ipc$dispatch("1425133474", new Object[]{this, show});
            return;
        }
        // The flag is forwarded to the controller's setTitleBarBorder.
        mViewRoot.setTitleBarBorder(show);
    }

    public void setArrowClickListener(View.OnClickListener listener) {
        if (AndroidInstantRuntime.support($ipChange, "1134405797")) {
            $ipChange.ipc$dispatch("1134405797", new Object[]{this, listener});
            return;
        }
        mViewRoot.setTitleBarClickListener(listener);
    }

    @Override
    public void setLeftClickListener(View.OnClickListener listener) {
        if (AndroidInstantRuntime.support($ipChange, "-1521670325")) {
            $ipChange.ipc$dispatch("-1521670325", new Object[]{this, listener});
            return;
        }
        mViewRoot.setLeftClickListener(listener);
    }

    /**
     * 右侧按钮点击事件监听器
     *
     * @param listener
     */
    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (AndroidInstantRuntime.support($ipChange, "1592725426")) {
            $ipChange.ipc$dispatch("1592725426", new Object[]{this, listener});
            return;
        }
        mViewRoot.setRightClickListener(listener);
    }

    /**
     * 设置actionbar菜单
     *
     * @param menuItems 菜单
     * @param listener  菜单点击事件监听器
     */
    @Override
    public void setOpsItems(List<MenuItem2> menuItems, MenuItemClickListener<View> listener) {
        if (AndroidInstantRuntime.support($ipChange, "2111363767")) {
            $ipChange.ipc$dispatch("2111363767", new Object[]{this, menuItems, listener});
            return;
        }
        mViewRoot.setOpsItems(menuItems, listener);
    }

    @Override
    public void showOpsView(boolean ishow) {
        if (AndroidInstantRuntime.support($ipChange, "-1007247195")) {
            $ipChange.ipc$dispatch("-1007247195", new Object[]{this, ishow});
            return;
        }
        mViewRoot.showOpsView(ishow);
    }

    /**
     * 加载用户定制view
     *
     * @param layoutResId
     */
    @Override
    public void setContentView(int layoutResId) {
        if (AndroidInstantRuntime.support($ipChange, "1698852030")) {
            $ipChange.ipc$dispatch("1698852030", new Object[]{this, layoutResId});
            return;
        }
        checkViewRoot();
        // The controller's root becomes the window's content first, so the page layout can be
        // inflated against it below.
        super.setContentView(mViewRoot.createRootView());
        // The root is passed only so layout params can be resolved; attachToRoot is false because
        // attachContentView does the adding.
        View child = getLayoutInflater().inflate(layoutResId, (ViewGroup) mViewRoot.getRootLayout(), false);
        mViewRoot.attachContentView(child, child.getLayoutParams(), isEnableActionBar());
        // The order matters. The background and status bar steps need the content layout attached,
        // the hooks see the finished view tree, and the color comes last so it reaches the tint
        // that initStatusBar just created.
        applyPageBackground();
        initStatusBar();
        onInitView();
        onInitListener();
        initStatusBarColor();
    }

    public void setStatusBarColorRes(@ColorRes int statusBarColor) {
        if (AndroidInstantRuntime.support($ipChange, "-507677538")) {
            $ipChange.ipc$dispatch("-507677538", new Object[]{this, statusBarColor});
            return;
        }
        if (mSystemBarManager != null) {
            // This is a no-op when no tint was created.
            mSystemBarManager.setColorRes(statusBarColor);
        }
    }

    public void setStatusBarEnabled(boolean enabled) {
        if (AndroidInstantRuntime.support($ipChange, "-719977555")) {
            $ipChange.ipc$dispatch("-719977555", new Object[]{this, enabled});
            return;
        }
        if (mSystemBarManager != null) {
            mSystemBarManager.setEnabled(enabled);
        }
    }

    /**
     * 设置状态栏是否透明
     *
     * @param alpha
     */
    public void setStatusBarAlpha(float alpha) {
        if (AndroidInstantRuntime.support($ipChange, "527523702")) {
            $ipChange.ipc$dispatch("527523702", new Object[]{this, alpha});
            return;
        }
        if (mSystemBarManager != null) {
            // This is a no-op when no tint was created.
            mSystemBarManager.setAlpha(alpha);
        }
    }

    public void setStatusBarColor(@ColorInt int statusBarColor) {
        if (AndroidInstantRuntime.support($ipChange, "-1192862146")) {
            $ipChange.ipc$dispatch("-1192862146", new Object[]{this, statusBarColor});
            return;
        }
        if (mSystemBarManager != null) {
            // The tint gets the color when it exists, but the system UI flags below are updated in
            // any case.
            mSystemBarManager.setColor(statusBarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, a light color gets dark icons. Example: white 0xFFFFFFFF has
            // luminance 1.0 and gets the light-status-bar flag, while black has luminance 0 and
            // keeps only layout-fullscreen.
            if (isLightColor(statusBarColor)) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * 该颜色是否为浅色
     *
     * @param color
     * @return
     */
    protected boolean isLightColor(@ColorInt int color) {
        if (AndroidInstantRuntime.support($ipChange, "-1212483587")) {
            return (boolean) $ipChange.ipc$dispatch("-1212483587", new Object[]{this, color});
        }
        // calculateLuminance returns a value from 0 to 1, and 0.5 is the cutoff: colors at or
        // above it count as light.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * This hook is empty by default and is called after the status bar setup on every content
     * setup.
     */
    protected void onInitView() {
        if (AndroidInstantRuntime.support($ipChange, "-951462899")) {
            $ipChange.ipc$dispatch("-951462899", new Object[]{this});
            return;
        }
    }

    /**
     * This hook is empty by default and is called right after onInitView.
     */
    protected void onInitListener() {
        if (AndroidInstantRuntime.support($ipChange, "-876288738")) {
            $ipChange.ipc$dispatch("-876288738", new Object[]{this});
            return;
        }
    }

    @Override
    public void setContentView(View view) {
        if (AndroidInstantRuntime.support($ipChange, "-716580403")) {
            $ipChange.ipc$dispatch("-716580403", new Object[]{this, view});
            return;
        }
        checkViewRoot();
        super.setContentView(mViewRoot.createRootView());
        // The view's own layout params are used, whatever they hold at this point.
        mViewRoot.attachContentView(view, view.getLayoutParams(), isEnableActionBar());
        applyPageBackground();
        initStatusBar();
        onInitView();
        onInitListener();
        initStatusBarColor();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (AndroidInstantRuntime.support($ipChange, "-572459792")) {
            $ipChange.ipc$dispatch("-572459792", new Object[]{this, view, layoutParams});
            return;
        }
        checkViewRoot();
        super.setContentView(mViewRoot.createRootView());
        mViewRoot.attachContentView(view, layoutParams, isEnableActionBar());
        applyPageBackground();
        initStatusBar();
        onInitView();
        onInitListener();
        initStatusBarColor();
    }

    public void setNoContentView() {
        if (AndroidInstantRuntime.support($ipChange, "-51145850")) {
            $ipChange.ipc$dispatch("-51145850", new Object[]{this});
            return;
        }
        // Unlike setContentView, this creates the controller but sets no root view as window
        // content. The status bar steps then work with whatever content layout the controller
        // reports; the edge-to-edge route gives up when that is null.
        checkViewRoot();
        initStatusBar();
        onInitView();
        onInitListener();
        initStatusBarColor();
    }

    public ActionBarView getBaseActionBar() {
        if (AndroidInstantRuntime.support($ipChange, "-1934549096")) {
            return (ActionBarView) $ipChange.ipc$dispatch("-1934549096", new Object[]{this});
        }
        return mViewRoot.getTitleBar();
    }

    public View getActionBarView() {
        if (AndroidInstantRuntime.support($ipChange, "-1030013609")) {
            return (View) $ipChange.ipc$dispatch("-1030013609", new Object[]{this});
        }
        return mViewRoot.getTitleBarView();
    }

    public View getViewRoot() {
        if (AndroidInstantRuntime.support($ipChange, "1970977422")) {
            return (View) $ipChange.ipc$dispatch("1970977422", new Object[]{this});
        }
        return mViewRoot.getRootLayout();
    }

    /**
     * The cast is unchecked, so a wrong type parameter only fails with ClassCastException at the
     * caller's assignment.
     */
    protected <T> T retrieveView(int viewId) {
        if (AndroidInstantRuntime.support($ipChange, "286111311")) {
            return (T) $ipChange.ipc$dispatch("286111311", new Object[]{this, viewId});
        }
        return (T) findViewById(viewId);
    }

    protected <T> T retrieveView(View rootView, int viewId) {
        if (AndroidInstantRuntime.support($ipChange, "1395617569")) {
            return (T) $ipChange.ipc$dispatch("1395617569", new Object[]{this, rootView, viewId});
        }
        return (T) rootView.findViewById(viewId);
    }

    protected View getContentView() {
        if (AndroidInstantRuntime.support($ipChange, "-155914533")) {
            return (View) $ipChange.ipc$dispatch("-155914533", new Object[]{this});
        }
        return mViewRoot.getContentLayout();
    }

    protected void setBackground(Drawable background) {
        if (AndroidInstantRuntime.support($ipChange, "925810045")) {
            $ipChange.ipc$dispatch("925810045", new Object[]{this, background});
            return;
        }
        mViewRoot.setContentBackground(background);
    }

    protected void setBackgroundColor(int bgColor) {
        if (AndroidInstantRuntime.support($ipChange, "-654849963")) {
            $ipChange.ipc$dispatch("-654849963", new Object[]{this, bgColor});
            return;
        }
        mViewRoot.setContentBackgroundColor(bgColor);
    }

    protected View getSlideView() {
        if (AndroidInstantRuntime.support($ipChange, "1193174307")) {
            return (View) $ipChange.ipc$dispatch("1193174307", new Object[]{this});
        }
        return mViewRoot.getSlideView();
    }

    @Override
    public void onBackStackChanged() {
        if (AndroidInstantRuntime.support($ipChange, "-2006270833")) {
            $ipChange.ipc$dispatch("-2006270833", new Object[]{this});
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            try {
                int count = manager.getBackStackEntryCount();
                // When the back stack is empty and there is at most one fragment, the activity
                // finishes, because the last level has been popped.
                if (count <= 0) {
                    if (manager.getFragments() == null || manager.getFragments().size() <= 1) {
                        //最后一级退回，直接关闭Activity
                        finish();
                        return;
                    }
                }
                // Walks the fragment list downward from the index equal to the back-stack count
                // and calls onResume on the first BaseFragment it finds. Example: with a count of
                // 1 and fragments [A, B], it checks B, then A.
                while (count >= 0) {
                    if (manager.getFragments() == null) {
                        return;
                    }
                    Fragment fragment = manager.getFragments().get(count);
                    if (fragment != null && fragment instanceof BaseFragment) {
                        //resume就绪的
                        ((BaseFragment) fragment).onResume();
                        return;
                    }
                    count--;
                }
            } catch (Throwable throwable) {
                Logger2.error(TAG, "onBackStackChanged exception", throwable);
            }
        }
    }

    /**
     * 权限回调
     *
     * @param permission
     */
    @Override
    public void onGranted(List<String> permission, boolean isAll) {
        if (AndroidInstantRuntime.support($ipChange, "1783284470")) {
            $ipChange.ipc$dispatch("1783284470", new Object[]{this, permission, isAll});
            return;
        }
    }

    @Override
    public void onDenied(List<String> list, boolean isAll) {
        // Denied permissions are passed to PermissionHelper together with the all-denied flag.
        PermissionHelper.notifyDenied(this, list, isAll);
    }

    protected void requestPermission(String... permissions) {
        if (AndroidInstantRuntime.support($ipChange, "-664983628")) {
            $ipChange.ipc$dispatch("-664983628", new Object[]{this, permissions});
            return;
        }
        // The activity itself receives the result through onGranted and onDenied.
        PermissionChecker2.with(this).permissions(permissions).request(this);
    }

    @Override
    public boolean canSlide(float touchX, float touchY) {
        if (AndroidInstantRuntime.support($ipChange, "383898372")) {
            return (boolean) $ipChange.ipc$dispatch("383898372", new Object[]{this, touchX, touchY});
        }
        // Swipe-back is allowed only when the app config enables it and the window is not a
        // DialogHost.DialogWindow; the touch position is not used.
        return BaseComponent.getConfig().isSlideEnabled() && !(getWindow() instanceof DialogHost.DialogWindow);
    }

    @Override
    public boolean canActionBarHide() {
        if (AndroidInstantRuntime.support($ipChange, "236742934")) {
            return (boolean) $ipChange.ipc$dispatch("236742934", new Object[]{this});
        }
        return false;
    }

    public boolean isFinished() {
        if (AndroidInstantRuntime.support($ipChange, "1033048617")) {
            return (boolean) $ipChange.ipc$dispatch("1033048617", new Object[]{this});
        }
        // This reflects only whether onDestroy has completed, not whether the activity is merely
        // finishing.
        return mDestroy;
    }

    @Override
    public boolean fullSlide() {
        if (AndroidInstantRuntime.support($ipChange, "1795016299")) {
            return (boolean) $ipChange.ipc$dispatch("1795016299", new Object[]{this});
        }
        return true;
    }

    public void showActionBar() {
        if (AndroidInstantRuntime.support($ipChange, "-1459394423")) {
            $ipChange.ipc$dispatch("-1459394423", new Object[]{this});
            return;
        }
        mViewRoot.showTitleBar();
    }

    public void hideActionBar() {
        if (AndroidInstantRuntime.support($ipChange, "-673436850")) {
            $ipChange.ipc$dispatch("-673436850", new Object[]{this});
            return;
        }
        mViewRoot.hideTitleBar();
    }

    public void updateOpsItem(int pos, int padding) {
        if (AndroidInstantRuntime.support($ipChange, "1682126797")) {
            $ipChange.ipc$dispatch("1682126797", new Object[]{this, pos, padding});
            return;
        }
        // Forwards pos and padding to the controller's setTitleBarPadding.
        mViewRoot.setTitleBarPadding(pos, padding);
    }

    public void updateOpsItem(int pos, MenuItem2 menuItem, MenuItemClickListener<View> listener) {
        if (AndroidInstantRuntime.support($ipChange, "-836436131")) {
            $ipChange.ipc$dispatch("-836436131", new Object[]{this, pos, menuItem, listener});
            return;
        }
        // Forwards to the controller's insertOpsItem at the given position.
        mViewRoot.insertOpsItem(pos, menuItem, listener);
    }

    @Override
    public void addOpsItem(MenuItem2 menuItem, MenuItemClickListener<View> listener) {
        if (AndroidInstantRuntime.support($ipChange, "-1686566058")) {
            $ipChange.ipc$dispatch("-1686566058", new Object[]{this, menuItem, listener});
            return;
        }
        mViewRoot.addOpsItem(menuItem, listener);
    }

    @Override
    public void addOpsItems(List<MenuItem2> menuItems, MenuItemClickListener<View> listener) {
        if (AndroidInstantRuntime.support($ipChange, "1974448280")) {
            $ipChange.ipc$dispatch("1974448280", new Object[]{this, menuItems, listener});
            return;
        }
        mViewRoot.addOpsItems(menuItems, listener);
    }

    @Override
    public void enableOpsItem(int pos) {
        if (AndroidInstantRuntime.support($ipChange, "-675400452")) {
            $ipChange.ipc$dispatch("-675400452", new Object[]{this, pos});
            return;
        }
        mViewRoot.enableOpsItem(pos);
    }

    @Override
    public void disableOpsItem(int pos) {
        if (AndroidInstantRuntime.support($ipChange, "-2006994913")) {
            $ipChange.ipc$dispatch("-2006994913", new Object[]{this, pos});
            return;
        }
        mViewRoot.disableOpsItem(pos);
    }

    public void updateOpsItemColor(int pos, int color) {
        if (AndroidInstantRuntime.support($ipChange, "-1464139014")) {
            $ipChange.ipc$dispatch("-1464139014", new Object[]{this, pos, color});
            return;
        }
        // The color is forwarded to the controller's setTitleBarMargin.
        mViewRoot.setTitleBarMargin(pos, color);
    }

    public void updateOpsItemColor(int pos, ColorStateList colorStateList) {
        if (AndroidInstantRuntime.support($ipChange, "697606951")) {
            $ipChange.ipc$dispatch("697606951", new Object[]{this, pos, colorStateList});
            return;
        }
        mViewRoot.setRightButtonTextColor(pos, colorStateList);
    }

    public void setEnterForeground(boolean val) {
        if (AndroidInstantRuntime.support($ipChange, "-176780148")) {
            $ipChange.ipc$dispatch("-176780148", new Object[]{this, val});
            return;
        }
        // The flag is static, so setting it affects every BaseActivity. The next one to resume
        // consumes it in correctOrientation.
        BaseActivity.sIsFirstEnterForeground = val;
    }

    /**
     * Shared across all instances and marked volatile, so a write from any thread is seen by the
     * activity that reads it in onResume.
     */
    private static volatile boolean sIsFirstEnterForeground;

}
