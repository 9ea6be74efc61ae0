/*
 * Builds calendar rows for a mail account and saves them. newCalendar fills fixed defaults plus
 * the account name, display name and server id, and saves nothing itself. The public create
 * methods then save the row and store the returned id in _id. hasContent checks whether any of
 * four event text fields is filled.
 */
package app.util6;

import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.alimei.sdk.db.calendar.entry.Calendars;

public class CalendarUtils {
    public static Calendars createCalendar(String account_name, String calendar_displayName, String server_id) {
        Calendars calendar = newCalendar(account_name, calendar_displayName, server_id);
        calendar.server_id = server_id;
        calendar._id = calendar.save();
        return calendar;
    }

    /**
     * Same as createCalendar, but the parent id is set before save so it is stored with the row.
     */
    public static Calendars createCalendarWithParent(String account_name, String calendar_displayName, String server_id, long parentId) {
        Calendars calendar = newCalendar(account_name, calendar_displayName, server_id);
        calendar.parentId = parentId;
        calendar.server_id = server_id;
        calendar._id = calendar.save();
        return calendar;
    }


    /**
     * The returned object has no row yet, so _id stays unset until a caller invokes save().
     */
    private static Calendars newCalendar(String account_name, String calendar_displayName, String server_id) {
        Calendars calendar = new Calendars();

        // 日历邮箱账户
        calendar.account_name = account_name;
        // 日历名称
        calendar.calendar_displayName = calendar_displayName;

        // 日历账户type，即content schema中的type
        calendar.account_type = "com.alibaba.alimei.push";

        // 时区不允许修改
        calendar.canModifyTimeZone = 0;

        // 同步系统日历
        calendar.sync_events = 1;
        calendar.visible = 1;

        calendar.allowedReminders = "0,1";

        // 允许创建的最大的提醒事件数
        calendar.maxReminders = 1;

        calendar.canOrganizerRespond = 0;
        calendar.allowedAttendeeTypes = "0,1,2";
        calendar.allowedAvailability = "0,1,2";


        // 日历访问权限级别
        calendar.calendar_access_level = 700;

        // The device's time zone at creation is stored; canModifyTimeZone 0 keeps it fixed.
        calendar.calendar_timezone = Time.getCurrentTimezone();

        calendar.ownerAccount = account_name;

        calendar.server_id = server_id;
        // The same server id goes into both server_id and mailbox_server_id.
        calendar.mailbox_server_id = server_id;
        return calendar;
    }


    /**
     * Returns true if any of the four fields is non-empty, with null counting as empty: all null
     * gives false, and only rrule set gives true.
     */
    public static boolean hasContent(String title, String location,
                                     String description, String rrule) {
        return !(TextUtils.isEmpty(title) && TextUtils.isEmpty(location)
                && TextUtils.isEmpty(description) && TextUtils.isEmpty(rrule));
    }
}
