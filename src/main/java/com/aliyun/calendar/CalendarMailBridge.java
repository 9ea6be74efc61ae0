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

    /**
     * The zone the calendar shows times in: the device's, as the calendar keeps no home zone of its
     * own. The callback (run when a home zone changes) is not needed then.
     */
    public static String getTimeZoneId(Context context, Runnable callback) {
        return java.util.TimeZone.getDefault().getID();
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
