/*
 * A menu entry made of an action code, a display title and a sticky flag, all fixed at
 * construction. The two-argument constructor sets sticky to true. The dialog shows only the title
 * and returns the whole item to its click listener, which can branch on getAction against the
 * codes 1 to 7 below.
 */
package com.alibaba.openim.demo.imkit.chat.menu;

public class MenuDialogItem {

    public final static int ACTION_TOP = 1;
    public final static int ACTION_DELETE = 2;
    public final static int ACTION_COPY = 3;
    public final static int ACTION_RETRY = 4;
    public final static int ACTION_REVERT = 5;
    public final static int ACTION_SAVE = 6;
    public final static int ACTION_MORE = 7;

    private int action;
    private String title;
    private boolean sticky;

    public MenuDialogItem(int action, String title) {
        this(action, title, true);
    }

    public MenuDialogItem(int action, String title, boolean sticky) {
        this.action = action;
        this.title = title;
        this.sticky = sticky;
    }

    public int getAction() {
        return this.action;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isSticky() {
        return this.sticky;
    }

}
