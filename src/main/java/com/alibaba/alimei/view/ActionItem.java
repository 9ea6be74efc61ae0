package com.alibaba.alimei.view;

/**
 * One entry of a grid of create actions: its icon, its title and the type that the grid's click
 * handler dispatches on.
 */
public class ActionItem {

    private final int iconResId;

    private final String title;

    private final int type;

    public ActionItem(int iconResId, String title, int type) {
        this.iconResId = iconResId;
        this.title = title;
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
