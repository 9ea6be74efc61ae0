/*
 * Formats times, single dates and date ranges with Android DateUtils. Flags are chosen from the
 * device clock setting, or from whether a range ends in another year or month.
 */
package app.util3;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;

class TimeOfDayFormatter {
    TimeOfDayFormatter() {
    }

    /**
     * A 24-hour device setting sends the call to formatTime12Hour, which passes FORMAT_24HOUR.
     * Otherwise DateFormatter2.formatShortDate handles it and passes FORMAT_12HOUR.
     */
    public static String formatTime(Context context, long j) {
        if (DateFormat.is24HourFormat(context)) {
            return formatTime12Hour(context, j);
        }
        return DateFormatter2.formatShortDate(context, j);
    }

    /**
     * Falls back to the numeric DateFormatter2.formatTimestamp text when DateUtils throws.
     */
    private static String formatTime12Hour(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
        } catch (Exception unused) {
            return DateFormatter2.formatTimestamp(j);
        }
    }

    /**
     * Any null argument gives an empty string. When the years differ, both ends are printed with
     * the year; within one year the year is dropped, and the month test below decides how the ends
     * are joined. Unlike formatDate, this method does not catch exceptions from DateUtils.
     */
    public static String formatDateRange(Context context, Calendar calendar, Calendar calendar2) {
        if (context == null || calendar == null || calendar2 == null) {
            return "";
        }
        long timeInMillis = calendar.getTimeInMillis();
        long timeInMillis2 = calendar2.getTimeInMillis();
        if (calendar.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            return DateUtils.formatDateTime(context, timeInMillis, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) + " - " + DateUtils.formatDateTime(context, timeInMillis2, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
        String formatDateTime = DateUtils.formatDateTime(context, timeInMillis, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        String formatDateTime2 = DateUtils.formatDateTime(context, timeInMillis2, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // The month-only text of each end, used as the piece to find and replace in the full
        // dates.
        String formatDateTime3 = DateUtils.formatDateTime(context, timeInMillis, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL);
        String formatDateTime4 = DateUtils.formatDateTime(context, timeInMillis2, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL);
        StringBuilder sb = new StringBuilder();
        // The years are already equal here, so comparing months is enough. Within one month, the
        // start gets a space after the text made with the NO_MONTH_DAY flags. The end drops that
        // same text, and the two are joined by a bare hyphen.
        if (calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
            sb.append(formatDateTime.replace(formatDateTime3, formatDateTime3 + " "));
            sb.append("-");
            sb.append(formatDateTime2.replace(formatDateTime4, ""));
        } else {
            sb.append(formatDateTime);
            sb.append(" - ");
            sb.append(formatDateTime2);
        }
        return sb.toString();
    }

    /**
     * Month and day without the year, abbreviated; any exception gives an empty string.
     */
    public static String formatDate(Context context, long j) {
        try {
            return DateUtils.formatDateTime(context, j, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        } catch (Exception unused) {
            return "";
        }
    }
}
