/*
 * Full-screen popup menu that lists MenuItem rows, each with a label and an icon, in a ListView
 * backed by MenuAdapter. The constructor inflates the layout, attaches the adapter and makes the
 * cancel view dismiss the window. Callers then supply rows through setItems, react to clicks
 * through setOnItemClickListener and open the window with show under an anchor. Each row's Action
 * is not read here, so the click listener decides what a row does.
 */
package com.alibaba.space.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import space.LayoutIds;
import space.ViewIds;

import adapter.BaseListAdapter;

import java.util.List;

import app.adapter.holder.ViewHolder;

public class MenuPopupWindow {
    private Context context;
    private PopupWindow popupWindow;

    /**
     * Kinds of command a menu row can stand for, carried in MenuItem for the click handler to act
     * on.
     */
    public static enum Action {
        Save,
        LocalFile,
        Picture,
        CreateDir,
    }

    private ListView listView;
    private MenuAdapter adapter;

    public static class MenuItem {
        public String text;
         public Action action;
         public int iconResId;
    }

    private static class MenuAdapter extends BaseListAdapter<MenuItem> {

        @Override
        protected void bindItem(ViewHolder viewHolder, MenuItem item) {
            viewHolder.setText(ViewIds.headText, item.text);
            viewHolder.setImageResource(ViewIds.localfile_iv, item.iconResId);
        }

        public MenuAdapter(Context context) {
            super(context, LayoutIds.u_layout_item_local_file_menu);
        }
    }

    public MenuPopupWindow(Context context) {
        this.context = context;
        View contentView = View.inflate(context, LayoutIds.u_layout_menu_pop_dialog, null);
        listView = (ListView) contentView.findViewById(ViewIds.content_lv);
        adapter = new MenuAdapter(context);
        listView.setAdapter(adapter);

        // Matches the parent in both directions, so the window covers the screen and the cancel
        // view in the layout serves as its close control, besides outside taps.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.getContentView().findViewById(ViewIds.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    /**
     * Does nothing when the window is not showing, so the cancel click and callers may call it at
     * any time.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
    /**
     * Outside touch, a background drawable and focus are set on every call before showing; a
     * PopupWindow needs a background to notice taps outside it and close, and focus lets it take
     * the back key.
     */
    public void show(View anchorView) {
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // From Android N on, the window is placed at an absolute screen position: x 0 and y equal
        // to the anchor's top on screen plus its height, so an anchor at y 200 that is 96 pixels
        // high gives y 296. Older versions use a plain drop-down under the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, location[1] + anchorView.getHeight());
        } else {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    public static MenuPopupWindow create(Context context) {
        return new MenuPopupWindow(context);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setItems(List<MenuItem> items) {
        adapter.setDataList(items);
    }

}
