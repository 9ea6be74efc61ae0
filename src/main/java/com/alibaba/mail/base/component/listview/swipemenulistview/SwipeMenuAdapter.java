/*
 * Wraps a ListAdapter. Counts, items, ids, enabled states, view types and data observers go
 * straight to the wrapped adapter. getView puts each row inside a SwipeMenuLayout with a
 * SwipeMenuView built by createMenu, and menu item clicks come back through onItemClick to
 * onMenuItemClick. A row is reused only when its stored menu type matches getItemViewType();
 * otherwise a fresh content view, menu and layout are built.
 */
package com.alibaba.mail.base.component.listview.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import app.swipemenu.SwipeMenu;
import app.swipemenu.SwipeMenuLayout;

/**
 * Adapter that SwipeMenuListView puts in front of the caller's adapter: every row is the
 * caller's row wrapped in a SwipeMenuLayout with the menu createMenu fills. A recycled row keeps
 * its menu while the menu type (getItemViewType()) is the same, else the menu is built again.
 */
public abstract class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

    private final ListAdapter adapter;
    private final Context context;
    /**
     * This value is read only when a new SwipeMenuLayout is built, so a change affects rows
     * created afterwards, not recycled ones.
     */
    private int swipeMenuType;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /** The side the menu opens from (SwipeMenuLayout's swipe direction). */
    public void setSwipeMenuType(int swipeMenuType) {
        this.swipeMenuType = swipeMenuType;
    }

    public abstract void createMenu(SwipeMenu menu);

    public abstract void onMenuItemClick(SwipeMenuView swipeMenuView, SwipeMenu menu, int index);

    /** The menu type of the rows (the creator's). */
    public abstract int getItemViewType();

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        onMenuItemClick(view, menu, index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int menuType = getItemViewType();
        // The no-argument getItemViewType() is the subclass's menu type, not the wrapped adapter's
        // per-row type. For example, a recycled layout stored with type 1 is rebuilt if the menu
        // type is now 0.
        if (convertView instanceof SwipeMenuLayout && ((SwipeMenuLayout) convertView).getViewType() == menuType) {
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            layout.resetMenu();
            // The wrapped adapter gets the old content view as its convertView. If it returns a
            // different view, that view replaces the old one in the layout.
            View content = adapter.getView(position, layout.getContentView(), parent);
            if (content != layout.getContentView()) {
                layout.setContentView(content);
            }
            // The position is updated because a recycled layout last showed another position.
            layout.setPosition(position);
            return layout;
        }
        // The wrapped adapter gets no convertView here, since the only candidate would be a whole
        // SwipeMenuLayout, which is not one of its rows.
        View content = adapter.getView(position, null, parent);
        SwipeMenu menu = new SwipeMenu(context);
        createMenu(menu);
        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnSwipeItemClickListener(this);
        SwipeMenuLayout layout = new SwipeMenuLayout(content, menuView, null, null, swipeMenuType);
        layout.setViewType(menuType);
        // If createMenu left the menu empty, swiping is turned off for this row.
        layout.setSwipEnable(!menu.getItems().isEmpty());
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so its notifyDataSetChanged reaches the
        // list view directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // The list view recycles rows by the wrapped adapter's types, so convertView can be a
        // layout with a different menu type; getView checks for that case.
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
