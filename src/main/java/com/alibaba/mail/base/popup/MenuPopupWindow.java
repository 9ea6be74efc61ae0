/*
 * Shows a modal dropdown menu anchored to a view, built on ListPopupWindow. setItems or
 * setItemList loads the adapter, sizes the popup to its widest measured row but no narrower than a
 * minimum dimension, then attaches the adapter, so items should be set before showing. show()
 * restyles the list view the popup creates and routes row clicks through onItemClick to the
 * registered listener.
 */
package com.alibaba.mail.base.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.resource.DimenRes;
import app.resource.DrawableRes;
import app.resource.LayoutIds;
import app.resource.StyleRes2;

import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

public class MenuPopupWindow extends ListPopupWindow {
    private MenuItemClickListener<MenuPopupWindow> itemClickListener;
    private Context context;
    protected MenuAdapter adapter;

    public MenuPopupWindow(@NonNull Context context) {
        this(context, null);
    }

    public MenuPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs and defStyleAttr are ignored: the super call always passes null attrs, the appcompat
     * listPopupWindowStyle attribute and the MenuPopup style resource. The popup is made modal so
     * it takes focus while shown.
     */
    public MenuPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, null, R.attr.listPopupWindowStyle, StyleRes2.MenuPopup);

        this.context = context;
        setModal(true);

        initAdapter();
    }

    private void initAdapter() {
        adapter = new MenuAdapter(context, LayoutIds.menu_item_with_icon);
    }

    /**
     * Only enabled items dismiss the popup, but the listener is called for disabled ones too, so
     * it must check isEnabled itself if they should do nothing.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        if (adapter.getItemAt(position).isEnabled()) {
            dismiss();
        }
        if (itemClickListener != null) {
            itemClickListener.onMenuItemClick(adapter.getItemAt(position), MenuPopupWindow.this);
        }
    }

    /**
     * Measures every row with unconstrained specs and returns the widest measured width, or 0 for
     * a null or empty adapter.
     */
    private int measureContentWidth(ListAdapter adapter) {
        int maxWidth = 0;
        View itemView = null;
        FrameLayout parent = null;
        if (adapter != null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int itemCount = adapter.getCount();
            int itemType = 0;
            for (int i = 0; i < itemCount; i++) {
                final int positionType = adapter.getItemViewType(i);
                // A view is reused as convertView only while consecutive rows share a view type; a
                // type change resets it to null so the adapter inflates a fresh view of the right
                // type.
                if (positionType != itemType) {
                    itemType = positionType;
                    itemView = null;
                }
                // One throwaway FrameLayout serves as parent for every row, giving getView a
                // parent to build layout params against.
                if (parent == null) {
                    parent = new FrameLayout(context);
                }
                itemView = adapter.getView(i, itemView, parent);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);

                int width = itemView.getMeasuredWidth();
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }
        return maxWidth;
    }

    /**
     * 设置菜单数据（没有做过重用之类的优化，使用时注意频繁重建）
     *
     */
    public void setItemList(List<MenuItem2> items) {
        adapter.setItems(items);
        // 设置宽度
        int contentWidth = measureContentWidth(adapter);
        int minContentWidth = context.getResources().getDimensionPixelSize(DimenRes.menu_min_width);
        if (minContentWidth > contentWidth) {
            setContentWidth(minContentWidth);
        } else {
            setContentWidth(contentWidth);
        }
        setAdapter(adapter);
    }

    /**
     * 设置菜单列表数据
     *
     */
    public void setItems(MenuItem2... items) {
        // A null or empty array leaves the current items unchanged.
        if (items != null && items.length > 0) {
            List<MenuItem2> itemList = new ArrayList<>(items.length);
            for (MenuItem2 item : items) {
                itemList.add(item);
            }
            setItemList(itemList);
        }
    }

    public void showAnchoredTo(View anchor) {
        setAnchorView(anchor);
        show();
    }

    @Override
    public void show() {
        // The background is reloaded and reapplied on every show.
        setBackgroundDrawable(context.getApplicationContext().getResources().getDrawable(DrawableRes.menu_bg));
        super.show();

        // The list view exists only after the first super.show(), so its styling and click
        // listener can only be applied here.
        if (getListView() != null) {
            // 禁掉滚动条
            getListView().setVerticalScrollBarEnabled(false);
            getListView().setFastScrollEnabled(false);
            getListView().setDivider(ContextCompat.getDrawable(context, DrawableRes.menu_divider));
            // The listener is attached here rather than in the constructor because each show may
            // hand back the list view the popup created.
            getListView().setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
            // measured again with its dividers, so that the popup's height holds every row
            super.show();
        }
    }

    /**
     * 注册列表项点击事件
     *
     */
    public void setOnMenuItemClickListener(MenuItemClickListener<MenuPopupWindow> l) {
        this.itemClickListener = l;
    }
}
