/*
 * Builds a full-screen menu of tappable rows that sits at the bottom of the parent's window. The
 * constructor inflates the root layout and wraps it in a PopupWindow. clearOperate and addOperate
 * fill the row container, and show attaches the dismiss listeners before displaying the window.
 * Row height is a static value shared by every instance; it is converted from 56 dp to pixels the
 * first time any instance is built. isShowing and hide report and end the shown state.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.R;

/**
 * 更多弹出菜单
 * 
 */
public class MorePopupWindowV2 {

    private Context mContext;
    private View mParent;
    private RelativeLayout mRootLayout;
    private LinearLayout mOperateLayout;
    private PopupWindow mPopupWindow;

    /**
     * Guards the one-time scaling of sItemHeight; being static, it holds for every instance in the
     * process.
     */
    private static boolean sInit = false;
    /**
     * Starts as 56 in dp and becomes pixels after the first init, e.g. 112 at density 2.0.
     */
    private static int sItemHeight = 56;

    public MorePopupWindowV2(Context context, View parent) {
        mContext = context;
        mParent = parent;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain operate_container and RelativeLayouts with ids cancel and
        // popview, which show and showCancel look up and cast.
        mRootLayout = (RelativeLayout) inflater.inflate(R.layout.alm_popview_v2, null);
        mOperateLayout = (LinearLayout) mRootLayout.findViewById(R.id.operate_container);

        mPopupWindow = new PopupWindow(mRootLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Runs last, so sItemHeight is already in pixels before any addOperate call.
        init(context);
    }

    private void init(Context context) {
        Context app = context.getApplicationContext();
        // Without this check, each new instance would multiply the height by density again.
        if (!sInit) {
            float density = app.getResources().getDisplayMetrics().density;
            sItemHeight = (int) (sItemHeight * density);
            sInit = true;
        }
    }

    /**
     * 清空所有的操作, 准备添加新的操作
     */
    public void clearOperate() {
        mOperateLayout.removeAllViews();
    }

    public void addOperate(String name, int iconId, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View item = inflater.inflate(R.layout.popup_more_item, null);
        ((TextView) item.findViewById(R.id.tv_name)).setText(name);
        ((ImageView) item.findViewById(R.id.icon)).setImageResource(iconId);
        item.setOnClickListener(listener);

        ViewGroup.LayoutParams params = item.getLayoutParams();
        // An item inflated with a null root has no layout params, so full-width params with the
        // scaled height are made here.
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sItemHeight);
        } else {
            params.height = sItemHeight;
        }

        mOperateLayout.addView(item, params);
    }

    /**
     * 显示或隐藏'取消'那一项
     * @param flag
     */
    public void showCancel(boolean flag) {
        mRootLayout.findViewById(R.id.cancel).setVisibility(flag ? View.VISIBLE : View.GONE);
    }
    
    /**
     * 是否显示'取消'图标
     * @param flag
     */
    public void showCancelIcon(boolean flag) {
    	View cancelView = mRootLayout.findViewById(R.id.cancel);
    	// Only false changes anything; true leaves the icon as it is and does not bring back one
    	// cleared earlier.
    	if(!flag) {
    		ImageView iconView = (ImageView)cancelView.findViewById(R.id.icon);
    		iconView.setImageResource(-1);
    	}
    }

    public void show() {
        RelativeLayout cancel = (RelativeLayout) mRootLayout.findViewById(R.id.cancel);
        RelativeLayout popview = (RelativeLayout) mRootLayout.findViewById(R.id.popview);
        // Tapping either the backdrop or the cancel row ends in hide.
        popview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }

        });

        // A background drawable lets the window react to outside touches and the back key, and
        // focusable lets it take key events.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.alpha_animation);
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Returns true only when a shown window was dismissed, so a second call just returns false.
     */
    public boolean hide() {
        boolean showing = isShowing();
        if (showing) {
            mPopupWindow.dismiss();
        }
        return showing;
    }
}
