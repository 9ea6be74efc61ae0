/*
 * Hands out Calendar objects through a per-thread SoftLocalCache whose factory is
 * Calendar.getInstance. On the main thread repeated calls can return the same object; on other
 * threads each call gets a new one.
 */
package app.util3;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarPool {
    private static final ThreadLocal<SoftLocalCache<Calendar>> calendarHolder = new ThreadLocal<SoftLocalCache<Calendar>>() {
        protected SoftLocalCache<Calendar> initialValue() {
            SoftLocalCache<Calendar> softLocalCache = new SoftLocalCache<>();
            softLocalCache.setFactory(new SoftLocalCache.Factory<Calendar>() {
                public Calendar create() {
                    return Calendar.getInstance();
                }
            });
            return softLocalCache;
        }
    };

    CalendarPool() {
    }

    /**
     * A reused instance keeps the time of its last user, so callers must set the time before
     * reading it and must not hold one result across another main-thread call. The time zone is
     * reset to the current default because the cached object may predate a zone change.
     */
    public static Calendar getCalendar() {
        Calendar calendar;
        SoftLocalCache softLocalCache = (SoftLocalCache) calendarHolder.get();
        if (softLocalCache != null) {
            calendar = (Calendar) softLocalCache.get();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            } else {
                calendar.setTimeZone(TimeZone.getDefault());
            }
        } else {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }
}
