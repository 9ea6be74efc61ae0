package app.account.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Formatter;
import java.util.Locale;

/**
 * Date formatting for the calendar screens (TimeUtils). Times are shown in the device's zone.
 */
public final class CalendarFormatting {

    private CalendarFormatting() {
    }

    public static class UploadFilterBase {
        /**
         * prefsName is the calendar's preferences file; no zone of its own is kept there, so
         * nothing is read from it.
         */
        public UploadFilterBase(String prefsName) {
        }

        /** start..end with DateUtils flags, in the zone formatLabel gives. */
        public String formatRange(Context context, long start, long end, int flags) {
            Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
            return DateUtils.formatDateRange(context, formatter, start, end, flags,
                    formatLabel(context, null)).toString();
        }

        /** The id of the zone the calendar shows times in; the callback is not needed, the zone is read at once. */
        public String formatLabel(Context context, Runnable callback) {
            return Time.getCurrentTimezone();
        }
    }
}
