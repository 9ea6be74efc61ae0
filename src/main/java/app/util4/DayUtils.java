/*
 * Decides whether two millisecond timestamps fall on the same local calendar day. Each timestamp
 * is turned into a count of whole days in the device's default time zone. isSameDay first rejects
 * pairs that are 24 hours or more apart, then compares the two getEpochDay results.
 */
package app.util4;

import android.text.format.DateUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.TimeZone;

public class DayUtils {
    /**
     * When AndroidInstantRuntime reports that this hook supports a method's key, that method
     * returns the hook's dispatched result and skips its own body.
     */
    private static transient IpChange $ipChange;

    public static boolean isSameDay(long time1, long time2) {
        IpChange $ipChange = DayUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "-746819151")) {
            return ((Boolean) $ipChange.ipc$dispatch("-746819151", new Object[]{time1, time2})).booleanValue();
        }
        long diff = time1 - time2;
        // The distance test is only a quick filter; the day numbers decide. Example: 23:00 and
        // 01:00 the next day are two hours apart but have different day numbers, so the result is
        // false.
        if (diff < DateUtils.DAY_IN_MILLIS && diff > -DateUtils.DAY_IN_MILLIS && getEpochDay(time1) == getEpochDay(time2)) {
            return true;
        }
        return false;
    }

    public static long getEpochDay(long time) {
        IpChange $ipChange = DayUtils.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "486245824")) {
            return ((Long) $ipChange.ipc$dispatch("486245824", new Object[]{time})).longValue();
        }
        // Adding the zone offset moves the UTC instant to local wall-clock time before integer
        // division by 86,400,000. Example: an offset of +28,800,000 and a time of 57,600,000 give
        // 86,400,000, which is day 1.
        return (((long) TimeZone.getDefault().getOffset(time)) + time) / DateUtils.DAY_IN_MILLIS;
    }
}
