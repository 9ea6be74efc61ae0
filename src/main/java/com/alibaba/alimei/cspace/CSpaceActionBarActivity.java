/*
 * Base activity that wraps every screen's content in a shared layout with a CSpaceActionBar and a
 * SlideView, and acts as the bar's click listener and the slide view's callback. Each
 * setContentView overload first builds that wrapper through initActionBar. It then puts the
 * caller's content into the wrapper's container and installs the wrapper as the real content view.
 * The back button maps to onBackPressed. The other callbacks do nothing, and canSlide returns
 * false, so subclasses override what they need. It also offers helpers to show the soft keyboard
 * after a short delay and to hide it.
 */
package com.alibaba.alimei.cspace;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.alimei.activity.ActivityUtils;
import com.alibaba.alimei.ui.res.R;
import com.alibaba.cloudmail.activity.SlideView;

public class CSpaceActionBarActivity extends FragmentActivity implements CSpaceActionBar.OnTitleBarClickListener, SlideView.Callback {
    protected CSpaceActionBar actionBar;
    private View rootView;
    private ViewGroup contentContainer;
    private View titleView;
    private View topBottomLine;
    private SlideView slideView;
    private TextView titleText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates a new wrapper on every call, so each setContentView call replaces the earlier bar,
     * container and slide view. The divider is looked up inside the action bar, so it must be a
     * descendant of it, and it is hidden by default.
     */
    private void initActionBar() {
        int layout = R.layout.cspace_actionbar_layout;
        rootView = getLayoutInflater().inflate(layout, null);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.view_content);
        actionBar = (CSpaceActionBar) ActivityUtils.findView(rootView, R.id.title_bar);
        actionBar.setOnTitleClickListener(this);
        slideView = (SlideView) rootView.findViewById(R.id.slide_view);
        slideView.setCallback(this);
        topBottomLine = actionBar.findViewById(R.id.top_bottom_line);
        topBottomLine.setVisibility(View.GONE);
        titleView = rootView.findViewById(R.id.titleView);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
    }

    /**
     * The content is added to the container before the wrapper is installed, and the fields set by
     * initActionBar can be used as soon as this returns.
     */
    public void setContentView(int layoutResID) {
        initActionBar();
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        contentContainer.addView(contentView);
        super.setContentView(rootView);
    }

    public void setContentView(View view) {
        initActionBar();
        contentContainer.addView(view);
        super.setContentView(rootView);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initActionBar();
        contentContainer.addView(view, params);
        super.setContentView(rootView);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes this activity as the listener, so clicks reach onBackClicked, onNextClicked and
     * onLeftNextClicked below.
     */
    public void setActionBarTexts(String back, String title, String next) {
        actionBar.setTitleBar(back, title, next, this);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A background thread waits 200 ms and then asks the input manager, on the UI thread, to show
     * the keyboard for the view. If the wait is interrupted, the stack trace is printed and the
     * keyboard is not shown.
     */
    public void showSoftInput(final View view) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    CSpaceActionBarActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(view, 0);
                        }

                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    /**
     * Hides the keyboard using the token of the window that the given view belongs to.
     */
    public void closeSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onNextClicked() {

    }

    @Override
    public void onLeftNextClicked() {

    }

    @Override
    public boolean canSlide(float x, float y) {

        return false;
    }

    @Override
    public void onSlideStart() {

    }

    @Override
    public void onViewDissmissed(View view) {

    }

}
