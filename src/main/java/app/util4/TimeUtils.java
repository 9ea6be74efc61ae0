/*
 * Formats epoch milliseconds as text and parses text back to milliseconds with SimpleDateFormat,
 * building a new formatter on each call. parseDefaultTime and formatDefaultTime share one pattern
 * with a numeric zone offset, so formatted text parses back to the same second. Parse failures are
 * logged through ArtifactRegistry and reported as 0.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.context2.ArtifactRegistry;

public class TimeUtils {
    private static transient IpChange $ipChange;


    /**
     * 格式化时间
     */
    public static String formatIso8601(long millis) {
        if (AndroidInstantRuntime.support($ipChange, "-254806255")) {
            return (String) $ipChange.ipc$dispatch("-254806255", new Object[]{Long.valueOf(millis)});
        }
        Date date = new Date(millis);
        // X prints a zero offset as Z, so 0 formats as 1970-01-01T00:00:00Z.
        String pattern = "yyyy-MM-dd'T'HH:mm:ssX";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * 解析时间
     *
     * @return 对应的时间戳ms
     */
    public static long parseTime(String dateString, String formatter) {
        if (AndroidInstantRuntime.support($ipChange, "-1228767789")) {
            return ((Long) $ipChange.ipc$dispatch("-1228767789", new Object[]{dateString, formatter})).longValue();
        }
        if (dateString == null) {
            return 0L;
        }

        // null, empty and blank input return 0 without parsing, the same value a parse failure
        // gives.
        dateString = dateString.trim();
        if (dateString.length() == 0) {
            return 0L;
        }

        // Without a zone field in formatter, the text is read in the default time zone; an invalid
        // pattern throws IllegalArgumentException, which is not caught here.
        SimpleDateFormat format = new SimpleDateFormat(formatter);
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            ArtifactRegistry.getLogger().log("TimeUtils", "", e);
            return 0L;
        }

        return date.getTime();
    }

    /**
     * 时间戳格式化
     * SimpleDateFormat 是 java.text 包中的一个类，用于以区域设置敏感的方式格式化和分析日期。SimpleDateFormat 允许进行格式化（日期 -> 文本）、解析（文本 -> 日期）和规范化。
     */
    public static String formatTime(long millisecond, String pattern) {
        if (AndroidInstantRuntime.support($ipChange, "-351565194")) {
            return (String) $ipChange.ipc$dispatch("-351565194", new Object[]{Long.valueOf(millisecond), pattern});
        }
        Date date = new Date(millisecond);
        // Uses the default time zone, unlike formatIso8601, which fixes UTC.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static long parseDefaultTime(String dateString) {
        if (AndroidInstantRuntime.support($ipChange, "1555341129")) {
            return ((Long) $ipChange.ipc$dispatch("1555341129", new Object[]{dateString})).longValue();
        }
        // Round trip: formatDefaultTime(0) in a UTC+8 zone gives 1970/01/01 08:00:00 +0800, which
        // parses back to 0.
        return parseTime(dateString, "yyyy/MM/dd HH:mm:ss Z");
    }

    public static String formatDefaultTime(long millisecond) {
        if (AndroidInstantRuntime.support($ipChange, "2087124736")) {
            return (String) $ipChange.ipc$dispatch("2087124736", new Object[]{Long.valueOf(millisecond)});
        }
        return formatTime(millisecond, "yyyy/MM/dd HH:mm:ss Z");
    }


}
