package com.aliyun.calendar;

import android.content.Context;
import android.provider.CalendarContract;

/**
 * What the mail screens ask of the calendar: a deleted mail takes its meeting events along (the
 * events that sync keyed by the mail's server id).
 */
public final class CalendarMailBridge {

    private CalendarMailBridge() {
    }

    /** Deletes the calendar events made from the mail (for a session, from its conversation). */
    public static void deleteMessageEvents(Context context, String serverId, boolean isSession) {
        if (context == null || serverId == null) {
            return;
        }
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events._SYNC_ID + "=?", new String[] {serverId});
    }
}
