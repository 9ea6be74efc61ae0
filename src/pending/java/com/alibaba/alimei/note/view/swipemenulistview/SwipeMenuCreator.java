package com.alibaba.alimei.note.view.swipemenulistview;

/**
 * Creates the menu shown for a swiped list item in {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {

    public void createMenu(SwipeMenu menu);

    /**
     * SwipeMenuListView's adapter uses this count, and reports 1 when no creator is set.
     */
    public int getMenuCount();
   
}
