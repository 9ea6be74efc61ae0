/*
 * Stores each reminder as epoch milliseconds in a private preferences file under the mail's key,
 * so each mail has at most one reminder and setting it again overwrites it.
 */
package com.alibaba.cloudmail.messagelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * Keeps the reminder time of each mail (by account and server id) the user set from the mail
 * screens' reminder sheets and pickers.
 */
public final class ReminderManager {
    private static ReminderManager instance;
    private final SharedPreferences store;

    private ReminderManager(Context context) {
        // Uses the application context, so the single instance holds no activity.
        store = context.getApplicationContext().getSharedPreferences("mail_reminders", Context.MODE_PRIVATE);
    }

    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context);
        }
        return instance;
    }

    private static String key(MessageController.MessageInfo m) {
        // E.g. accountKey 3 and serverId 15 give "3/15".
        return m.accountKey + "/" + m.serverId;
    }

    public boolean hasReminder(MessageController.MessageInfo m) {
        return store.contains(key(m));
    }

    public void addReminder(MessageController.MessageInfo m, Time time) {
        // apply writes the file in the background; toMillis(true) ignores the time's
        // daylight-saving flag.
        store.edit().putLong(key(m), time.toMillis(true)).apply();
    }

    public void updateReminder(MessageController.MessageInfo m, Time time) {
        addReminder(m, time);
    }

    public void removeReminder(MessageController.MessageInfo m, Time time) {
        store.edit().remove(key(m)).apply();
    }
}
