/*
 * Base activity for the account screens that wraps every content view in a shared title-bar
 * layout. Each setContentView variant inflates alm_title_bar_activity_layout as the real root and
 * puts the subclass's view into its view_content container. When the root is a SlideView, the
 * variant also registers this activity so that a slide-dismiss calls onBackPressed. The title bar
 * is found by bindTitleBar, which must follow setContentView, and the setters need it bound first.
 * Back and next clicks both call onBackPressed unless a subclass overrides them.
 */
package com.alibaba.cloudmail.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.activity.ViewFinder;
import com.alibaba.cloudmail.activity.setup.settings.view.SetupTitleBar;

/**
 * 账户模块所有Activity的基类，提供slide view功能和setup title bar功能。
 *
 */
public class AccountTitleBarBaseActivity extends BaseUserTrackFragmentActivity implements
        SlideView.Callback, SetupTitleBar.OnTitleBarClickListener {

    private View rootView;
    private ViewGroup contentContainer;
    protected SetupTitleBar titleBar;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }
    
    /**
     * Runs on every setContentView call, so a second call builds a fresh root and title bar;
     * bindTitleBar must then run again to point titleBar at the new one.
     */
    private void setupRootLayout() {
    	rootView = getLayoutInflater().inflate(R.layout.alm_title_bar_activity_layout, null);
    	contentContainer = (ViewGroup) rootView.findViewById(R.id.view_content);
    	if (rootView instanceof SlideView) {
    		((SlideView) rootView).setCallback(this);
    	}
    }
    
    @Override
    public void setContentView(int layoutResID) {
    	setupRootLayout();
    	// Inflated without a parent, so layout_ attributes on the child layout's root element are
    	// not applied.
    	View child = getLayoutInflater().inflate(layoutResID, null);
    	contentContainer.addView(child);
    	super.setContentView(rootView);
    }
    
    @Override
    public void setContentView(View view) {
    	setupRootLayout();
    	contentContainer.addView(view);
    	super.setContentView(rootView);
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	setupRootLayout();
    	contentContainer.addView(view, params);
    	super.setContentView(rootView);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 必须要在setContentView之后才能使用
     */
    protected final void bindTitleBar() {
    	// Until this runs titleBar is null, and the title bar setters below would throw a
    	// NullPointerException.
    	titleBar = (SetupTitleBar) ViewFinder.findView(this, R.id.title_bar);
    }

    /**
     * 设置返回（左）、下一项（右）按钮，无按钮即设置为0。
     * 子类返回与下一步按钮点击事件请重写 {@link #onBackClick()} 与 {@link #onNextClick()}。
     * 必须要在setContentView以及{@link #bindTitleBar()}之后才能使用。
     *
     * @param backResId      返回按钮的资源id
     * @param nextResId      下一项按钮资源id
     * @param titleResId     标题资源id
     */
    public final void setTitleBarButtons(int backResId, int nextResId, int titleResId) {
        titleBar.setTitles(backResId, nextResId, titleResId, this);
    }

    /**
     * 设置返回（左）、下一项（右）按钮，null即不显示相应按钮（或保留原样）。
     * 子类返回与下一步按钮点击事件请重写 {@link #onBackClick()} 与 {@link #onNextClick()}。
     * 必须要在setContentView以及{@link #bindTitleBar()}之后才能使用。
     *
     * @param back        返回按钮文字
     * @param title       标题
     * @param next        下一项按钮文字
     */
    public final void setTitleBarTexts(String back, String title, String next) {
        SetupTitleBar titleBar = this.titleBar;
        titleBar.setBackText(back);
        titleBar.setTitleText(title);
        titleBar.setNextText(next);
        titleBar.setClickListener(this);
    }

    /**
     * @param visible 显示标题栏
     */
    public final void setTitleBarVisible(boolean visible) {
        // Only changes whether the next button is enabled, through setNextEnabled.
        titleBar.setNextEnabled(visible);
    }

    // ---- SetupTitleBar.OnTitleBarClickListener ----

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onNextClick() {
        onBackPressed();
    }

    // ---- SlideView.Callback ----

    @Override
    public final boolean canSlide(float deltaX, float deltaY) {
        // Always true whatever the deltas, so the SlideView may begin a slide for any movement.
        return true;
    }

    @Override
    public final void onSlideStart() {
    }

    @Override
    public void onViewDissmissed(View view) {
        // Only a dismissed SlideView, such as the root set up in setupRootLayout, counts as going
        // back.
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }
}
