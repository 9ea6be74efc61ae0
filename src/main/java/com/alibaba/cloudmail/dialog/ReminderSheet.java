package com.alibaba.cloudmail.dialog;

import android.content.Context;

/**
 * The quick reminder sheet: its items are the reminder options themselves, with the same time
 * panel, cancel and confirm as ActionMenu.
 */
public class ReminderSheet extends ActionMenu {
    public ReminderSheet(Context context) {
        super(context);
    }
}
