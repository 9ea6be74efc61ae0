package com.alibaba.cloudmail.dialog;

/**
 * One cell of an ActionDialog: its title, icon, the action id the click listener switches on and
 * the adapter's view type (1 = icon cell). An item with enabled false leaves the dialog open when
 * clicked; its listener closes it. The middle version's reminder items also carry a subtitle (the
 * time the option stands for) and whether a list row shows the icon.
 */
public class ActionItem {
    public String title;
    public String subTitle;
    public int iconRes;
    public int actionId;
    public int viewType = 1;
    public boolean enabled = true;
    public boolean showIcon;

    public ActionItem(String title, int iconRes, int actionId) {
        this.title = title;
        this.iconRes = iconRes;
        this.actionId = actionId;
    }

    public ActionItem(String title, String subTitle, int iconRes, int actionId, boolean showIcon) {
        this(title, iconRes, actionId);
        this.subTitle = subTitle;
        this.showIcon = showIcon;
    }

    public int getId() {
        return actionId;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.enabled = autoDismiss;
    }
}
