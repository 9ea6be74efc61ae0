/*
 * Builds the button row for one list item's swipe menu. Each SwipeMenuItem becomes a clickable
 * vertical container that shows its icon and title, as wide as the item says and as tall as the
 * row. A click reports the menu and the button's index to a listener, but only while the attached
 * SwipeMenuLayout reports the menu open. Once a listener is set, setLayout has to be called before
 * the first click, because onClick reads that layout without a null check.
 */
package com.alibaba.mail.base.component.listview.swipemenulistview;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.swipemenu.SwipeMenu;
import app.swipemenu.SwipeMenuItem;
import app.swipemenu.SwipeMenuLayout;

/**
 * Item menu view
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    private SwipeMenu swipeMenu;
    private OnSwipeItemClickListener itemClickListener;
    /**
     * Row position of the list item this menu belongs to. The owner sets it; it is never derived
     * here.
     */
    private int position;

    private SwipeMenuLayout touchHandler;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        setMenu(menu);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SwipeMenu getSwipeMenu() {
        return swipeMenu;
    }

    public void setMenu(SwipeMenu menu) {
        this.swipeMenu = menu;
        List<SwipeMenuItem> items = swipeMenu.getItems();
        // Existing buttons are removed first, so calling setMenu again rebuilds the row rather
        // than appending to it.
        removeAllViews();
        // Ids run 0..n-1 in item order. onClick sends v.getId() as the item index, so this order
        // must match getItems.
        int id = 0;
        for (SwipeMenuItem item : items) {
            addMenuItem(item, id);
            id ++;
        }
    }

    private void addMenuItem(SwipeMenuItem item, int id) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setId(id);
        LayoutParams params = new LayoutParams(item.getWidth(),ViewGroup.LayoutParams.MATCH_PARENT);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(VERTICAL);
        parent.setLayoutParams(params);
        parent.setBackgroundDrawable(item.getBackground());
        // The listener sits on the container, so a tap on its icon or title reports the
        // container's id.
        parent.setOnClickListener(this);
			addView(parent);
        if (item.getIcon() != null) {
            parent.addView(createIconView(item));
        }
        
        // Null and empty titles are both skipped. An item with neither an icon nor a title still
        // yields an empty clickable button of its width.
        if (!TextUtils.isEmpty(item.getTitle())) {
            parent.addView(createTitleView(item));
        }
    }

    private ImageView createIconView(SwipeMenuItem item) {
        ImageView iv = new ImageView(getContext());
        
        iv.setImageDrawable(item.getIcon());
        return iv;
    }

    private TextView createTitleView(SwipeMenuItem item) {
        TextView tv = new TextView(getContext());
        tv.setText(item.getTitle());
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public void onClick(View v) {
    	
        // Short-circuit evaluation means touchHandler is read only when a listener is set. Clicks
        // while the layout does not report the menu open are dropped.
        if (itemClickListener != null && touchHandler.isOpen()) {
        	
            // The id is the index assigned in setMenu, so the second item's button reports 1.
            itemClickListener.onItemClick(this, swipeMenu, v.getId());
        }
    }

    public OnSwipeItemClickListener getOnSwipeItemClickListener() {
        return itemClickListener;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onSwipeItemClickListener) {
        this.itemClickListener = onSwipeItemClickListener;
    }

    public static interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }
    

	public void setLayout(SwipeMenuLayout swipeRow) {
		touchHandler = swipeRow;
		
	}
}
