/*
 * A vertical LinearLayout that shows a BaseAdapter's items as a fixed stack of child views,
 * without recycling or scrolling. setAdapter stores the adapter and rebuilds every child through
 * refreshViews, which then calls attachItemClickListeners. setOnItemClickListener also calls
 * attachItemClickListeners, so either order of the two setters ends with every child wired up.
 * Each child gets an inner ItemClickListener that records its view, position and id and forwards
 * clicks to the AdapterView.OnItemClickListener.
 */
package com.alibaba.alimei.activity.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 通过线性布局实现类似listview效果
 */
public class LinearLayoutForListView extends LinearLayout {
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public LinearLayoutForListView(Context context) {
        super(context);
        // Orientation is forced to vertical in both constructors, so the children stack top to
        // bottom.
        super.setOrientation(LinearLayout.VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 绑定布局
     * @param adapter BaseAdapter
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        refreshViews();
    }

    public BaseAdapter getAdpater() {
        return adapter;
    }

    /**
     * 重新生成子视图
     */
    public void refreshViews() {
        // Existing children are discarded and every item is inflated fresh, because no convertView
        // is reused.
        this.removeAllViews();
        int itemCount = adapter.getCount();

        for (int i = 0; i < itemCount; i++) {
            View view = adapter.getView(i, null, null);
            // 传null作为ViewGroup将没有LayoutParams。
            view.setFocusable(true);
            view.setClickable(true);
            addView(view, i);
        }
        // The new child views carry no click handlers, so the listeners must be attached again
        // after each rebuild.
        attachItemClickListeners();
    }

    /**
     * 设置单击事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // If no adapter or no children exist yet, nothing is attached now; refreshViews attaches
        // the listener later.
        attachItemClickListeners();
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    private void attachItemClickListeners() {
        if (adapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View currentView = getChildAt(i);
                if (onItemClickListener != null) {
                    // Position and id are captured now, so they stay fixed until the next
                    // refreshViews.
                    currentView.setOnClickListener(new ItemClickListener(currentView, i, adapter.getItemId(i)));
                }
            }
        }
    }

    /**
     * listview item click listener
     */
    class ItemClickListener implements View.OnClickListener {
        View itemView;
        int position;
        long itemId;

        public ItemClickListener(View view, int position, long id) {
            this.itemView = view;
            this.position = position;
            this.itemId = id;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The parent argument is always null, so listeners must use only the view,
                // position and id.
                onItemClickListener.onItemClick(null, itemView, position, itemId);
            }
        }
    }
}
