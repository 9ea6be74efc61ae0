/*
 * Wraps a subclass's layout in a shared frame that holds a title bar and a swipe-to-close slide
 * view, then forwards many title-bar setters straight to that bar. Each setContentView overload
 * first inflates the frame, drops the caller's content into the frame's content container, and
 * installs the frame as the window content. Until one of those overloads runs, mTitleBar and the
 * other view fields are null, so the title-bar methods must only be called after it. Drop-down and
 * checkable pop-up menus are created lazily and reused. A progress dialog is kept in juhua between
 * show and hide, and onDestroy sets the flag that isDestroyed reports.
 */
package com.alibaba.alimei.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alimei.activity.setup.settings.view.SetupTitleBar;
import com.alibaba.alimei.view.popdown.CheckBoxPopDownWindow;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.alimei.leak.LeakCanaryHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.widget.SlideView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

/**
 * Registers itself as the title bar's click listener and the slide view's callback, so subclasses
 * change button and swipe behaviour by overriding onBackClick, onNextClick, onLeftNextClick and
 * the slide hooks.
 */
public class AlimeiActionBarBaseActivity extends BaseActivity
        implements SetupTitleBar.OnTitleBarClickListener, SlideView.SlideCallback {
    protected SetupTitleBar mTitleBar;
    /**
     * Set on the first show and reused on later shows; cleared to null on hide, so the next show
     * builds a new dialog with that call's message.
     */
    private Dialog juhua;
    /**
     * Container inside the frame that receives the subclass content view.
     */
    private ViewGroup mContentParent;
    private SlideView mSlideView;
    private DropDownPopWindow mDropDownWindow;
    private View mView;
    private View mBottomLine;
    public static final String EXTRA_TITLE_BACK = "AccountTitleBarBaseActivity.title_back";
    public static final String EXTRA_TITLE_INFO = "AccountTitleBarBaseActivity.title_info";
    public static final String EXTRA_TITLE_NEXT = "AccountTitleBarBaseActivity.title_next";
    private CheckBoxPopDownWindow mCheckBoxPopDownWindow;
    private ImageView mIvPointImageView;
    private TextView mTitleTx;
    private View mTitleView;
    /**
     * Set at the end of onDestroy; isDestroyed returns this flag instead of the platform's own
     * state.
     */
    protected boolean mDestroyed = false;
    private boolean gesturePasswordEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default opening transition with the slide_left_enter / no_slide pair;
        // onBackPressed uses the mirrored pair when leaving.
        this.overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed can throw IllegalStateException, for example when fragment state was
        // already saved; it is printed and the exit transition is then skipped.
        try {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.no_slide, R.anim.slide_left_exit);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called anew by each setContentView overload, so a second call builds a fresh frame and
     * replaces every cached view field. The frame is inflated without a parent, so its root layout
     * params are applied only when super.setContentView attaches it.
     */
    private void generateActivityView() {
        mView = getLayoutInflater().inflate(
                R.layout.alm_action_bar_activity_layout, null
        );

        mSlideView = (SlideView) mView.findViewById(R.id.slide_view);
        mContentParent = (ViewGroup) mView.findViewById(R.id.view_content);

        mTitleBar = (SetupTitleBar) ActivityUtils.findView(mView, R.id.title_bar);

        // Back, next and left-next taps on the bar come back to this activity's onBackClick,
        // onNextClick and onLeftNextClick.
        mTitleBar.setOnTitleClickListener(this);
        mBottomLine = mTitleBar.findViewById(R.id.top_bottom_line);

        // Swipe events are reported to canSlide, fullSlide and the onSlide methods below.
        mSlideView.setCallback(this);

        mTitleView = mView.findViewById(R.id.titleView);

        mIvPointImageView = (ImageView) mView
                .findViewById(R.id.iv_point);

        mTitleTx = (TextView) mView
                .findViewById(R.id.title_text);

        // The tap opens the checkable pop-up only once addCheckablePopDownActionBar has created
        // it; before that the tap does nothing.
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBoxPopDownWindow != null) {
                    mCheckBoxPopDownWindow.show();
                }
            }
        });
    }


    /**
     * The layout is inflated with no parent, so its root layout attributes are dropped and addView
     * gives it the container's default params; the View, LayoutParams overload keeps explicit
     * params.
     */
    @Override
    public void setContentView(int layoutResID) {
        generateActivityView();
        View view = this.getLayoutInflater().inflate(layoutResID, null);
        mContentParent.addView(view);
        // The frame, not the subclass layout, becomes the window content; subclass views are still
        // found through findViewById because they sit inside the frame.
        super.setContentView(mView);
    }

    @Override
    public void setContentView(View view) {
        generateActivityView();
        mContentParent.addView(view);
        super.setContentView(mView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        generateActivityView();
        mContentParent.addView(view, params);
        super.setContentView(mView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Every updateTitleBar overload passes this activity along to the bar as the listener.
     */
    public void updateTitleBar(int backRsc, int infoRsc, int nextRsc) {
        mTitleBar.setTitles(backRsc, infoRsc, nextRsc, this);
    }

    public void updateTitleBar(int infoRsc, String nextTxt, Drawable drawable) {
        mTitleBar.setTitlesWithDrawable(infoRsc, nextTxt, drawable, this);
    }

    // 设置title bar左右按钮按钮
    public void updateTitleBar(String backStr, String infoStr, int nextStr) {
        mTitleBar.setTitlesWithResource(backStr, infoStr, nextStr, this);
    }

    // 设置title bar左右按钮按钮
    public void updateTitleBar(String backStr, String infoStr, String nextStr) {
        mTitleBar.setTitlesText(backStr, infoStr, nextStr, this);
    }

    public void updateTitleBar(String backStr, String infoStr, String nextStr,
                               String leftNextStr) {
        mTitleBar.setTitlesWithNext(backStr, infoStr, nextStr, leftNextStr, this);
    }

    public void setTitleNextButtonEnabled(boolean enabled) {
        mTitleBar.setNextEnabled(enabled);
    }

    /**
     * Overloads the platform setTitle(CharSequence) rather than overriding it: a String argument
     * goes to the title bar, while a CharSequence or resource id goes to the platform method.
     */
    public void setTitle(String info) {
        mTitleBar.setTitleText(info);
    }

    public void showTitleBar() {
        this.mTitleBar.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the bar also gives up its space.
     */
    public void hideTitleBar() {
        this.mTitleBar.setVisibility(View.GONE);
    }

    public void setBackViewText(String text) {
        mTitleBar.setBackText(text);
    }

    public void setBackViewTextWithDrawable(String text) {
        mTitleBar.setBackTextNoHide(text);
    }


    public void setBackViewTextColor(int color) {
        mTitleBar.setBackViewColor(color);
    }

    public void setBackViewVisible(boolean isVisible) {
        mTitleBar.setBackViewVisible(isVisible);
    }

    /**
     * 设置顶部左右边的Drawable
     */
    public void setNextLeftDrawable(Drawable drawable) {
        mTitleBar.setNextDrawable(drawable);
    }

    public void setLeftNextLeftDrawable(Drawable drawable) {
        mTitleBar.setLeftNextDrawable(drawable);
    }

    public void setNextColor(int resId) {
        mTitleBar.setNextColor(resId);
    }

    public void setNextLeftAnimation(Animation animation) {
        mTitleBar.setNextAnimation(animation);
    }

    public ImageView addActionBar(int resid, View.OnClickListener listener) {
        return mTitleBar.addAction(resid, listener);
    }

    // 设置是否显示具体的button
    public void showActionBar(int resid, boolean isShow) {
        // Searches the whole title bar hierarchy by view id; an id with no matching view is
        // ignored.
        View action = mTitleBar.findViewById(resid);
        if (action != null) {
            action.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    // 清空右侧的所有按钮
    public void removeAllAction() {
        mTitleBar.clearActions();
    }

    /**
     * 切换下一步field
     */
    public void setActionBarNextDrawable(int resid) {
        mTitleBar.setNextDrawable(resid);
    }

    /**
     * 设置back按钮
     */
    public void setActionBarBackDrawable(int resid, boolean isShow) {
        mTitleBar.setBackIcon(resid, isShow);
    }

    /**
     * Sets the bar background; unless the caller keeps its own back icon, it also puts back the
     * standard back selector and shows it.
     */
    protected void updateLocationStyle(int background, boolean isCustomBack) {
        this.mTitleBar.setBackgroundResource(background);

        if (!isCustomBack) {
            setActionBarBackDrawable(R.drawable.new_action_bar_back_selector, true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * addCheckablePopDownActionBar also makes this indicator visible.
     */
    public void showHeaderTagView(boolean show) {
        mIvPointImageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public View getNextView() {
        return mTitleBar.getNextView();
    }

    /**
     * 增加右拉框icon
     */
    protected void initPopDownWindow(ArrayList<DropDownItem> items,
                                     DropDownPopWindow.DropDownPopWindowListener listener) {
        // The window is built once, anchored to the title bar and tied to the first listener;
        // later calls only replace its items, so a different listener passed later is not used.
        if (mDropDownWindow == null) {
            mDropDownWindow = new DropDownPopWindow(this, mTitleBar, listener);
        }
        mDropDownWindow.setItems(items);
    }

    protected void initPopDownWindow(ArrayList<DropDownItem> items,
                                     View popDownRootView,
                                     DropDownPopWindow.DropDownPopWindowListener listener) {
        // popDownRootView matters only on the first call; a null root picks the constructor
        // without a custom root.
        if (mDropDownWindow == null) {
            if (popDownRootView == null) {
                mDropDownWindow = new DropDownPopWindow(this, mTitleBar, listener);
            } else {
                mDropDownWindow = new DropDownPopWindow(this, mTitleBar,
                        popDownRootView, listener);
            }
        }
        mDropDownWindow.setItems(items);
    }

    // 增加右拉框
    protected void addPopDownActionBar(int resId, View popDownRootView,
                                       final ArrayList<DropDownItem> items,
                                       DropDownPopWindow.DropDownPopWindowListener listener) {
        // All pop-down actions share the single mDropDownWindow, so adding another one replaces
        // the items shown for the earlier action too.
        initPopDownWindow(items, popDownRootView, listener);
        mTitleBar.addAction(resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropDownWindow.show();
            }
        });
    }

    /**
     * 左侧窗口
     */
    protected ImageView addLeftPopDownActionBar(int resId,
                                                final ArrayList<DropDownItem> items,
                                                DropDownPopWindow.DropDownPopWindowListener listener) {
        // Puts the trigger on the left side of the bar and returns the image the bar created for
        // it.
        initPopDownWindow(items, null, listener);
        return mTitleBar.addLeftAction(resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropDownWindow.show();
            }
        });
    }

    // 增加右拉框
    protected ImageView addPopDownActionBar(int resId,
                                            final ArrayList<DropDownItem> items,
                                            DropDownPopWindow.DropDownPopWindowListener listener) {
        initPopDownWindow(items, null, listener);
        return mTitleBar.addAction(resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropDownWindow.show();
            }
        });
    }

    /**
     * 增加一个可选radio的可弹出
     */
    public void addCheckablePopDownActionBar(ArrayList<DropDownItem> items,
                                             DropDownPopWindow.DropDownPopWindowListener listener) {
        // Creates or refills the checkable window, calls updateSelection on it, then reveals
        // mIvPointImageView; the title-area listener from generateActivityView opens this window.
        initCheckablePopDownWindow(items, listener);
        mCheckBoxPopDownWindow.updateSelection();
        mIvPointImageView.setVisibility(View.VISIBLE);
    }

    private void initCheckablePopDownWindow(ArrayList<DropDownItem> items,
                                            DropDownPopWindow.DropDownPopWindowListener listener) {
        if (mCheckBoxPopDownWindow == null) {
            // Built once with the title bar and indicator image; later calls only replace the
            // items and keep the first listener.
            mCheckBoxPopDownWindow = new CheckBoxPopDownWindow(this, mTitleBar,
                    mIvPointImageView, listener);
        }
        mCheckBoxPopDownWindow.setItems(items);

    }


    // for slide view

    @Override
    public boolean canSlide(float x, float y) {
        // A swipe may start from any touch point; subclasses override this to block it in some
        // areas.
        return true;
    }

    @Override
    public boolean fullSlide() {
        return false;
    }

    @Override
    public void onSlideProgress(float percent) {
    }

    @Override
    public void onSlideStart() {
    }

    @Override
    public void onSlideFinished(View v) {
        // overridePendingTransition(0, 0) turns off the exit animation after a swipe, unlike
        // onBackPressed, which plays slide_left_exit.
        finish();
        overridePendingTransition(0, 0);
    }


    public void setSlideEdgeRegion(int flag) {
        mSlideView.setSlideEdgeRegion(flag);
    }

    /**
     * Setup screens turn the gesture lock off before onCreate; the flag stays with the screen (no
     * lock controller of the newest app reads it).
     */
    public void enableGesturePassword(boolean enable) {
        gesturePasswordEnabled = enable;
    }

    /**
     * The screen's page tag and the tag of the entry it leaves by; kept with the screen (no
     * analytics uploader of the app reads them).
     */
    public void setPageSpmCnt(String pageSpmCnt) {
        this.pageSpmCnt = pageSpmCnt;
    }

    public void setSpmUrl(String spmUrl) {
        this.spmUrl = spmUrl;
    }

    private String pageSpmCnt;
    private String spmUrl;

    /**
     * Same effect as setTitleNextButtonEnabled.
     */
    public void setNextEnabled(boolean isEnable) {
        mTitleBar.setNextEnabled(isEnable);
    }

    /**
     * Defaults are no message and a juhuaTime of 3000, both passed on to
     * ActivityUtils.showProgressDialog.
     */
    public void showPendingProgressbar(boolean isShow) {
        showPendingProgressbar(isShow, null);
    }

    public void showPendingProgressbar(boolean isShow, String msg) {
        showPendingProgressbar(isShow, msg, 3000);
    }

    /**
     * While juhua exists, a show request only re-shows it, so msg and juhuaTime from later calls
     * are not used until a hide clears it. Any exception thrown while showing or dismissing is
     * caught and dropped.
     */
    public void showPendingProgressbar(boolean isShow, String msg, int juhuaTime) {
        try {
            if (isShow) {
                if (juhua == null) {
                    juhua = ActivityUtils.showProgressDialog(this, msg, juhuaTime);
                } else {
                    juhua.show();
                }
            } else {
                if (juhua != null) {
                    juhua.dismiss();
                    juhua = null;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses an open drop-down so its popup does not outlive the activity window.
        if (mDropDownWindow != null) {
            mDropDownWindow.dismiss();
        }

        // Below Ice Cream Sandwich the destroyed activity is handed to LeakCanary's watcher when
        // one exists; on newer levels this class does not register it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            RefWatcher refWatcher = LeakCanaryHelper.getRefWatcher();
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }

        // Set after super.onDestroy, so code running inside the superclass teardown still sees
        // isDestroyed as false.
        mDestroyed = true;
    }

    /**
     * Returns at once; a background thread sleeps 200 ms and then asks the input method on the UI
     * thread to show the keyboard for edit. If the sleep is interrupted, no request is made.
     */
    public void showSoftInput(final View edit) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE
                                    );
                            inputManager.showSoftInput(edit, 0);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void closeSoftInput(View edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        // Needs a non-null edit that is attached, since its application window token identifies
        // the window; flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(edit.getApplicationWindowToken(), 0);
    }

    @Override
    public void onBackClick() {
        // The title bar's back button behaves like the system back key, including its transition
        // and its exception handling.
        onBackPressed();
    }

    /**
     * Empty hooks; subclasses override them to act on the next buttons.
     */
    @Override
    public void onNextClick() {
    }

    @Override
    public void onLeftNextClick() {
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }
}
