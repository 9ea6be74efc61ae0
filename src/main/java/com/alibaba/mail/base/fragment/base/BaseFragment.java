/*
 * Base class for fragments hosted by a BaseActivity. It builds each fragment's view, sets up the
 * status bar, and routes title-bar calls to the right action bar. onAttach must run first: it
 * stores the activity and creates the SwipeBackController that every later step relies on.
 * onCreateView wraps the subclass's createContentView result in the controller's root, then calls
 * setupStatusBar. setupStatusBar creates the StatusBarTint used by setStatusBarColor,
 * setStatusBarAlpha and the draw listener, and may create an EdgeToEdgeHelper. onDestroyView
 * restores that helper, removes the draw listener and clears the content view, so a later
 * onCreateView starts from a fresh state.
 */
package com.alibaba.mail.base.fragment.base;

import edgeinsets.EdgeToEdgeHelper;
import edgeinsets.StatusBarTint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.android.dingtalk.app.DialogHost;
import com.alibaba.android.dingtalk.fragment.BaseResponsiveFragment;
import com.alibaba.mail.base.BaseComponent;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.permission.PermissionCallback;
import com.alibaba.mail.base.permission.PermissionChecker2;
import com.alibaba.mail.base.permission.PermissionHelper;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ViewUtils2;

import app.swipe.SwipeBackController;

import ui.actionbar.ActionBarConfig;
import ui.actionbar.ActionBarController;
import ui.actionbar.ActionBarView;

import app.anr.style.ActionBarStyle;

import java.util.List;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.resource.AnimRes;
import app.resource.ColorRes2;
import app.route.ActivityRouter;
import app.route.AppInfo;
import app.log4.Logger2;

/**
 * Subclasses supply the content through createContentView and may override the hooks near the end
 * (isStatusBarTransparent, isPaddingDisabled, isActionBarOverlay, shouldUseStatusBar and the
 * default colour and alpha), which setupStatusBar and getActionBar read. Permission results return
 * to onGranted and onDenied because this class is the PermissionCallback.
 */
public abstract class BaseFragment extends BaseResponsiveFragment implements ActionBarController, SwipeBackController.SwipeBackCallback, PermissionCallback {

    /**
     * Shared by all instances. Each method first asks AndroidInstantRuntime.support whether this
     * dispatcher handles the method's key. If it does, the call goes to ipc$dispatch with this and
     * the arguments, and the method returns that (cast) result instead of running the rest of its
     * body.
     */
    private static transient IpChange $ipChange;

    /**
     * An activity reference to the activity containing the fragment
     */
    protected BaseActivity activity;
    /**
     * The subclass content view, or the blank placeholder, not the root handed back to the
     * framework. findView searches only this view. It is null before onCreateView and after
     * onDestroyView.
     */
    private View fragmentView;

    /**
     * Created in setupStatusBar. While it is null, setStatusBarColor and setStatusBarAlpha fall
     * back to the activity.
     */
    private StatusBarTint statusBarTint;
    /**
     * Set only when setupStatusBar chooses edge-to-edge; onDestroyView restores it and sets it
     * back to null.
     */
    private EdgeToEdgeHelper windowInsetsHelper;
    /**
     * Set only on the transparent, non-edge-to-edge path of setupStatusBar. onDestroyView passes
     * it to removeOnDrawListener even when it was never set.
     */
    private ViewTreeObserver.OnDrawListener drawListener;

    /**
     * Created in onAttach, so any method that uses it directly (onCreateView, setSwipeEnabled,
     * getTitleBar, getActionBarView, setTitleBarListener) needs the fragment attached first. It
     * supplies the root view, content layout, title bar and slide view.
     */
    private SwipeBackController actionBarDelegate;

    /**
     * Re-evaluated on every action-bar call. If the fragment does not overlay its action bar and
     * has no title bar view of its own, the activity's global bar is used. For example, with
     * isActionBarOverlay false and getActionBarView returning null, setTitle reaches
     * activity.getActionBarAction(). Otherwise the delegate's own bar is used.
     */
    private ActionBarController getActionBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "852062080")) {
            return (ActionBarController) change.ipc$dispatch("852062080", new Object[]{this});
        }
        return !isActionBarOverlay() && getActionBarView() == null
                ? activity.getActionBarAction() // 使用全局的 actionbar
                : actionBarDelegate; // 使用 fragment 独立的 actionbar
    }

    /**
     * Stored in onAttach. getAppContext and the placeholder view in onCreateView read it, so both
     * need the fragment attached.
     */
    private Context attachedContext;

    /**
     * 获取应用Context
     */
    public Context getAppContext() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2077855342")) {
            return (Context) change.ipc$dispatch("2077855342", new Object[]{this});
        }
        return attachedContext.getApplicationContext();
    }

    @Override
    public void onAttach(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1401086541")) {
            change.ipc$dispatch("1401086541", new Object[]{this, context});
            return;
        }

        super.onAttach(context);
        // The cast to Activity runs before the BaseActivity check. A context that is not an
        // Activity fails here with ClassCastException rather than the IllegalStateException below.
        actionBarDelegate = new SwipeBackController((Activity) context, this);
        this.attachedContext = context;
        // activity is read without null checks elsewhere (getActionBar, setupStatusBar, the status
        // bar fallbacks), so any other host is rejected at attach time.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        } else {
            throw new IllegalStateException("BaseFragment should attach to BaseActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "324141712")) {
            change.ipc$dispatch("324141712", new Object[]{this, savedInstanceState});
            return;
        }

        super.onCreate(savedInstanceState);
        Logger2.warn("BaseFragment", "fragment " + getClass().getSimpleName() + " onCreate");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2003745670")) {
            return (Animation) change.ipc$dispatch("2003745670", new Object[]{this, transit, enter, nextAnim});
        }

        // Opening: the entering fragment gets fragmentEnter and the one underneath gets
        // fragmentStay. Closing mirrors this: the revealed fragment stays and the leaving one gets
        // fragmentExit. Any other transit returns null, and nextAnim is never consulted.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            return enter ?
                    AnimationUtils.loadAnimation(getContext(), AnimRes.fragmentEnter)
                    : AnimationUtils.loadAnimation(getContext(), AnimRes.fragmentStay);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return enter ?
                    AnimationUtils.loadAnimation(getContext(), AnimRes.fragmentStay)
                    : AnimationUtils.loadAnimation(getContext(), AnimRes.fragmentExit);
        }

        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2086302452")) {
            return (View) change.ipc$dispatch("2086302452", new Object[]{this, inflater, container, savedInstanceState});
        }

        // The root is created before the content, because the content is attached into it; the
        // root, not the content, is what the framework receives.
        View actionBarRoot = actionBarDelegate.createRootView();
        View createView = createContentView(inflater, container, savedInstanceState);
        Logger2.warn("BaseFragment", "this: " + this + ", createView: " + createView);
        // A null result from createContentView raises an alarm and is replaced by an empty View,
        // so the attach and status bar steps below always have a view to work on.
        if (createView == null) {
            ARFRobotUtils.coreAlarm("BaseFragment", "-1", "createView is null, this: " + this, "");
            createView = new View(attachedContext);
        }
        // A clickable view consumes touches, so taps on blank parts of the content are not
        // delivered to views lying beneath this fragment.
        createView.setClickable(true);
        ViewGroup.LayoutParams params = createView.getLayoutParams();
        // Params already on the content view are kept. Only a view without params, such as one
        // inflated with no parent, is given MATCH_PARENT in both dimensions.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        actionBarDelegate.attachContentView(createView, params, isActionBarOverlay());
        fragmentView = createView;

        // Runs after attachContentView because it reads the delegate's content layout and slide
        // view, and pads or insets that layout.
        setupStatusBar(container);

        return actionBarRoot;
    }

    /**
     * May return null; onCreateView then substitutes an empty view.
     */
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "212057513")) {
            change.ipc$dispatch("212057513", new Object[]{this, view, savedInstanceState});
            return;
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-145063984")) {
            change.ipc$dispatch("-145063984", new Object[]{this});
            return;
        }

        super.onDestroy();
        Logger2.warn("BaseFragment", "fragment " + getClass().getSimpleName() + " onDestroy");
    }

    @Override
    public void onDestroyView() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1290471061")) {
            change.ipc$dispatch("-1290471061", new Object[]{this});
            return;
        }

        super.onDestroyView();

        // The helper is restored and cleared before the view is gone, so a recreated view builds a
        // new helper instead of reusing one bound to the old layout.
        if (windowInsetsHelper != null) {
            windowInsetsHelper.restore();
            windowInsetsHelper = null;
        }

        // Detaches the status-bar draw listener from the old content layout, so that layout no
        // longer calls back into this fragment.
        if (actionBarDelegate != null && actionBarDelegate.getContentLayout() != null) {
            actionBarDelegate.getContentLayout().getViewTreeObserver().removeOnDrawListener(drawListener);
        }

        // findView returns null from here until the next onCreateView.
        fragmentView = null;
    }

    @Override
    public void setTitle(String title) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1359826925")) {
            change.ipc$dispatch("-1359826925", new Object[]{this, title});
            return;
        }

        getActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1248424550")) {
            change.ipc$dispatch("-1248424550", new Object[]{this, titleId});
            return;
        }

        getActionBar().setTitle(titleId);
    }

    @Override
    public void setRightButton(String text) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1037830845")) {
            change.ipc$dispatch("1037830845", new Object[]{this, text});
            return;
        }

        getActionBar().setRightButton(text);
    }

    @Override
    public void setRightButton(int res) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-919526992")) {
            change.ipc$dispatch("-919526992", new Object[]{this, res});
            return;
        }

        getActionBar().setRightButton(res);
    }

    @Override
    public void enableRightButton(boolean enabled) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1746988244")) {
            change.ipc$dispatch("1746988244", new Object[]{this, enabled});
            return;
        }

        getActionBar().enableRightButton(enabled);
    }

    @Override
    public void showRightButton(boolean show) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "602449562")) {
            change.ipc$dispatch("602449562", new Object[]{this, show});
            return;
        }

        getActionBar().showRightButton(show);
    }

    @Override
    public void setLeftButton(int res) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1034723533")) {
            change.ipc$dispatch("-1034723533", new Object[]{this, res});
            return;
        }

        getActionBar().setLeftButton(res);
    }

    @Override
    public void setOpsItems(List<MenuItem2> list, MenuItemClickListener<View> onItemClickListener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-752351751")) {
            change.ipc$dispatch("-752351751", new Object[]{this, list, onItemClickListener});
            return;
        }

        getActionBar().setOpsItems(list, onItemClickListener);
    }

    @Override
    public void addOpsItem(MenuItem2 item, MenuItemClickListener<View> onItemClickListener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "603193752")) {
            change.ipc$dispatch("603193752", new Object[]{this, item, onItemClickListener});
            return;
        }

        getActionBar().addOpsItem(item, onItemClickListener);
    }

    @Override
    public void addOpsItems(List<MenuItem2> list, MenuItemClickListener<View> onItemClickListener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-889267238")) {
            change.ipc$dispatch("-889267238", new Object[]{this, list, onItemClickListener});
            return;
        }

        getActionBar().addOpsItems(list, onItemClickListener);
    }

    @Override
    public void showOpsView(boolean show) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1327365283")) {
            change.ipc$dispatch("1327365283", new Object[]{this, show});
            return;
        }

        getActionBar().showOpsView(show);
    }

    @Override
    public boolean canSlide(float x, float y) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "596383362")) {
            return (Boolean) change.ipc$dispatch("596383362", new Object[]{this, x, y});
        }
        // True only when sliding is enabled in the component config, the fragment has an activity,
        // and that activity's window is not a DialogHost.DialogWindow. The touch coordinates are
        // not consulted.
        return !(!BaseComponent.getConfig().isSlideEnabled()
                || getActivity() == null
                || getActivity().getWindow() instanceof DialogHost.DialogWindow);
    }

    @Override
    public boolean fullSlide() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1247681325")) {
            return (Boolean) change.ipc$dispatch("1247681325", new Object[]{this});
        }
        // Default true; subclasses override to change swipe behaviour.
        return true;
    }

    // 作用：是否可以隐藏 actionbar
    @Override
    public boolean canActionBarHide() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1105619436")) {
            return (Boolean) change.ipc$dispatch("-1105619436", new Object[]{this});
        }
        return false;
    }

    @Override
    public boolean isFinishActivity() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "2004446039")) {
            return (Boolean) change.ipc$dispatch("2004446039", new Object[]{this});
        }
        // Default true; subclasses override it.
        return true;
    }

    public BaseActivity getBaseActivity() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-849470901")) {
            return (BaseActivity) change.ipc$dispatch("-849470901", new Object[]{this});
        }
        return activity;
    }

    protected void goBack() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-2093754359")) {
            change.ipc$dispatch("-2093754359", new Object[]{this});
            return;
        }

        // With no activity, getActivity() is null and the resulting exception is logged rather
        // than thrown, like any other Throwable from onBackPressed.
        try {
            getActivity().onBackPressed();
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("BaseFragment", throwable);
        }

    }

    protected void finishActivity() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1550898717")) {
            change.ipc$dispatch("1550898717", new Object[]{this});
            return;
        }

        try {
            // Only Exceptions are caught here, unlike goBack, which catches every Throwable.
            getActivity().finish();
        } catch (Exception e) {
            Logger2.errorWithThrowable("BaseFragment", e);
        }
    }

    /**
     * Called by a pager host (HomeFragment) when this page becomes the shown one; nothing to do by
     * default.
     */
    public void onPageShown() {
    }

    public boolean isActive() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-541428595")) {
            return (Boolean) change.ipc$dispatch("-541428595", new Object[]{this});
        }

        // Requires both a host activity and the added state, so a fragment being removed or not
        // yet added reports false.
        return getActivity() != null && isAdded();
    }

    protected String getPageName() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1711672805")) {
            return (String) change.ipc$dispatch("1711672805", new Object[]{this});
        }
        // Defaults to the runtime subclass name, so each subclass gets its own page name unless it
        // overrides this.
        return getClass().getSimpleName();
    }

    protected void setSwipeEnabled(boolean enable) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "291254957")) {
            change.ipc$dispatch("291254957", new Object[]{this, enable});
            return;
        }

        // Forwards the flag to the delegate's setFullscreenLayout; needs onAttach to have run.
        actionBarDelegate.setFullscreenLayout(enable);
    }

    protected <T> T findView(int resId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1614892749")) {
            return (T) change.ipc$dispatch("1614892749", new Object[]{this, resId});
        }

        // The cast to T is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result. Title bar views are not searched, only the content view.
        View view = fragmentView;
        return view != null ? (T) view.findViewById(resId) : null;
    }

    protected <T> T findViewIn(View view, int resId) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1913412067")) {
            return (T) change.ipc$dispatch("1913412067", new Object[]{this, view, resId});
        }

        // Same lookup as findView but on a caller-supplied view; a null view gives null.
        return view != null ? (T) view.findViewById(resId) : null;
    }

    protected ActionBarView getTitleBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1733595877")) {
            return (ActionBarView) change.ipc$dispatch("1733595877", new Object[]{this});
        }
        return actionBarDelegate.getTitleBar();
    }

    protected View getActionBarView() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1523423531")) {
            return (View) change.ipc$dispatch("-1523423531", new Object[]{this});
        }
        // A null result means the fragment has no title bar of its own, which getActionBar treats
        // as the cue to use the activity's bar.
        return actionBarDelegate.getTitleBarView();
    }

    protected void setTitleBarListener(ActionBarConfig actionBarConfig) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "37475174")) {
            change.ipc$dispatch("37475174", new Object[]{this, actionBarConfig});
            return;
        }

        actionBarDelegate.initTitleBar(actionBarConfig);
    }

    protected boolean shouldUseStatusBar() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1784197634")) {
            return (Boolean) change.ipc$dispatch("-1784197634", new Object[]{this});
        }
        // When false, setupStatusBar skips applying the default colour and alpha.
        return true;
    }

    @Override
    public void setLeftClickListener(View.OnClickListener clickListener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1211402099")) {
            change.ipc$dispatch("-1211402099", new Object[]{this, clickListener});
            return;
        }

        getActionBar().setLeftClickListener(clickListener);
    }

    @Override
    public void setRightClickListener(View.OnClickListener clickListener) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1673861456")) {
            change.ipc$dispatch("-1673861456", new Object[]{this, clickListener});
            return;
        }

        getActionBar().setRightClickListener(clickListener);
    }

    @Override
    public void disableOpsItem(int id) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "27913057")) {
            change.ipc$dispatch("27913057", new Object[]{this, id});
            return;
        }
        getActionBar().disableOpsItem(id);
    }

    @Override
    public void enableOpsItem(int id) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "914262394")) {
            change.ipc$dispatch("914262394", new Object[]{this, id});
            return;
        }
        getActionBar().enableOpsItem(id);
    }

    @Override
    public void setActionBarStyle(ActionBarStyle style) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-61649498")) {
            change.ipc$dispatch("-61649498", new Object[]{this, style});
            return;
        }
        getActionBar().setActionBarStyle(style);
    }

    public void openPage(String page, Bundle data) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1594398096")) {
            change.ipc$dispatch("-1594398096", new Object[]{this, page, data});
            return;
        }
        // The page name is appended to AppInfo.schemeBase to form the URL; for example, page
        // "detail" becomes schemeBase + "detail", opened through the router on behalf of this
        // fragment.
        ActivityRouter.openUrlInFragment(this, AppInfo.schemeBase + page, data);
    }

    public void openPageForResult(String page, Bundle data, int requestCode) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-536874493")) {
            change.ipc$dispatch("-536874493", new Object[]{this, page, data, requestCode});
            return;
        }
        // Same URL building as openPage, with the request code passed on to the router.
        ActivityRouter.openUrlInFragmentForResult(this, AppInfo.schemeBase + page, data, requestCode);
    }

    /**
     * Does nothing by default; subclasses override it to act on granted permissions.
     */
    @Override
    public void onGranted(List<String> list, boolean b) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "195709556")) {
            change.ipc$dispatch("195709556", new Object[]{this, list, b});
        }
    }

    @Override
    public void onDenied(List<String> list, boolean b) {
        // Unlike the other methods, this one has no dispatcher check and always hands denied
        // permissions to PermissionHelper.handleDenied.
        PermissionHelper.handleDenied(this, list, b);
    }

    protected void requestPermission(String... permissions) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1909451186")) {
            change.ipc$dispatch("1909451186", new Object[]{this, permissions});
            return;
        }
        // This fragment is both the requester and the callback, so results return through
        // onGranted and onDenied.
        PermissionChecker2.with(this)
                .permissions(permissions)
                .request(this);
    }

    /**
     * Does nothing by default; subclasses override it to reload their data.
     */
    public void refreshData() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-891742801")) {
            change.ipc$dispatch("-891742801", new Object[]{this});
        }
    }

    protected boolean isPaddingDisabled() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1821509979")) {
            return (Boolean) change.ipc$dispatch("1821509979", new Object[]{this});
        }
        // When a subclass returns true, setupStatusBar adds neither the status bar padding nor
        // edge-to-edge insets.
        return false;
    }

    private void setupStatusBar(@Nullable ViewGroup container) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "613428878")) {
            change.ipc$dispatch("613428878", new Object[]{this, container});
            return;
        }

        // Edge-to-edge needs three things: the activity has it enabled, padding is not disabled,
        // and either the container is already edge-to-edge or the status bar is transparent and
        // the container is the activity's android.R.id.content. With a null container, only
        // EdgeToEdgeHelper.isEdgeToEdge(container) can make this true.
        final boolean isEdgeToEdge = EdgeToEdgeHelper.isEdgeToEdgeEnabled(getActivity()) && !isPaddingDisabled()
                && (EdgeToEdgeHelper.isEdgeToEdge(container)
                || (isStatusBarTransparent() && container != null && container == activity.findViewById(android.R.id.content)));

        // Either branch leaves statusBarTint non-null. From here on, colour and alpha calls reach
        // the tint instead of the activity.
        if (isStatusBarTransparent()) {
            // Fixed padding is used only when insets will not be handled by EdgeToEdgeHelper;
            // otherwise both would offset the content.
            if (!isPaddingDisabled() && !isEdgeToEdge) {
                // Reserve room for the status bar and keep its height in sync on every draw
                ViewGroup root = actionBarDelegate.getContentLayout();
                int statusHeight = ViewUtils2.getStatusBarHeight(this.getAppContext());
                root.setPadding(0, statusHeight, 0, 0);
                root.setClipToPadding(true);
                // The listener captures root and runs on every draw of the content layout, until
                // onDestroyView removes it.
                this.drawListener = () -> updateStatusBarOffset(root);
                root.getViewTreeObserver().addOnDrawListener(this.drawListener);
            }
            statusBarTint = new StatusBarTint(getActivity(), actionBarDelegate.getSlideView());
            // In the transparent case the tint is marked as an overlay; the non-transparent branch
            // leaves that unset.
            statusBarTint.setOverlay(true);
        } else {
            statusBarTint = new StatusBarTint(getActivity(), actionBarDelegate.getSlideView());
        }
        if (isEdgeToEdge) {
            ViewGroup root = actionBarDelegate.getContentLayout();
            // Clipping to padding keeps content out of the area the helper insets; the helper also
            // receives the tint.
            root.setClipToPadding(true);
            windowInsetsHelper = new EdgeToEdgeHelper(root, activity.getWindow(), statusBarTint);
        }
        if (shouldUseStatusBar()) {
            // Applies the defaults through the public setters, which now target the tint. The
            // default alpha is 0.0f unless a subclass overrides it.
            setStatusBarColor(getDefaultStatusBarColor());
            setStatusBarAlpha(getDefaultStatusBarAlpha());
        }
    }

    /**
     * 更新 status bar 高度
     */
    private void updateStatusBarOffset(ViewGroup view) {
        // Takes the top of the window's visible display frame as the status bar height and passes
        // it to the tint. A value of zero is ignored, so the tint keeps its previous height. The
        // padding set in setupStatusBar is not changed here.
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight > 0 && statusBarTint != null) {
            statusBarTint.setStatusBarHeight(statusBarHeight);
        }
    }

    /**
     * 设置顶部状态栏的透明度
     */
    public void setStatusBarAlpha(float alpha) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-992525068")) {
            change.ipc$dispatch("-992525068", new Object[]{this, alpha});
            return;
        }

        // Before setupStatusBar has run, the alpha goes to the activity instead.
        if (statusBarTint != null) {
            statusBarTint.setAlpha(alpha);
        } else {
            activity.setStatusBarAlpha(alpha);
        }
    }

    /**
     * 设置顶部状态栏的颜色
     */
    public void setStatusBarColor(int color) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1582056380")) {
            change.ipc$dispatch("1582056380", new Object[]{this, color});
            return;
        }

        // Before setupStatusBar has run, the colour goes to the activity instead.
        if (statusBarTint != null) {
            statusBarTint.setColor(color);
        } else {
            activity.setStatusBarColor(color);
        }
    }

    protected boolean isStatusBarTransparent() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1223637942")) {
            return (Boolean) change.ipc$dispatch("1223637942", new Object[]{this});
        }
        // Subclasses return true to get the padded or inset, overlay-tinted status bar handled in
        // setupStatusBar.
        return false;
    }

    protected boolean hasNotch() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1314382497")) {
            return (Boolean) change.ipc$dispatch("-1314382497", new Object[]{this});
        }
        return ViewUtils2.isActivityFinished(getActivity());
    }

    protected int getDefaultStatusBarColor() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "661956518")) {
            return (Integer) change.ipc$dispatch("661956518", new Object[]{this});
        }
        // Reads a resource, so the fragment must be attached; setupStatusBar calls this during
        // onCreateView.
        return getResources().getColor(ColorRes2.statusBar);
    }

    protected float getDefaultStatusBarAlpha() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1083662392")) {
            return (Float) change.ipc$dispatch("-1083662392", new Object[]{this});
        }
        return 0.0f;
    }

    protected boolean isActionBarOverlay() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1061533087")) {
            return (Boolean) change.ipc$dispatch("1061533087", new Object[]{this});
        }
        // Read in onCreateView, when the content is attached, and on every getActionBar call; true
        // makes all action-bar calls go to this fragment's own bar.
        return false;
    }
}
