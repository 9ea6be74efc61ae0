/*
 * Shows every row of a BaseAdapter as a child of a vertical LinearLayout and forwards row clicks
 * to a list-style item click listener. Rows are built once and are not recycled. setAdapter and
 * setOnItemClickListener can be called in either order, because each one rebinds click handlers on
 * the current children.
 */
package com.alibaba.cloudmail.activity.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {

  private BaseAdapter adapter;
  private AdapterView.OnItemClickListener itemClickListener;

  public LinearLayoutForListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setOrientation(LinearLayout.VERTICAL);
  }

  public final void setAdapter(BaseAdapter adapter) {
    this.adapter = adapter;
    this.removeAllViews();
    int count = adapter.getCount();
    for (int i = 0; i < count; i++) {
      // Each position gets a fresh view built with no convertView and no parent. A later
      // setAdapter call discards and rebuilds every row.
      View v = adapter.getView(i, null, null);
      v.setFocusable(true);
      v.setClickable(true);
      this.addView(v, i);
    }
    bindClickListeners();
  }

  public final void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
    bindClickListeners();
  }

  private void bindClickListeners() {
    if (this.adapter != null) {
      for (int i = 0; i < this.getChildCount(); i++) {
        View v = this.getChildAt(i);
        if (this.itemClickListener != null) {
          // The captured position and id are fixed here, so they stay tied to the row order built
          // by setAdapter.
          v.setOnClickListener(new ItemClickListener(v, i, this.adapter.getItemId(i)));
        }
      }
    }
  }

  final class ItemClickListener implements View.OnClickListener {
    long itemId;
    View itemView;
    int position;

    public ItemClickListener(View view, int pos, long id) {
      itemView = view;
      position = pos;
      itemId = id;
    }

    @Override
    public final void onClick(View v) {
      if (itemClickListener != null) {
        // The AdapterView argument is always null, so listeners must not use the parent parameter.
        itemClickListener.onItemClick(null, itemView, position, itemId);
      }
    }
  }
}
