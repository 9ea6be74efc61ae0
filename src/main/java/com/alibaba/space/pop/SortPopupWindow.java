/*
 * Popup that lists sort choices, each a label with an Action of time or name, sized to its
 * content. The constructor inflates the layout and attaches SortAdapter to its ListView. Callers
 * fill rows with setItems, react to picks with setOnItemClickListener, and open the window under
 * an anchor with show. Picking a row does not close the window here; calling dismiss is left to
 * the caller.
 */
package com.alibaba.space.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import space.LayoutIds;
import space.ViewIds;

import adapter.BaseListAdapter;

import app.adapter.holder.ViewHolder;

import java.util.List;

public class SortPopupWindow {


    public static enum Action {
        Time,
        Name,
    }

    public static class SortItem {
        public String text;
        public Action action;
    }

    private static class SortAdapter extends BaseListAdapter<SortItem> {

        @Override
        protected void bindItem(ViewHolder viewHolder, SortItem item) {
            viewHolder.setText(ViewIds.headText, item.text);
        }

        public SortAdapter(Context context) {
            super(context, LayoutIds.u_layout_item_select_sort);
        }
    }

    private Context context;
    private PopupWindow popupWindow;

    private ListView listView;
    private SortAdapter adapter;

    public SortPopupWindow(Context context) {
        this.context = context;
        View contentView = View.inflate(context, LayoutIds.u_layout_sort_pop_window, null);
        listView = (ListView) contentView.findViewById(ViewIds.content_lv);
        adapter = new SortAdapter(context);
        listView.setAdapter(adapter);

        // Wraps content in both directions, so the window is only as large as its list, unlike the
        // full-screen menu popup.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Same outside-touch, background and focus setup as the menu popup, then a plain drop-down
     * under the anchor with no offset on every Android version.
     */
    public void show(View anchorView) {
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchorView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setItems(List<SortItem> items) {
        adapter.setDataList(items);
    }

}
