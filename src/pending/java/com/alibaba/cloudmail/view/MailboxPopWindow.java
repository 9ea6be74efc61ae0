/*
 * Shows a full-screen popup below an anchor view whose list slides down into place and slides back
 * up before dismissing. The constructor routes the inflated root's back and outside-touch
 * callbacks to hide(), and a touch listener on the content view hides on a finger lift there.
 * show() opens the window, starts the slide-in and reports true to the OnRefreshState listener;
 * hide() only starts the slide-out, and the window is dismissed and false reported when that
 * animation ends. setAdapter must run before refreshAdapter, which only notifies the stored
 * adapter.
 */
package com.alibaba.cloudmail.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.util.AndroidVersion;

public final class MailboxPopWindow implements PopupRootView.OnBackListener, PopupRootView.OnOutsideTouchListener {
    private PopupRootView popupRoot;
    private PopupWindow popupWindow;
    private LinearLayout listBackground;
    private Animation showAnimation;
    private Animation hideAnimation;
    private ListView listView;
    private View anchorView;
    private int popupHeight;
    private View bottomView;
    private int actionBarButtonHeight;
    private View hideFolderView;
    private BaseAdapter adapter;
    private int folderGap;
    private OnRefreshState refreshListener;

    public MailboxPopWindow(Activity parentActivity, View anchor, OnRefreshState refreshState) {
        anchorView = anchor;
        LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root is the PopupRootView that becomes the
        // window content.
        popupRoot = (PopupRootView) inflater.inflate(R.layout.alm_mailbox_popwindow, null);
        popupRoot.setOnBackListener((PopupRootView.OnBackListener) this);
        popupRoot.setOnOutsideTouchListener((PopupRootView.OnOutsideTouchListener) this);
        listView = ((ListView) popupRoot.findViewById(R.id.alm_mailbox_Listview));
        listBackground = ((LinearLayout) popupRoot.findViewById(R.id.alm_list_bg));
        // MATCH_PARENT in both directions lets the root fill the window, so touches beside the
        // list still reach the root's listeners.
        popupWindow = new PopupWindow(popupRoot, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        hideFolderView = popupRoot.findViewById(R.id.alm_hide_folder);

        actionBarButtonHeight = parentActivity.getResources().getDimensionPixelSize(R.dimen.alm_actionbar_btn_height);
        folderGap = parentActivity.getResources().getDimensionPixelSize(R.dimen.alm_folder_gap);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = parentActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // Screen height minus the action bar button height, e.g. 1280 - 96 = 1184 pixels.
        popupHeight = dm.heightPixels - actionBarButtonHeight;
        refreshListener = refreshState;
        bottomView = popupRoot.findViewById(R.id.listview_bottom);


        if (AndroidVersion.getSdkVersion() > 9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Every event is consumed; a finger lift on the content view starts the slide-out.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view == listView || view == bottomView) {
                    return true;
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hide();
                }

                return true;
            }
        });

        // Slides from one full own height above (-1.0 of the list background's height) down to its
        // laid-out place in 200 ms; fillAfter keeps the end position.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        showAnimation.setDuration(200);
        showAnimation.setFillAfter(true);
        showAnimation.setInterpolator(new LinearInterpolator());


        // The reverse slide, ending one height above; its end listener performs the actual
        // dismissal.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);

        hideAnimation.setDuration(200);
        hideAnimation.setFillAfter(true);
        hideAnimation.setInterpolator(new LinearInterpolator());

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("MailboxPopWindow", "animation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("MailboxPopWindow", "animation end");
                // Dismissing only here lets the slide-out play to the end before the window
                // disappears.
                popupWindow.dismiss();
                if (refreshListener != null) {
                    refreshListener.onRefreshStateChanged(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("MailboxPopWindow", "animation repeat");
            }
        });

        // Style 0 turns off the PopupWindow's own enter and exit animation, leaving only the
        // slides; focusable lets the window receive key events, so back reaches PopupRootView.
        popupWindow.setAnimationStyle(0);
        popupWindow.setFocusable(true);
    }

    public final void setAdapter(BaseAdapter Adapter, AdapterView.OnItemClickListener onItemClickListener) {
        adapter = Adapter;
        listView.setAdapter(Adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Focus is set again before each showing so the window takes key events every time it opens.
     */
    public final void show() {
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchorView);
        listBackground.startAnimation(showAnimation);

        if (refreshListener != null) {
            refreshListener.onRefreshStateChanged(true);
        }
    }

    /**
     * Returns true when a slide-out was started, false when the window is absent or not showing;
     * the window stays visible until the animation ends.
     */
    public final boolean hide() {
        boolean res = false;

        if (null != popupWindow && popupWindow.isShowing()) {
            listBackground.startAnimation(hideAnimation);
            res = true;
        }

        return res;
    }

    @Override
    public final void onBack() {
        hide();
    }

    @Override
    public final void onOutsideTouch() {
        hide();
    }

    public interface OnRefreshState {
        public void onRefreshStateChanged(boolean isShown);
    }
}
