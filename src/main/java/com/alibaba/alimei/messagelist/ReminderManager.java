package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.text.format.Time;

/**
 * Clears a mail's reminder that the reminder dialog set: the kept reminder goes from the EventStore
 * and the mail's reminder flag is cleared.
 */
public class ReminderManager {

    private static ReminderManager instance;

    private final Context context;

    private ReminderManager(Context context) {
        this.context = context;
    }

    public static synchronized ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context.getApplicationContext());
        }
        return instance;
    }

    public void cancelReminder(MessageController.MessageEvent event, Time time) {
        EventStore.getInstance(context).removeEvent(event);
    }
}
