/*
 * Parses date text into epoch milliseconds, returning 0 for null, blank or unparsable input.
 */
package app.util6;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import app.log3.CMailLogger;

public class DateUtils2 {
    public static long parseDate(String text, String format) {
        if (text == null) {
            return 0;
        }

        text = text.trim();
        if (text.length() == 0) {
            return 0;
        }

        // A new formatter is built on each call; a parse error is logged under the "TimeUtils" tag
        // and yields 0.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(text).getTime();
        } catch (ParseException e) {
            CMailLogger.logErrorThrowable("TimeUtils", e);
            return 0;
        }
    }

    /**
     * Expects slash-separated date, colon-separated time and a numeric zone offset.
     */
    public static long parseDefaultDate(String text) {
        return parseDate(text, "yyyy/MM/dd HH:mm:ss Z");
    }
}
