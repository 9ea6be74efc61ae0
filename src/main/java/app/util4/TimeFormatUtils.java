/*
 * Turns millisecond timestamps into text in the device's default time zone and locale.
 * formatTimestampFull builds a fixed numeric date-time string by hand from Calendar fields.
 * formatDateTimeLocal passes the app context from ArtifactRegistry to Android's DateUtils for a
 * localized month-and-year text.
 */
package app.util4;

import android.text.format.DateUtils;

import app.context2.ArtifactRegistry;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Calendar;

public class TimeFormatUtils {
    private static transient IpChange $ipChange;

    // Formats as "yyyy-MM-dd HH:mm:ss:" followed by the unpadded milliseconds.
    public static String formatTimestampFull(long timestamp) {
        IpChange $ipChange = TimeFormatUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "748715584")) {
            return (String) $ipChange.ipc$dispatch("748715584", new Object[]{timestamp});
        }
        // Calendar.getInstance uses the default time zone, so the same timestamp can format
        // differently on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR));
        builder.append("-");
        // Calendar.MONTH is zero-based, hence the +1: January is 0 and becomes "01" after padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        // Month, day, hour, minute and second each get a leading "0" below 10, so each is two
        // digits; the year is not padded.
        if (month < 10) {
            builder.append("0");
        }
        builder.append(month);
        builder.append("-");
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            builder.append("0");
        }
        builder.append(day);
        builder.append(" ");
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour);
        builder.append(":");
        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute);
        builder.append(":");
        int second = calendar.get(Calendar.SECOND);
        if (second < 10) {
            builder.append("0");
        }
        // Example for the millisecond field: 5 ms ends the string in ":5", and 500 ms ends it in
        // ":500".
        return builder.append(second).append(":").append(calendar.get(Calendar.MILLISECOND)).toString();
    }

    public static String formatDateTimeLocal(long timestamp) {
        IpChange $ipChange = TimeFormatUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1905556148")) {
            return (String) $ipChange.ipc$dispatch("1905556148", new Object[]{timestamp});
        }
        try {
            // The flags show the year and date but drop the day of the month and abbreviate names.
            // The result is an abbreviated month plus the year, in the locale's order. Any
            // exception returns "".
            return DateUtils.formatDateTime(ArtifactRegistry.getContext(), timestamp, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_ALL);
        } catch (Exception e) {
            return "";
        }
    }
}
