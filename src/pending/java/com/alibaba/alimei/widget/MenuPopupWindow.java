/*
 * Shows a fixed-width list of text items as a popup whose top-left corner sits at the bottom-right
 * corner of an anchor view. The factory builds the list view, its adapter and the PopupWindow
 * once, and every later call reuses them. setPopList hands new items to the adapter, and
 * setOnItemClickListener wires clicks on the list. show and dismiss control the window, and each
 * row displays an item's desc.
 */
package com.alibaba.alimei.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.alimei.base.a.c;
import com.alibaba.alimei.l.a.a;

import java.util.List;

/**
 * Popup menu list shown below and to the right of the view it is anchored to.
 */
public class MenuPopupWindow {

    private Context mContext;
    private PopupWindow mPopWindow;
    private ListView mListView;
    private PopAdapter mPopAdapter;

    public static MenuPopupWindow newInstance(Context context) {
        return new MenuPopupWindow(context);
    }

    private MenuPopupWindow(Context context) {
        mContext = context;
        mListView = (ListView) View.inflate(context, a.h.alm_menu_popup, null);
        mListView.setSelector(a.d.float_transparent);
        mPopAdapter = new PopAdapter(context);
        mListView.setAdapter(mPopAdapter);

        // Width comes from a dimension resource in pixels; height wraps the list.
        mPopWindow = new PopupWindow(mListView, context.getApplicationContext()
                .getResources().getDimensionPixelSize(a.e.alm_popup_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPopList(List<PopItem> list) {
        mPopAdapter.replaceAll(list);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listItemClickListener) {
        mListView.setOnItemClickListener(listItemClickListener);
    }

    /**
     * @param anchor 要包裹该pop的view
     */
    public void show(View anchor) {
        mPopWindow.setOutsideTouchable(true);
        // The background is set before showing so that outside touches can dismiss the focusable
        // window.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setFocusable(true);

        // Example: an anchor on screen at (100, 200) measuring 50 by 40 puts the popup's top-left
        // corner at (150, 240); the anchor must already be measured.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        mPopWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT,
                location[0] + anchor.getMeasuredWidth(), location[1] + anchor.getMeasuredHeight());
    }

    public void dismiss() {
        // Does nothing when the window is not showing.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    public static enum Action {
        Save
    }

    /**
     * Plain holder of one row's text and its action value.
     */
    public static class PopItem {
        public String desc;
        public Action action;
    }

    private static class PopAdapter extends c<PopItem> {

        public PopAdapter(Context context) {
            super(context, a.h.alm_menu_popup_item);
        }

        @Override
        protected void convert(com.alibaba.alimei.base.a.a.a holder, PopItem entity) {
            holder.a(a.g.desc_view, entity.desc);
        }

    }
}
