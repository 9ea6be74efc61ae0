/*
 * Builds and manages an activity's window content for swipe-to-go-back: a root FrameLayout holds
 * an optional shadow view and a SlideView, and the caller's content goes into a wrapper
 * FrameLayout inside that SlideView, optionally overlaid by an action bar. createRootView must run
 * first, because attachContentView and both fullscreen setters use the SlideView it creates
 * without a null check. The title bar comes from initTitleBar or, lazily, from ensureTitleBar
 * during attachContentView. As the SlideView's callback, the class fades the shadow while the page
 * is dragged, passes slide decisions to the SwipeBackCallback, and on a completed slide either
 * finishes the activity or runs its back handling. The many title bar setters forward to the
 * ActionBarView and do nothing while no bar exists, while titleBarPadded lets showTitleBar and
 * hideTitleBar add or remove the bar's height from the content padding only when that state
 * actually changes.
 */
package app.swipe;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.mail.base.widget.SlideView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import ui.actionbar.ActionBarBuilder;
import ui.actionbar.ActionBarConfig;
import ui.actionbar.ActionBarController;
import ui.actionbar.ActionBarView;
import ui.actionbar.PrimaryActionBarConfig;
import app.util2.ViewUtils2;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.resource.ColorRes2;
import app.resource.DimenRes;
import app.anr.style.ActionBarStyle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Controller for swipe back view
 */
public class SwipeBackController implements ActionBarController, SlideView.SlideCallback {

    /**
     * Static hook read at the start of every method. When AndroidInstantRuntime.support accepts it
     * for the method's string key, ipc$dispatch receives this and the arguments, its result (if
     * any) is returned, and the method's own body is skipped.
     */
    private static transient IpChange $ipChange;

    /**
     * Lets the hosting screen steer swiping. With no callback, slides are always allowed,
     * fullSlide reports true, a finished slide finishes the activity, no shadow view is made and
     * content gets no bar padding.
     */
    public interface SwipeBackCallback {

        /**
         * Value handed back to the SlideView by this controller's fullSlide.
         */
        boolean fullSlide();

        /**
         * Consulted on each SlideView canSlide query. createRootView also calls it once with zero
         * velocity and zero offset to decide whether a shadow view is created.
         */
        boolean canSlide(float velocityX, float offsetX);

        /**
         * True makes a finished slide call finish with no transition animation; false routes it to
         * the activity's onBackPressed instead.
         */
        boolean isFinishActivity();

        /**
         * False means the bar must not cover content, so the content view gets top padding equal
         * to the bar height. True leaves the bar laid over the top of the content.
         */
        boolean canActionBarHide();

    }

    /**
     * Wrapper FrameLayout built by attachContentView around the caller's view and bar. It is null
     * before then, which makes both content background setters do nothing.
     */
    private ViewGroup contentLayout;
    /**
     * Set only by initTitleBar, directly or through ensureTitleBar. Every forwarding method checks
     * it for null before use.
     */
    private ActionBarView titleBar;
    /**
     * Created by createRootView. attachContentView, setFullscreenMode and setFullscreenLayout
     * dereference it directly, so they require createRootView to have run first.
     */
    private SlideView slideView;
    private SwipeBackCallback callback;
    /**
     * Supplies the context for every view built here, and is finished or sent back when a slide
     * completes.
     */
    private Activity activity;
    /**
     * Exists only if sliding was allowed when createRootView ran; its alpha follows slide
     * progress.
     */
    private View shadowView;
    /**
     * The caller's view from the latest attachContentView; its top padding is raised or lowered by
     * the bar height.
     */
    private View contentView;
    /**
     * Whether contentView's top padding currently includes the bar height. It starts true to match
     * the padding attachContentView adds; hideTitleBar clears it and showTitleBar sets it.
     */
    private boolean titleBarPadded = true;

    /**
     * Root built by createRootView, kept for getRootLayout.
     */
    private View rootLayout;

    /**
     * Only stores the activity and callback; no views exist until createRootView. The callback may
     * be null, and every use of it checks for that.
     */
    public SwipeBackController(Activity activity, SwipeBackCallback swipeCallback) {
        this.activity = activity;
        this.callback = swipeCallback;
    }

    /**
     * Builds a bar from a default PrimaryActionBarConfig only when none exists yet, so a bar set
     * up earlier through initTitleBar with its own config is kept.
     */
    private void ensureTitleBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "253663891")) {
            ipChange.ipc$dispatch("253663891", new Object[]{this});
            return;
        }
        if (titleBar == null) {
            PrimaryActionBarConfig config = new PrimaryActionBarConfig();
            initTitleBar(config);
        }
    }

    /**
     * Passes the value to the bar's setDividerColor; ignored while there is no bar.
     */
    public void setTitleBarAlpha(int alpha) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "209750477")) {
            ipChange.ipc$dispatch("209750477", new Object[]{this, Integer.valueOf(alpha)});
        } else if (titleBar != null) {
            titleBar.setDividerColor(alpha);
        }
    }

    /**
     * Calls View.setFitsSystemWindows(true) through reflection. A lookup, access or invocation
     * failure is printed and swallowed, and the view is left unchanged.
     */
    public void enableFitsSystemWindows(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "139317811")) {
            ipChange.ipc$dispatch("139317811", new Object[]{this, view});
            return;
        }
        try {
            Method method = View.class.getMethod("setFitsSystemWindows", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(view, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Forwards the int to the bar's setInputHint.
     */
    public void setTitleBarTextColor(int color) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-244838806")) {
            ipChange.ipc$dispatch("-244838806", new Object[]{this, Integer.valueOf(color)});
        } else if (titleBar != null) {
            titleBar.setInputHint(color);
        }
    }

    /**
     * Forwards the string to the bar's setInputHint.
     */
    public void setTitleBarSubtitle(String hint) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "383314243")) {
            ipChange.ipc$dispatch("383314243", new Object[]{this, hint});
        } else if (titleBar != null) {
            titleBar.setInputHint(hint);
        }
    }

    /**
     * Forwards the int to the bar's setInputText.
     */
    public void setTitleBarIcon(int resId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "225292816")) {
            ipChange.ipc$dispatch("225292816", new Object[]{this, Integer.valueOf(resId)});
        } else if (titleBar != null) {
            titleBar.setInputText(resId);
        }
    }

    /**
     * Forwards the string to the bar's setInputText.
     */
    public void setTitleBarText(String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1057375837")) {
            ipChange.ipc$dispatch("1057375837", new Object[]{this, text});
        } else if (titleBar != null) {
            titleBar.setInputText(text);
        }
    }

    /**
     * Forwards the string to the bar's setLeftText.
     */
    public void setTitleBarHint(String subtitle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2082926609")) {
            ipChange.ipc$dispatch("2082926609", new Object[]{this, subtitle});
        } else if (titleBar != null) {
            titleBar.setLeftText(subtitle);
        }
    }

    /**
     * Shows the bar. It then gives the content back its top padding, but only when the bar must
     * not overlay content and hideTitleBar had taken that padding away.
     */
    public void showTitleBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1007921022")) {
            ipChange.ipc$dispatch("-1007921022", new Object[]{this});
        } else if (titleBar != null) {
            titleBar.showBar();
            // All five checks must hold. Requiring titleBarPadded to be false keeps repeated
            // showTitleBar calls from stacking the bar height onto the padding again.
            if (this.callback != null && getTitleBarView() != null && !this.callback.canActionBarHide() && this.contentView != null && !this.titleBarPadded) {
                // Example: a top padding of 10 with a bar measured at 144 px becomes 154. The
                // height comes from the bar's latest measure pass, first done in
                // attachContentView.
                this.contentView.setPadding(this.contentView.getPaddingLeft(), this.contentView.getPaddingTop() + titleBar.getBar().getMeasuredHeight(), this.contentView.getPaddingRight(), this.contentView.getPaddingBottom());
                this.titleBarPadded = true;
            }
        }
    }

    /**
     * Forwards the flag to the bar's setSubtitleVisible.
     */
    public void setTitleBarShown(boolean visible) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "712919216")) {
            ipChange.ipc$dispatch("712919216", new Object[]{this, Boolean.valueOf(visible)});
        } else if (titleBar != null) {
            titleBar.setSubtitleVisible(visible);
        }
    }

    /**
     * Forwards the flag to the bar's setDividerVisible.
     */
    public void setTitleBarTransparent(boolean visible) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-333228606")) {
            ipChange.ipc$dispatch("-333228606", new Object[]{this, Boolean.valueOf(visible)});
        } else if (titleBar != null) {
            titleBar.setDividerVisible(visible);
        }
    }

    /**
     * True hides the status and navigation bars in sticky immersive mode with a stable layout.
     * False keeps the system bars visible but lays the content out under the status bar area. Each
     * call replaces every flag set earlier on the SlideView.
     */
    public void setFullscreenMode(boolean fullscreen) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1315426820")) {
            ipChange.ipc$dispatch("1315426820", new Object[]{this, Boolean.valueOf(fullscreen)});
        } else if (fullscreen) {
            this.slideView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            this.slideView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Forwards the flag to the bar's setLeftButtonVisible.
     */
    public void setTitleBarSticky(boolean visible) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1487236418")) {
            ipChange.ipc$dispatch("1487236418", new Object[]{this, Boolean.valueOf(visible)});
        } else if (titleBar != null) {
            titleBar.setLeftButtonVisible(visible);
        }
    }

    /**
     * True sets only LAYOUT_FULLSCREEN, so content extends under a visible status bar. False sets
     * only FULLSCREEN, which hides the status bar. Either way, flags set earlier, for example by
     * setFullscreenMode, are replaced.
     */
    public void setFullscreenLayout(boolean fullscreen) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-187634346")) {
            ipChange.ipc$dispatch("-187634346", new Object[]{this, Boolean.valueOf(fullscreen)});
        } else if (fullscreen) {
            this.slideView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            this.slideView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Passes both ints unchanged to the bar's setOpsItemTextSize.
     */
    public void setTitleBarPadding(int i, int i2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1756368262")) {
            ipChange.ipc$dispatch("1756368262", new Object[]{this, Integer.valueOf(i), Integer.valueOf(i2)});
        } else if (titleBar != null) {
            this.titleBar.setOpsItemTextSize(i, i2);
        }
    }

    /**
     * Hands the item and listener to the bar's setOpsItem at the given index.
     */
    public void insertOpsItem(int index, MenuItem2 menu, MenuItemClickListener<View> menuItemClickListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-870829546")) {
            ipChange.ipc$dispatch("-870829546", new Object[]{this, Integer.valueOf(index), menu, menuItemClickListener});
        } else if (this.titleBar != null) {
            this.titleBar.setOpsItem(index, menu, menuItemClickListener);
        }
    }

    /**
     * Passes both ints unchanged to the bar's setOpsItemColor.
     */
    public void setTitleBarMargin(int i, int i2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1002166497")) {
            ipChange.ipc$dispatch("1002166497", new Object[]{this, Integer.valueOf(i), Integer.valueOf(i2)});
        } else if (titleBar != null) {
            this.titleBar.setOpsItemColor(i, i2);
        }
    }

    /**
     * Passes the color and state list to the bar's setOpsItemTextColor.
     */
    public void setRightButtonTextColor(int color, ColorStateList stateList) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "898075616")) {
            ipChange.ipc$dispatch("898075616", new Object[]{this, Integer.valueOf(color), stateList});
        } else if (titleBar != null) {
            titleBar.setOpsItemTextColor(color, stateList);
        }
    }

    /**
     * Appends one item through the bar; ignored while there is no bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void addOpsItem(MenuItem2 opsMenuItem, MenuItemClickListener<View> menuClickListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1927053967")) {
            ipChange.ipc$dispatch("1927053967", new Object[]{this, opsMenuItem, menuClickListener});
        } else if (titleBar != null) {
            titleBar.addOpsItem(opsMenuItem, menuClickListener);
        }
    }

    /**
     * Appends the whole list through the bar with a shared listener.
     */
    @Override // ui.actionbar.ActionBarController
    public void addOpsItems(List<MenuItem2> list, MenuItemClickListener<View> menuClickListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1739440559")) {
            ipChange.ipc$dispatch("-1739440559", new Object[]{this, list, menuClickListener});
        } else if (titleBar != null) {
            titleBar.addOpsItems(list, menuClickListener);
        }
    }

    /**
     * Acts only when the slide source is a SlideView and the activity is neither finishing nor
     * destroyed, so a completion arriving after finish does nothing.
     */
    @Override // com.alibaba.mail.base.widget.SlideView.SlideCallback
    public void onSlideFinished(View view) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "220846542")) {
            ipChange.ipc$dispatch("220846542", new Object[]{this, view});
        } else if ((view instanceof SlideView) && this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            // Finishing is the default when there is no callback. overridePendingTransition(0, 0),
            // called right after finish, suppresses the activity's exit animation.
            if (this.callback == null || this.callback.isFinishActivity()) {
                this.activity.finish();
                this.activity.overridePendingTransition(0, 0);
                return;
            }
            // Leaves the outcome to the activity's own back handling rather than finishing it
            // directly.
            this.activity.onBackPressed();
        }
    }

    /**
     * Fades the shadow as the page moves: a ratio of 0.25 gives alpha 0.75, and 1.0 gives 0.
     * Nothing happens when no shadow view was created.
     */
    @Override // com.alibaba.mail.base.widget.SlideView.SlideCallback
    public void onSlideProgress(float progressRatio) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-98276469")) {
            ipChange.ipc$dispatch("-98276469", new Object[]{this, Float.valueOf(progressRatio)});
        } else if (this.shadowView != null) {
            this.shadowView.setAlpha(1.0f - progressRatio);
        }
    }

    /**
     * Returns true when there is no callback, so sliding is limited only when a callback is
     * supplied.
     */
    @Override // com.alibaba.mail.base.widget.SlideView.SlideCallback
    public boolean canSlide(float velocityX, float offsetX) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1965912661")) {
            return ((Boolean) ipChange.ipc$dispatch("-1965912661", new Object[]{this, Float.valueOf(velocityX), Float.valueOf(offsetX)})).booleanValue();
        } else if (this.callback != null) {
            return this.callback.canSlide(velocityX, offsetX);
        } else {
            return true;
        }
    }

    /**
     * Adds the watcher to the bar's input through addInputWatcher.
     */
    public void addSearchWatcher(TextWatcher textWatcher) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-212047702")) {
            ipChange.ipc$dispatch("-212047702", new Object[]{this, textWatcher});
        } else if (titleBar != null) {
            titleBar.addInputWatcher(textWatcher);
        }
    }

    /**
     * Disables the ops item at the index through the bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void disableOpsItem(int index) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1932753448")) {
            ipChange.ipc$dispatch("-1932753448", new Object[]{this, Integer.valueOf(index)});
        } else if (titleBar != null) {
            titleBar.disableOpsItem(index);
        }
    }

    /**
     * Wraps the caller's view in a new FrameLayout, optionally stacks the title bar over it, and
     * adds the wrapper to the SlideView filling it. createRootView must have run already.
     */
    public void attachContentView(View view, ViewGroup.LayoutParams layoutParams, boolean enableTitleBar) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-599310963")) {
            ipChange.ipc$dispatch("-599310963", new Object[]{this, view, layoutParams, Boolean.valueOf(enableTitleBar)});
            return;
        }
        // Given layout params travel with the view into the wrapper; null leaves the wrapper's
        // defaults in place.
        FrameLayout output = new FrameLayout(this.activity);
        if (layoutParams != null) {
            output.addView(view, layoutParams);
        } else {
            output.addView(view);
        }
        // The bar is added after the content, so it draws on top of it. Because a FrameLayout
        // overlaps its children instead of stacking them, the content is padded explicitly below.
        if (enableTitleBar) {
            ensureTitleBar();
            View bar = titleBar.getBar();
            ViewGroup.LayoutParams barParams = bar.getLayoutParams();
            // A bar without params is treated as match-parent width and wrap-content height.
            if (barParams == null) {
                barParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Width spec cases: a fixed width such as 600 px is measured EXACTLY at 600;
            // MATCH_PARENT is measured EXACTLY at the screen width, e.g. 1080 px; WRAP_CONTENT may
            // use at most the screen width. The height spec is UNSPECIFIED, so the bar reports its
            // natural height.
            int barWidthSpec = barParams.width >= 0 ? View.MeasureSpec.makeMeasureSpec(barParams.width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(this.activity.getResources().getDisplayMetrics().widthPixels, barParams.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
            bar.measure(barWidthSpec, View.MeasureSpec.makeMeasureSpec(barParams.height, View.MeasureSpec.UNSPECIFIED));
            // Measuring here, before any layout pass, yields a real height to fix into barParams
            // and to use as padding. showTitleBar and hideTitleBar later read the same measured
            // height.
            int barHeight = bar.getMeasuredHeight();
            barParams.height = barHeight;
            output.addView(bar, barParams);
            if (this.callback != null && !this.callback.canActionBarHide()) {
                // Padding is added only when a callback forbids hiding. Example: with a bar
                // measured at 144 px, a top padding of 0 becomes 144.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + barHeight, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
        this.contentView = view;
        // Makes the wrapper take touches the content leaves unhandled, instead of passing them to
        // views behind it.
        output.setClickable(true);
        // -1 is MATCH_PARENT in both directions.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        this.contentLayout = output;
        // Calling this again adds another wrapper to the SlideView, while contentLayout and
        // contentView refer only to the newest one.
        this.slideView.addView(output, layoutParams2);
    }

    /**
     * Re-enables the ops item at the index through the bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void enableOpsItem(int index) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "435373091")) {
            ipChange.ipc$dispatch("435373091", new Object[]{this, Integer.valueOf(index)});
        } else if (this.titleBar != null) {
            this.titleBar.enableOpsItem(index);
        }
    }

    /**
     * Forwards the flag to the bar's enableRightButton.
     */
    @Override // ui.actionbar.ActionBarController
    public void enableRightButton(boolean enable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1208603907")) {
            ipChange.ipc$dispatch("-1208603907", new Object[]{this, Boolean.valueOf(enable)});
        } else if (titleBar != null) {
            titleBar.enableRightButton(enable);
        }
    }

    /**
     * Returns true when there is no callback; otherwise returns the callback's answer.
     */
    @Override // com.alibaba.mail.base.widget.SlideView.SlideCallback
    public boolean fullSlide() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1605920028")) {
            return ((Boolean) ipChange.ipc$dispatch("-1605920028", new Object[]{this})).booleanValue();
        } else if (this.callback != null) {
            return this.callback.fullSlide();
        } else {
            return true;
        }
    }

    /**
     * Forwards the flag to the bar's setSubtitleEnabled.
     */
    public void setTitleBarClickable(boolean clickable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-447014742")) {
            ipChange.ipc$dispatch("-447014742", new Object[]{this, Boolean.valueOf(clickable)});
        } else if (titleBar != null) {
            titleBar.setSubtitleEnabled(clickable);
        }
    }

    /**
     * Forwards the flag to the bar's setLeftButtonEnabled.
     */
    public void setTitleBarNightMode(boolean show) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-212748792")) {
            ipChange.ipc$dispatch("-212748792", new Object[]{this, Boolean.valueOf(show)});
        } else if (titleBar != null) {
            titleBar.setLeftButtonEnabled(show);
        }
    }

    /**
     * Adds the shadow first, so it draws under the SlideView, then the SlideView, both filling the
     * root. The shadow's existence is decided once here; later answers from canSlide neither add
     * nor remove it.
     */
    public View createRootView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1380831760")) {
            return (View) ipChange.ipc$dispatch("1380831760", new Object[]{this});
        }
        FrameLayout rootView = new FrameLayout(this.activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        if (this.callback != null && this.callback.canSlide(0.0f, 0.0f)) {
            this.shadowView = new View(this.activity);
            this.shadowView.setBackgroundResource(ColorRes2.slideShadow);
            rootView.addView(this.shadowView, lp);
        }
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-1, -1);
        this.slideView = new SlideView(this.activity);
        // setCallback(this) sends slide queries, progress and completion back to this controller.
        // setCanSlide(true) enables sliding and leaves each gesture's decision to canSlide.
        this.slideView.setExitMode(1);
        this.slideView.setCanSlide(true);
        this.slideView.setCallback(this);
        rootView.addView(this.slideView, lp2);
        this.rootLayout = rootView;
        return rootView;
    }

    /**
     * Returns the bar's view, or null while no bar exists; showTitleBar and hideTitleBar rely on
     * this null check.
     */
    public View getTitleBarView() {
        IpChange ipChange = $ipChange;
        if (!AndroidInstantRuntime.support(ipChange, "-1174392066")) {
            return this.titleBar != null ? this.titleBar.getBar() : null;
        }
        return (View) ipChange.ipc$dispatch("-1174392066", new Object[]{this});
    }

    /**
     * Hides the bar and removes its height from the content padding only if that height was
     * counted. It then marks the padding as removed regardless, so a later showTitleBar can add
     * the height back once.
     */
    public void hideTitleBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-221963449")) {
            ipChange.ipc$dispatch("-221963449", new Object[]{this});
        } else if (this.titleBar != null) {
            this.titleBar.hideBar();
            if (this.callback != null && getTitleBarView() != null && !this.callback.canActionBarHide() && this.contentView != null && this.titleBarPadded) {
                // Example: a top padding of 154 with a 144 px bar drops back to 10.
                this.contentView.setPadding(this.contentView.getPaddingLeft(), this.contentView.getPaddingTop() - titleBar.getBar().getMeasuredHeight(), this.contentView.getPaddingRight(), this.contentView.getPaddingBottom());
            }
            this.titleBarPadded = false;
        }
    }

    /**
     * Removes the watcher from the bar's input through removeInputWatcher.
     */
    public void removeSearchWatcher(TextWatcher textWatcher) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-189065043")) {
            ipChange.ipc$dispatch("-189065043", new Object[]{this, textWatcher});
        } else if (titleBar != null) {
            titleBar.removeInputWatcher(textWatcher);
        }
    }

    /**
     * When forceAdjust is true and a bar exists, makes the bar taller by the status bar height and
     * pads its top by the same amount, so its contents sit below the status bar. False does
     * nothing.
     */
    public void adjustStatusBarPadding(boolean forceAdjust) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1527221893")) {
            ipChange.ipc$dispatch("-1527221893", new Object[]{this, Boolean.valueOf(forceAdjust)});
            return;
        }
        View titleBarView = getTitleBarView();
        if (titleBarView != null) {
            if (forceAdjust) {
                Context context = this.activity.getApplicationContext();
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int statusBarHeight = ViewUtils2.getStatusBarHeight(context);
                // Example: a 144 px action bar dimension and a 72 px status bar give a height of
                // 216 and add 72 to the existing top padding. A second call keeps the height at
                // 216 but adds another 72 of padding.
                int aBarHeight = context.getResources().getDimensionPixelSize(DimenRes.actionBarHeight) + statusBarHeight;
                ViewGroup.LayoutParams params = titleBarView.getLayoutParams();
                // A bar without params gets the screen width along with the new height.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(screenWidth, aBarHeight);
                } else {
                    params.height = aBarHeight;
                }
                titleBarView.setLayoutParams(params);
                titleBarView.setPadding(titleBarView.getPaddingLeft(), titleBarView.getPaddingTop() + statusBarHeight, titleBarView.getPaddingRight(), titleBarView.getPaddingBottom());
            }
        }
    }

    /**
     * Replaces any existing bar with one built from config but attaches it to no view.
     * attachContentView places only the bar that exists when it runs.
     */
    public void initTitleBar(ActionBarConfig config) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "928656079")) {
            ipChange.ipc$dispatch("928656079", new Object[]{this, config});
            return;
        }
        this.titleBar = ActionBarBuilder.create(this.activity, config);
    }

    /**
     * Passes the int to the bar's setBarColor.
     */
    public void setTitleBarStyleRes(int style) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1052157959")) {
            ipChange.ipc$dispatch("-1052157959", new Object[]{this, Integer.valueOf(style)});
        } else if (titleBar != null) {
            titleBar.setBarColor(style);
        }
    }

    /**
     * Applies the style object through the bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void setActionBarStyle(ActionBarStyle style) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "93303567")) {
            ipChange.ipc$dispatch("93303567", new Object[]{this, style});
        } else if (this.titleBar != null) {
            this.titleBar.setActionBarStyle(style);
        }
    }

    /**
     * Sets the left button from a resource id through the bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void setLeftButton(int leftResId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1513612836")) {
            ipChange.ipc$dispatch("-1513612836", new Object[]{this, Integer.valueOf(leftResId)});
        } else if (titleBar != null) {
            titleBar.setLeftButton(leftResId);
        }
    }

    /**
     * Installs the left click listener on the bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void setLeftClickListener(View.OnClickListener onClickListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1321201660")) {
            ipChange.ipc$dispatch("-1321201660", new Object[]{this, onClickListener});
        } else if (titleBar != null) {
            titleBar.setLeftClickListener(onClickListener);
        }
    }

    /**
     * Replaces the bar's ops items with the list, unlike addOpsItems, which appends.
     */
    @Override // ui.actionbar.ActionBarController
    public void setOpsItems(List<MenuItem2> list, MenuItemClickListener<View> menuClickListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1602525072")) {
            ipChange.ipc$dispatch("-1602525072", new Object[]{this, list, menuClickListener});
        } else if (titleBar != null) {
            titleBar.setOpsItems(list, menuClickListener);
        }
    }

    /**
     * Sets the right button from a resource id.
     */
    @Override // ui.actionbar.ActionBarController
    public void setRightButton(int resId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1414773799")) {
            ipChange.ipc$dispatch("1414773799", new Object[]{this, Integer.valueOf(resId)});
        } else if (this.titleBar != null) {
            this.titleBar.setRightButton(resId);
        }
    }

    /**
     * Installs the right click listener on the bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void setRightClickListener(View.OnClickListener onClickListener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-782680551")) {
            ipChange.ipc$dispatch("-782680551", new Object[]{this, onClickListener});
        } else if (titleBar != null) {
            titleBar.setRightClickListener(onClickListener);
        }
    }

    /**
     * Sets the title text through the bar.
     */
    @Override // ui.actionbar.ActionBarController
    public void setTitle(String title) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1415596740")) {
            ipChange.ipc$dispatch("-1415596740", new Object[]{this, title});
        } else if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Toggles the bar's ops view.
     */
    @Override // ui.actionbar.ActionBarController
    public void showOpsView(boolean show) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-22852212")) {
            ipChange.ipc$dispatch("-22852212", new Object[]{this, Boolean.valueOf(show)});
        } else if (titleBar != null) {
            titleBar.showOpsView(show);
        }
    }

    /**
     * Toggles the bar's right button.
     */
    @Override // ui.actionbar.ActionBarController
    public void showRightButton(boolean show) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-48669949")) {
            ipChange.ipc$dispatch("-48669949", new Object[]{this, Boolean.valueOf(show)});
        } else if (titleBar != null) {
            titleBar.showRightButton(show);
        }
    }

    /**
     * Forwards the drawable to the bar's setBarBackground.
     */
    public void setTitleBarBackgroundImage(Drawable drawable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1503377605")) {
            ipChange.ipc$dispatch("1503377605", new Object[]{this, drawable});
        } else if (titleBar != null) {
            titleBar.setBarBackground(drawable);
        }
    }

    /**
     * Forwards the flag to the bar's setDividerShown.
     */
    public void setTitleBarBorder(boolean show) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-403528311")) {
            ipChange.ipc$dispatch("-403528311", new Object[]{this, Boolean.valueOf(show)});
        } else if (titleBar != null) {
            titleBar.setDividerShown(show);
        }
    }

    /**
     * Passes the int to the bar's setSubtitle(int) overload.
     */
    public void setTitleBarMaxLines(int max) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2118604332")) {
            ipChange.ipc$dispatch("-2118604332", new Object[]{this, Integer.valueOf(max)});
        } else if (titleBar != null) {
            titleBar.setSubtitle(max);
        }
    }

    /**
     * Passes the string to the bar's setSubtitle(String) overload.
     */
    public void setTitleBarCaption(String caption) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-388411623")) {
            ipChange.ipc$dispatch("-388411623", new Object[]{this, caption});
        } else if (titleBar != null) {
            titleBar.setSubtitle(caption);
        }
    }

    /**
     * Installs the listener through the bar's setActionClickListener.
     */
    public void setTitleBarClickListener(View.OnClickListener listener) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1241000180")) {
            ipChange.ipc$dispatch("-1241000180", new Object[]{this, listener});
        } else if (titleBar != null) {
            titleBar.setActionClickListener(listener);
        }
    }

    /**
     * Applies to the wrapper from attachContentView, not to the caller's view; it has no effect
     * before that wrapper exists.
     */
    public void setContentBackground(Drawable drawable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-892803850")) {
            ipChange.ipc$dispatch("-892803850", new Object[]{this, drawable});
            return;
        }
        View layout = this.contentLayout;
        if (layout != null) {
            layout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Same target and rule as setContentBackground, but with a solid color.
     */
    public void setContentBackgroundColor(int color) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1960765042")) {
            ipChange.ipc$dispatch("-1960765042", new Object[]{this, Integer.valueOf(color)});
            return;
        }
        View layout = this.contentLayout;
        if (layout != null) {
            layout.setBackgroundColor(color);
        }
    }

    /**
     * Sets the right button from text.
     */
    @Override // ui.actionbar.ActionBarController
    public void setRightButton(String rightBtn) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1020316966")) {
            ipChange.ipc$dispatch("1020316966", new Object[]{this, rightBtn});
        } else if (titleBar != null) {
            titleBar.setRightButton(rightBtn);
        }
    }

    /**
     * Sets the title from a resource id.
     */
    @Override // ui.actionbar.ActionBarController
    public void setTitle(int resId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "192941393")) {
            ipChange.ipc$dispatch("192941393", new Object[]{this, Integer.valueOf(resId)});
        } else if (titleBar != null) {
            titleBar.setTitle(resId);
        }
    }

    @Override // com.alibaba.mail.base.widget.SlideView.SlideCallback
    public void onSlideStart() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1090547404")) {
            ipChange.ipc$dispatch("1090547404", new Object[]{this});
        }
    }

    /**
     * Returns the bar itself, or null until initTitleBar or attachContentView with the bar enabled
     * has run.
     */
    public ActionBarView getTitleBar() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-71061362") ? (ActionBarView) ipChange.ipc$dispatch("-71061362", new Object[]{this}) : this.titleBar;
    }

    /**
     * Returns the wrapper from the latest attachContentView, or null before that call.
     */
    public ViewGroup getContentLayout() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1503711253")) {
            return (ViewGroup) ipChange.ipc$dispatch("1503711253", new Object[]{this});
        }
        return this.contentLayout;
    }

    /**
     * Returns the root from createRootView, or null before that call.
     */
    public View getRootLayout() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-646123769")) {
            return (View) ipChange.ipc$dispatch("-646123769", new Object[]{this});
        }
        return this.rootLayout;
    }

    /**
     * Returns the SlideView from createRootView, or null before that call.
     */
    public SlideView getSlideView() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "682110955")) {
            return (SlideView) ipChange.ipc$dispatch("682110955", new Object[]{this});
        }
        return this.slideView;
    }
}
