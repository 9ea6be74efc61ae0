/*
 * Extends the common list with multi-selection through a SelectableAdapter. A long press switches
 * the adapter into selection mode, after which taps toggle rows instead of reaching the caller's
 * click listener. The view installs itself as the ListView's item click and long-click listener,
 * stores the caller's listeners in fields and calls them when the current mode allows. Selection
 * events and mode changes are forwarded to a SelectListener, which also serves as the base class's
 * refresh and load-more listener.
 */
package com.alibaba.mail.base.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import selection.SelectableAdapter;

/**
 * 添加了可批量选择特性的CommonListView
 */
public class CommonSelectListView extends CommonListView implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, SelectableAdapter.SelectionListener {

    protected SelectableAdapter adapter;
    /**
     * When false, long presses return false without entering selection mode.
     */
    protected boolean selectable = true;
    protected AdapterView.OnItemLongClickListener itemLongClickListener;
    protected AdapterView.OnItemClickListener itemClickListener;

    protected SelectListener selectListener;

    public CommonSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonSelectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bindListeners();
    }

    private void bindListeners() {
        // super is used because this class's overrides only store the listener; these calls put
        // the view itself on the ListView.
        super.setOnItemLongClickListener(this);
        super.setOnItemClickListener(this);
    }

    @Deprecated
    @Override
    public void setCommonListener(CommonListListener listener) {
        // 此方法在本类中不可用，请使用setSelectListener代替
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Only this overload records the adapter, and both item handlers do nothing while it is null.
     */
    public void setAdapter(SelectableAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
        // Goes through super because this class's own setCommonListener ignores its argument.
        super.setCommonListener(selectListener);
    }

    private void notifySelectModeChanged(boolean selectMode) {
        if (selectListener != null) {
            selectListener.onSelectModeChanged(selectMode);
        }
    }

    /**
     * Adapter callbacks are renamed for the SelectListener: a reached limit becomes
     * onSelectionChanged, and a count change becomes onItemSelected.
     */
    @Override
    public void onLimitReached(int limit, int position) {
        if (selectListener != null) {
            selectListener.onSelectionChanged(limit, position);
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (selectListener != null) {
            selectListener.onItemSelected(count);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        if (adapter.isSelectionMode()) {
            // Do the check/uncheck in selection mode
            int _position;
            // Adapter positions exclude header views. Example: with one header, tapping list
            // position 3 toggles adapter position 2.
            _position = position - getHeaderViewsCount();
            adapter.togglePosition(_position);
            adapter.notifyDataSetChanged();
        } else {
            // Just trigger the click listener in normal mode
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selectable || adapter == null) {
            return false;
        }

        // Only the first long press switches mode and notifies; later ones just redraw the rows.
        if (!adapter.isSelectionMode()) {
            adapter.setSelectionMode(true);
            notifySelectModeChanged(true);
        }

        adapter.notifyDataSetChanged();
        // Returns true when no caller listener is set, consuming the long press so no item click
        // follows it.
        return itemLongClickListener == null || itemLongClickListener.onItemLongClick(parent, view, position, id);
    }

    public interface SelectListener extends CommonListView.CommonListListener {
        void onItemSelected(int selectedCount);

        void onSelectionChanged(int selectionLimit, int position);

        void onSelectModeChanged(boolean on);
    }
}
