/*
 * Shows a MailAccountListView in a wrap-content popup that drops below an anchor view, shifted
 * sideways by a stored offset. The caller sets the offset and unread counts, then calls showAt.
 * Dismissing the popup calls the list's detach.
 */
package com.alibaba.alimei.lanucher.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.ui.library.biz.MailAccountListView;

import java.util.Map;

/**
 * The account list of the main screen's avatar button: a MailAccountListView (switch or add an
 * account, unread counts) in a popup shown below the anchor.
 */
public class AccountListPopupWindow extends PopupWindow {
    private final MailAccountListView accountListView;
    private int horizontalOffset;

    public AccountListPopupWindow(Activity activity) {
        super(activity);
        accountListView = new MailAccountListView(activity);
        setContentView(accountListView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Every dismiss, whatever its cause, calls the list's detach.
        setOnDismissListener(accountListView::detach);
    }

    public void updateUnreadCounts(Map<String, NewMailNumModel> unreadCounts) {
        // A null map leaves the counts already shown unchanged.
        if (unreadCounts != null) {
            accountListView.updateUnreadNum(unreadCounts);
        }
    }

    public void setHorizontalOffset(int offset) {
        horizontalOffset = offset;
    }

    /**
     * Shifts sideways by the offset last set (0 until setHorizontalOffset is called) and never
     * vertically.
     */
    public void showAt(View anchor) {
        showAsDropDown(anchor, horizontalOffset, 0);
    }
}
