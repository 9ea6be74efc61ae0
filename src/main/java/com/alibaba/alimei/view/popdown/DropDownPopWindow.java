/*
 * Builds one PopupWindow around a ListView whose adapter reads the shared mItems list directly.
 * setItems refills that list and notifies the adapter, show opens the window under the anchor, and
 * a row click goes through the overridable onRowClick, which closes the window before calling the
 * listener. Subclasses change the row layout through rowLayout and the click handling through
 * onRowClick, and may use the fields directly.
 */
package com.alibaba.alimei.view.popdown;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that drops down below a title bar; a click on a row closes it and hands the row's data
 * to the listener.
 */
public class DropDownPopWindow {

    public interface DropDownPopWindowListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, Object data);
    }

    protected final Activity mActivity;
    protected final View mAnchor;
    protected final PopupWindow mWindow;
    protected final ListView mListView;
    protected final DropDownPopWindowListener mListener;
    /**
     * Shared with the adapter, so it is changed only in place and followed by a notify, as
     * setItems does.
     */
    protected final List<DropDownItem> mItems = new ArrayList<DropDownItem>();

    public DropDownPopWindow(Activity activity, View anchor, DropDownPopWindowListener listener) {
        this(activity, anchor, null, listener);
    }

    /**
     * rootView, when given, is the window's content; its list is the ListView with id
     * android.R.id.list inside it (or rootView itself).
     */
    public DropDownPopWindow(Activity activity, View anchor, View rootView,
                             DropDownPopWindowListener listener) {
        mActivity = activity;
        mAnchor = anchor;
        mListener = listener;
        View content = rootView;
        ListView list;
        // A root view that is not itself a ListView must contain one with id android.R.id.list, or
        // setting the adapter below fails.
        if (rootView == null) {
            list = new ListView(activity);
            content = list;
        } else if (rootView instanceof ListView) {
            list = (ListView) rootView;
        } else {
            list = (ListView) rootView.findViewById(android.R.id.list);
        }
        mListView = list;
        // rowLayout is called here from the constructor, before any subclass fields are set, so an
        // override must not depend on them.
        mListView.setAdapter(createAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(parent, view, position, id);
            }
        });
        content.setBackgroundColor(0xFFFFFFFF);
        // Focusable, as wide as the screen allows and only as tall as its rows.
        mWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with setOutsideTouchable, a background (even a transparent one) lets a touch
        // outside close the window.
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mWindow.setOutsideTouchable(true);
    }

    protected int rowLayout() {
        return android.R.layout.simple_list_item_1;
    }

    private ArrayAdapter<DropDownItem> createAdapter() {
        // The row layout must hold a TextView with id android.R.id.text1; the title is set
        // explicitly because the base adapter would show the item's toString.
        return new ArrayAdapter<DropDownItem>(mActivity, rowLayout(), android.R.id.text1, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = (TextView) row.findViewById(android.R.id.text1);
                DropDownItem item = getItem(position);
                text.setText(item.title);
                // An icon of 0 clears the left drawable, so a recycled row from an item with an
                // icon shows text alone.
                text.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                return row;
            }
        };
    }

    protected void onRowClick(AdapterView<?> parent, View view, int position, long id) {
        // The window is already closed when the listener runs, so a show() call from the listener
        // reopens it instead of being skipped.
        dismiss();
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id, mItems.get(position).data);
        }
    }

    @SuppressWarnings("unchecked")
    public void setItems(ArrayList<DropDownItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        ((ArrayAdapter<DropDownItem>) mListView.getAdapter()).notifyDataSetChanged();
    }

    public void show() {
        // A finishing activity can no longer host the window, and a call while it is open is
        // ignored.
        if (!mActivity.isFinishing() && !mWindow.isShowing()) {
            mWindow.showAsDropDown(mAnchor);
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        // Does nothing when already closed, so onRowClick and outside callers can both call it.
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }
}
