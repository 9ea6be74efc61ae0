/*
 * Holds one shared formatter that renders times as dash-separated year-to-second stamps in the
 * GMT+8 zone.
 */
package landanor.detect;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
    public final static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }
}
