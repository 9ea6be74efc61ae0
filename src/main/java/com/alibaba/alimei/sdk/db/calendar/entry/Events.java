package com.alibaba.alimei.sdk.db.calendar.entry;

import com.alibaba.alimei.orm.TableEntry;
import com.alibaba.alimei.orm.annotation.Table;

/**
 * One event of calendar.db, in the columns of a calendar provider: times in UTC millis, a recurring
 * event by rrule and duration, an exception row by original_id / original_sync_id / originalInstanceTime.
 * dirty marks a local change to upload; sync_data2 "1" means the description holds the path of the body
 * file; sync_data8 "1" marks a master whose exception waits for upload.
 */
@Table(name = "Events")
public class Events extends TableEntry implements Cloneable {

    @Table.Column(name = "_id", columnOrder = 0, isPrimaryKey = true, isAutoincrement = true)
    public long _id;

    @Table.Column(name = "calendar_id", columnOrder = 1, index = true)
    public long calendar_id;

    @Table.Column(name = "_sync_id", columnOrder = 2, index = true)
    public String _sync_id;

    @Table.Column(name = "title", columnOrder = 3)
    public String title;

    @Table.Column(name = "eventLocation", columnOrder = 4)
    public String eventLocation;

    @Table.Column(name = "description", columnOrder = 5)
    public String description;

    @Table.Column(name = "dtstart", columnOrder = 6)
    public long dtstart;

    @Table.Column(name = "dtend", columnOrder = 7)
    public long dtend;

    @Table.Column(name = "duration", columnOrder = 8)
    public String duration;

    @Table.Column(name = "eventTimezone", columnOrder = 9)
    public String eventTimezone;

    @Table.Column(name = "eventEndTimezone", columnOrder = 10)
    public String eventEndTimezone;

    @Table.Column(name = "allDay", columnOrder = 11)
    public int allDay;

    @Table.Column(name = "rrule", columnOrder = 12)
    public String rrule;

    @Table.Column(name = "availability", columnOrder = 13)
    public int availability;

    @Table.Column(name = "eventStatus", columnOrder = 14)
    public int eventStatus;

    @Table.Column(name = "hasAlarm", columnOrder = 15)
    public int hasAlarm;

    @Table.Column(name = "hasAttendeeData", columnOrder = 16)
    public int hasAttendeeData;

    @Table.Column(name = "selfAttendeeStatus", columnOrder = 17)
    public int selfAttendeeStatus;

    @Table.Column(name = "guestsCanModify", columnOrder = 18)
    public int guestsCanModify;

    @Table.Column(name = "canSync", columnOrder = 19)
    public int canSync;

    @Table.Column(name = "deleted", columnOrder = 20)
    public int deleted;

    @Table.Column(name = "dirty", columnOrder = 21)
    public int dirty;

    @Table.Column(name = "organizer", columnOrder = 22)
    public String organizer;

    @Table.Column(name = "organizer_name", columnOrder = 23)
    public String organizer_name;

    @Table.Column(name = "original_id", columnOrder = 24)
    public long original_id;

    @Table.Column(name = "original_sync_id", columnOrder = 25)
    public String original_sync_id;

    @Table.Column(name = "originalInstanceTime", columnOrder = 26)
    public long originalInstanceTime;

    @Table.Column(name = "originalAllDay", columnOrder = 27)
    public int originalAllDay;

    @Table.Column(name = "message_server_id", columnOrder = 28)
    public String message_server_id;

    @Table.Column(name = "message_account_id", columnOrder = 29)
    public long message_account_id;

    @Table.Column(name = "message_mailbox_id", columnOrder = 30)
    public long message_mailbox_id;

    @Table.Column(name = "sync_data1", columnOrder = 31)
    public String sync_data1;

    @Table.Column(name = "sync_data2", columnOrder = 32)
    public String sync_data2;

    @Table.Column(name = "sync_data8", columnOrder = 33)
    public String sync_data8;

    /**
     * Whether the event's body is kept in a file (sync_data2 "1"), its path in description.
     */
    public static boolean isBodySaveFile(String syncData2) {
        return "1".equals(syncData2);
    }

    public boolean isBodySaveFile() {
        return isBodySaveFile(sync_data2);
    }

    // Exception rows of a series start as a field copy of the series row.
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
