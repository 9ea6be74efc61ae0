/*
 * Base activity that wraps every content view in a shared title-bar layout whose root may be a
 * SlideView. Each setContentView overload inflates that wrapper afresh, places the caller's view
 * in its view_content container and installs the wrapper as the real content. Subclasses must call
 * initTitleBar after setting content and before setTitleBarTexts, which uses titleBar. Back and
 * next clicks on the bar, and a slide dismissal, all lead to onBackPressed.
 */
package com.alibaba.alimei.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupTitleBar;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.cloudmail.R;

public class AccountTitleBarBaseActivity extends BaseUserTrackFragmentActivity implements
        SetupTitleBar.OnTitleBarClickListener, SlideView.Callback {

    /**
     * Container inside the wrapper that receives the subclass's view; replaced on every
     * setContentView call.
     */
    private ViewGroup contentContainer;

    private View rootView;

    protected SetupTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflated with a null parent, so layout params declared on the XML root are not applied; only
     * a SlideView root gets this activity as its callback.
     */
    private void inflateBaseLayout() {
        rootView = getLayoutInflater().inflate(R.layout.alm_title_bar_activity_layout, null);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.view_content);
        if (rootView instanceof SlideView) {
            ((SlideView) rootView).setCallback(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        inflateBaseLayout();
        View childContentView = getLayoutInflater().inflate(layoutResID, null);
        contentContainer.addView(childContentView);
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(View view) {
        inflateBaseLayout();
        contentContainer.addView(view);
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        inflateBaseLayout();
        contentContainer.addView(view, params);
        super.setContentView(rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
    }

    protected void initTitleBar() {
        // Finds the bar in the wrapper installed by setContentView, so calling it before content
        // is set leaves titleBar null.
        titleBar = (SetupTitleBar) ActivityUtils.findView(this, R.id.title_bar);
    }

    public void setTitleBarTexts(String title, String leftText, String rightText) {
        titleBar.setTitlesText(title, leftText, rightText, this);
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onNextClick() {
        onBackPressed();
    }

    @Override
    public void onLeftNextClick() {

    }

    @Override
    public void onDragBegin() {

    }

    @Override
    public boolean canSlide(float x, float y) {
        // Sliding is allowed from any touch point.
        return true;
    }


    @Override
    public void onViewDissmissed(View view) {
        // If onBackPressed throws, finish still closes the activity after the slide dismissed it;
        // a view that is not a SlideView is ignored.
        try {
            if (view instanceof SlideView) {
                onBackPressed();
            }
        } catch (Exception ex) {
            finish();
        }
    }
}
