/*
 * Calendar invitation carried by a mail, with a time range, organizer, attendees, a status code
 * and a method string; it is parcelable through CREATOR. isResponsableCalendar combines status,
 * start time and method, and returns true only for a future event that still needs action and
 * whose method is empty or request. The nested constant classes supply the values it tests
 * against. Parcel read and write order must stay in step.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;

import java.util.ArrayList;
import java.util.List;

public class MailCalendarModel extends AbsBaseModel {


    /**
     * Status codes compared with eventStatus. NeedsAction is 0, which is also the int default, so
     * a new instance counts as needing action until eventStatus is set.
     */
    public static class CalendarStatus {
        public static final int NeedsAction = 0;
        public static final int Accept = 1;
        public static final int Decline = 2;
        public static final int Tentative = 4;
    }

    /**
     * REQUEST is compared case-insensitively in isResponsableCalendar, so a method of "REQUEST"
     * also matches.
     */
    public static class CalendarMethod {

        /**
         * 会议邀请
         */
        public static final String REQUEST = "request";

        /**
         * 发布会议
         */
        public static final String PUBLISH = "publish";

        /**
         * 回复会议邀请
         */
        public static final String REPLY = "reply";

        /**
         * 取消会议
         */
        public static final String CANCEL = "cancel";
    }

    public MailCalendarModel() {
    }

    public String folderId;

    public long startTime;

    public long endTime;

    public boolean allDayEvent;

    public String organizerName;

    public String organizerEmail;

    public String subject;

    public String location;

    public int eventStatus;

    public String method;

    public String body = null;

    public List<Attendee> attendeeList;

    /**
     * True only when status is NeedsAction, startTime is strictly later than the given client
     * time, and method is empty or request. Example: status 0, start 2000, client 1000 and method
     * null give true. The same values with status 1 (Accept), or with client 2000, give false.
     */
    public boolean isResponsableCalendar(long clientTimeMillis) {
        if (eventStatus == CalendarStatus.NeedsAction && startTime > clientTimeMillis) {
            return TextUtils.isEmpty(method) || MailCalendarModel.CalendarMethod.REQUEST
                    .equalsIgnoreCase(method);
        }
        return false;
    }

    /**
     * Reads in the same order writeToParcel writes, with allDayEvent passed as an int.
     * attendeeList is set to a new list before readList, so it is never null after unparceling.
     */
    private MailCalendarModel(Parcel parcel) {
        folderId = parcel.readString();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        allDayEvent = getBooleanValue(parcel.readInt());
        organizerName = parcel.readString();
        organizerEmail = parcel.readString();
        subject = parcel.readString();
        location = parcel.readString();
        eventStatus = parcel.readInt();
        method = parcel.readString();
        body = parcel.readString();
        this.attendeeList = new ArrayList<Attendee>();
        parcel.readList(attendeeList, Attendee.class.getClassLoader());
    }

    public static final Parcelable.Creator<MailCalendarModel> CREATOR = new Parcelable.Creator<MailCalendarModel>() {
        @Override
        public MailCalendarModel createFromParcel(Parcel source) {
            return new MailCalendarModel(source);
        }

        @Override
        public MailCalendarModel[] newArray(int size) {
            return new MailCalendarModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(getIntValue(allDayEvent));
        dest.writeString(organizerName);
        dest.writeString(organizerEmail);
        dest.writeString(subject);
        dest.writeString(location);
        dest.writeInt(eventStatus);
        dest.writeString(method);
        dest.writeString(body);
        dest.writeList(attendeeList);
    }
}
