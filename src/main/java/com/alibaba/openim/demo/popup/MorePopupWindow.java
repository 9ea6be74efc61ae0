/*
 * Builds a full-screen popup that shows a column of tappable text rows and a cancel button at the
 * bottom of a parent view. The constructor inflates the layout and wraps it in a PopupWindow. Each
 * addOperate call appends a row, with a divider before every row after the first. show sets the
 * click handlers that close the popup and then displays it. hide and isShowing check or close the
 * window afterwards.
 */
package com.alibaba.openim.demo.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.R;

public class MorePopupWindow {
    private Context mContext;
    private RelativeLayout mRootLayout;
    private LinearLayout mOperateLayout;
    private View mParent;
    private PopupWindow mPopupWindow;
    /**
     * Number of rows added so far; its only use is deciding whether a divider goes before the new
     * row.
     */
    private int operateCount;
    /**
     * Optional cancel handler; when it is null, show makes the cancel button simply hide the
     * popup.
     */
    private OnClickListener mCancelClickListener;

    public MorePopupWindow(Context context, View parent) {
        mContext = context;
        mParent = parent;
        mRootLayout = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alm_contact_popview, null);
        mOperateLayout = (LinearLayout) mRootLayout.findViewById(R.id.operate_container);
        // MATCH_PARENT in both directions lets the window cover the whole area, so the tap handler
        // that show puts on the popview container can close it.
        mPopupWindow = new PopupWindow(mRootLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void addOperate(String text, OnClickListener listener) {
        operateCount++;
        // With n rows there are n-1 dividers; the first call sees a count of 1 and adds none, and
        // the second sees 2 and adds one.
        if (operateCount > 1) {
            // 添加分隔线
            View view = new View(mContext);
            LayoutParams lineLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (1 * IM.getContext().getResources().getDisplayMetrics().density));
            view.setLayoutParams(lineLayoutParams);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.alm_contact_line));
            mOperateLayout.addView(view);
        }
        TextView textView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * IM.getContext().getResources().getDisplayMetrics().density));
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(mContext.getResources().getColorStateList(R.color.alm_color_text_btn_selector));
        textView.setTextSize(16f);
        // The listener is attached as given, so a tap on a row does not close the popup unless the
        // listener calls hide itself.
        textView.setOnClickListener(listener);
        mOperateLayout.addView(textView);
    }

    public void show() {
        TextView cancelView = (TextView) mRootLayout.findViewById(R.id.cancel);
        RelativeLayout popviewRoot = (RelativeLayout) mRootLayout.findViewById(R.id.popview);
        // A tap on the popview container, outside the rows, closes the popup.
        popviewRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // The listener must be set before show to take effect. A custom listener replaces the
        // default, so it has to call hide itself if the popup should close.
        if (mCancelClickListener != null) {
            cancelView.setOnClickListener(mCancelClickListener);
        } else {
            cancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        mPopupWindow.setAnimationStyle(R.style.alpha_animation);
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        mCancelClickListener = listener;
    }

    public boolean isShowing() {
        boolean isShow = false;
        if (mPopupWindow != null) {
            isShow = mPopupWindow.isShowing();
        }
        return isShow;
    }

    /**
     * Returns true only when a visible window was actually dismissed, and false if it was already
     * hidden.
     */
    public boolean hide() {
        boolean hideSucceed = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            hideSucceed = true;
        }
        return hideSucceed;
    }
}
