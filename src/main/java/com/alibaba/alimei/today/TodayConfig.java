package com.alibaba.alimei.today;

import android.content.Context;
import android.content.SharedPreferences;

import app.account4.AlimeiSdkProxy;

/**
 * The Today sections' order, kept in the app's preferences: a section saved with 0 is hidden, the
 * others are shown sorted by their number. With nothing saved all four are shown in the order
 * mail, calendar, chats, Beebox mail.
 */
public class TodayConfig {

    private static final String PREFS = "alm_today_config";
    private static final String KEY_ORDER = "today_order_";
    private static final String KEY_DISMISSED = "today_dismissed_ids";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getOrder(TodayItem.ItemType type) {
        return prefs(AlimeiSdkProxy.getContext()).getInt(KEY_ORDER + type.name(), type.ordinal() + 1);
    }

    public static void saveOrder(Context context, int emailOrder, int calendarOrder, int imOrder, int beeboxEmailOrder) {
        prefs(context).edit()
                .putInt(KEY_ORDER + TodayItem.ItemType.Email.name(), emailOrder)
                .putInt(KEY_ORDER + TodayItem.ItemType.Calender.name(), calendarOrder)
                .putInt(KEY_ORDER + TodayItem.ItemType.Im.name(), imOrder)
                .putInt(KEY_ORDER + TodayItem.ItemType.BeeboxEmail.name(), beeboxEmailOrder)
                .apply();
    }

    /** Remembers a calendar row swiped away on the Today screen, so later loads leave it out. */
    public static void addDismissedId(Context context, String id) {
        java.util.Set<String> ids = new java.util.HashSet<>(getDismissedIds(context));
        ids.add(id);
        prefs(context).edit().putStringSet(KEY_DISMISSED, ids).apply();
    }

    public static java.util.Set<String> getDismissedIds(Context context) {
        return prefs(context).getStringSet(KEY_DISMISSED, java.util.Collections.<String>emptySet());
    }
}
