package com.alibaba.alimei.view.popdown;

/**
 * One row of a title-bar drop-down: an optional icon, a title and the caller's data.
 */
public class DropDownItem {

    public final int icon;
    public final String title;
    public final Object data;

    private DropDownItem(int icon, String title, Object data) {
        this.icon = icon;
        this.title = title;
        this.data = data;
    }

    public static DropDownItem create(String title, Object data) {
        return new DropDownItem(0, title, data);
    }

    public static DropDownItem create(int icon, String title, Object data) {
        return new DropDownItem(icon, title, data);
    }
}
