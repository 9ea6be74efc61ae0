/*
 * Builds a bottom pop-up menu. The constructor makes one white vertical column, and addItem
 * appends a tappable row to that column. show wraps the column in a full-width PopupWindow placed
 * at the bottom of the anchor's window, and dismiss closes the pop-up that the latest show opened.
 */
package com.alibaba.cloudmail.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A pop-up list of actions shown at the bottom of the screen: addItem adds a row with its click
 * action, show opens it, dismiss closes it.
 */
public class ActionMenu {
    private final Activity activity;
    private final View anchor;
    private final LinearLayout content;
    private PopupWindow popup;

    public ActionMenu(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
    }

    public void addItem(String title, View.OnClickListener listener) {
        TextView row = new TextView(activity);
        // This is 16 density-independent pixels converted to screen pixels, used on all four sides
        // of the row: at density 2 it is 32.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setText(title);
        row.setOnClickListener(listener);
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        // The pop-up is focusable, so it takes focus. With a background drawable set and outside
        // touches allowed, a touch outside the pop-up closes it.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // The pop-up is null until show has run, so calling dismiss before show does nothing.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
