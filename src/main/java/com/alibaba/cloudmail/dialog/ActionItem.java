package com.alibaba.cloudmail.dialog;

/**
 * One cell of an ActionDialog: its title, icon, the action id the click listener switches on and
 * the adapter's view type (1 = icon cell). An item with enabled false leaves the dialog open when
 * clicked; its listener closes it.
 */
public class ActionItem {
    public String title;
    public int iconRes;
    public int actionId;
    public int viewType = 1;
    public boolean enabled = true;

    public ActionItem(String title, int iconRes, int actionId) {
        this.title = title;
        this.iconRes = iconRes;
        this.actionId = actionId;
    }
}
