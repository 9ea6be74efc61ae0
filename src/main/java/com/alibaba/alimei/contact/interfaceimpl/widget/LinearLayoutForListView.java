/*
 * Shows every item of a BaseAdapter as a child of a vertical LinearLayout rather than in a
 * ListView. setAdapter and refreshViews rebuild all children from the adapter. Both of them, and
 * setOnItemClickListener, rebind click handlers, so the adapter and the listener can be set in
 * either order. Each child gets an ItemClickWrapper that passes taps to the listener with a null
 * AdapterView, the child's index and the adapter's item id.
 */
package com.alibaba.alimei.contact.interfaceimpl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        refreshViews();
    }
    
    public BaseAdapter getAdpater() {
    	return adapter;
    }

    /**
     * Requires a non-null adapter. getView is called with no convertView and no parent, so every
     * item view is built anew on each refresh and none is recycled.
     */
    public void refreshViews() {
        this.removeAllViews();

        int count = this.adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = this.adapter.getView(i, null, null);
            view.setFocusable(true);
            view.setClickable(true);

            this.addView(view,i);
        }

        bindItemClickListeners();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;

        bindItemClickListeners();
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return this.itemClickListener;
    }

    /**
     * Does nothing until an adapter is set. With no listener it leaves any click handlers already
     * on the children in place.
     */
    private void bindItemClickListeners() {
        if (this.adapter == null)
            return;

        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (this.itemClickListener != null)
                view.setOnClickListener(new ItemClickWrapper(view, i, this.adapter.getItemId(i)));
        }
    }

    class ItemClickWrapper implements View.OnClickListener {
        View itemView;
        int position;
        long itemId;

        public ItemClickWrapper(View itemView, int position, long itemId) {
            this.itemView = itemView;
            this.position = position;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View v) {
            // Reads the outer listener at click time, so setting it to null after binding makes a
            // tap do nothing.
            if (itemClickListener != null)
                itemClickListener.onItemClick((AdapterView<?>) null, this.itemView, this.position, this.itemId);
        }
    }
}
