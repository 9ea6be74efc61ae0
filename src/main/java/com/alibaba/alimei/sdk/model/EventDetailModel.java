/*
 * Holds one calendar event: its timing, organizer, own response state, linked mail data, and lists
 * of attendees, reminders, attachments and resources. writeToParcel and the private Parcel
 * constructor form a matched pair. Every field is written and read by position in the same order,
 * booleans are sent as ints via getIntValue and getBooleanValue, and the four lists go through
 * writeList and come back with each element type's class loader. The static clone builds a copy
 * field by field, and the isSelfStatus helpers compare selfAttendeeStatus against the
 * SELF_ATTENDEE_STATUS constants.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

import java.util.List;

/**
 * 日程详情
 *
 */
public class EventDetailModel extends AbsBaseModel implements Identifiable, Cloneable {

    public static final Parcelable.Creator<EventDetailModel> CREATOR = new Parcelable.Creator<EventDetailModel>() {

        @Override
        public EventDetailModel createFromParcel(Parcel in) {
            return new EventDetailModel(in);
        }

        @Override
        public EventDetailModel[] newArray(int size) {
            return new EventDetailModel[size];
        }
    };
    /**
     * Values for selfAttendeeStatus. 0 is the untouched state tested by isSelfStatusInit;
     * ACCEPTED, REJECTED and TENTATIVE each have a matching helper below, while INVITED has none.
     */
    public static final int SELF_ATTENDEE_STATUS_INIT = 0;
    /**
     * 我已接受
     */
    public static final int SELF_ATTENDEE_STATUS_ACCEPTED = 1;
    /**
     * 我已拒绝
     */
    public static final int SELF_ATTENDEE_STATUS_REJECTED = 2;
    /**
     * 我已被邀请
     */
    public static final int SELF_ATTENDEE_STATUS_INVITED = 3;
    /**
     * 我想参加
     */
    public static final int SELF_ATTENDEE_STATUS_TENTATIVE = 4;
    /**
     * Local row id, copied by clone and written first in the Parcel.
     */
    public long id;

    /**
     * 日程id
     */
    public String syncId;

    public String originalSyncId;

    public long originalId;
    /**
     * 对应CalendarFolderModel的id
     */
    public long calendarId;

    /**
     * 对应CalendarFolderModel的parentId
     */
    public long calendarParentId;
    /**
     * 颜色
     */
    public int color;

    /**
     * 事件标题
     */
    public String title;

    /**
     * 邮件主题
     */
    public String messageThreadTopic;

    public int messageThreadTopicNumber;

    /**
     * 事件内容
     */
    public String description;

    /**
     * 事件地点
     */
    public String location;

    /**
     * 是否是全天的
     */
    public boolean allDay;

    /**
     * 组织者 地址
     */
    public String organizer;

    /**
     * 组织者 姓名
     */
    public String organizerName;
    /**
     * 是否允许参与人修改日程
     */
    public boolean guestsCanModify;

    /**
     * 显示时间 开始时间戳
     */
    public long dtStart;

    /**
     * 开始时间 UTC时间
     */
    public long startMillis;

    /**
     * 结束时间 UTC毫秒数
     */
    public long endMillis;

    /**
     * 结束时间
     */
    public int endTime;


    /**
     * 是否有通知
     */
    public boolean hasAlarm;

    /**
     * 事件服务端返回的时区
     */
    public String timezone;
    /**
     * 重复规律的 ics规则
     * Repetition rule
     */
    public String rrule;

    /**
     * 当前登录邮箱的状态
     * SELF_ATTENDEE_STATUS_INIT
     * SELF_ATTENDEE_STATUS_ACCEPTED
     * SELF_ATTENDEE_STATUS_REJECTED
     * SELF_ATTENDEE_STATUS_INVITED
     * SELF_ATTENDEE_STATUS_TENTATIVE
     */
    public int selfAttendeeStatus;

    public int canOrganizerResponse;
    /**
     * 参与者列表
     */
    public List<AttendeeModel> attendeeList;

    /**
     * 提醒者列表
     */
    public List<ReminderModel> reminderList;

    /**
     * 附件列表
     */
    public List<CalendarAttachmentModel> attachmentList;
    /**
     * Holds the same element type as attachmentList and is parceled right after it, read back with
     * the same class loader.
     */
    public List<CalendarAttachmentModel> resourceList;
    /**
     * 事件状态
     */
    public int status;
    /**
     * 用于区别是正常日程还是投票结果
     */
    public int messageType;
    /**
     * 对应本地的邮件账号id
     */
    public long messageAccountId;
    /**
     * 邮件ID
     */
    public String messageServerId;
    /**
     * 邮件夹ID
     */
    public long messageMailboxId;
    /**
     * 邮件夹http id
     */
    public String folderServerId;
    public int canSync;
    /**
     * 是否是系统日程
     */
    public boolean isSystem;
    /**
     * Spelled owerAccount; it is parceled right after canOrganizerResponse, and clone turns an
     * empty value into null.
     */
    public String owerAccount;
    /**
     * These day and time ints, like endTime above, are copied and parceled as plain ints; nothing
     * here converts between them and startMillis or endMillis.
     */
    public int startDay;
    public int endDay;
    public int startTime;

    /**
     * Builds a new event by assigning each field from the given one, which must not be null. Most
     * strings pass through TextUtils.isEmpty, so both null and an empty string become null in the
     * copy, and other strings are copied with new String. Numbers and booleans are copied by
     * value.
     */
    public static EventDetailModel clone(EventDetailModel event) {
        EventDetailModel newEvent = new EventDetailModel();
        newEvent.id = event.id;
        newEvent.title = TextUtils.isEmpty(event.title) ? null : new String(event.title);
        newEvent.color = event.color;
        newEvent.location = TextUtils.isEmpty(event.location) ? null : new String(event.location);
        newEvent.syncId = TextUtils.isEmpty(event.syncId) ? null : new String(event.syncId);
        newEvent.allDay = event.allDay;
        newEvent.organizer = TextUtils.isEmpty(event.organizer) ? null : new String(event.organizer);
        newEvent.organizerName = TextUtils.isEmpty(event.organizerName) ? null : new String(event.organizerName);
        newEvent.guestsCanModify = event.guestsCanModify;
        newEvent.dtStart = event.dtStart;
        newEvent.startDay = event.startDay;
        newEvent.endDay = event.endDay;
        newEvent.startTime = event.startTime;
        newEvent.endTime = event.endTime;
        newEvent.startMillis = event.startMillis;
        newEvent.hasAlarm = event.hasAlarm;
        newEvent.endMillis = event.endMillis;
        newEvent.rrule = TextUtils.isEmpty(event.rrule) ? null : new String(event.rrule);
        newEvent.selfAttendeeStatus = event.selfAttendeeStatus;
        newEvent.canOrganizerResponse = event.canOrganizerResponse;
        newEvent.owerAccount = TextUtils.isEmpty(event.owerAccount) ? null : new String(event.owerAccount);
        newEvent.originalSyncId = TextUtils.isEmpty(event.originalSyncId) ? null : new String(event.originalSyncId);
        newEvent.originalId = event.originalId;
        newEvent.calendarId = event.calendarId;
        newEvent.calendarParentId = event.calendarParentId;
        newEvent.description = TextUtils.isEmpty(event.description) ? null : new String(event.description);
        newEvent.timezone = TextUtils.isEmpty(event.timezone) ? null : new String(event.timezone);
        newEvent.messageServerId = TextUtils.isEmpty(event.messageServerId) ? null : new String(event.messageServerId);
        newEvent.messageAccountId = event.messageAccountId;
        newEvent.messageMailboxId = event.messageMailboxId;
        newEvent.messageThreadTopic = TextUtils.isEmpty(event.messageThreadTopic) ? null : new String(event.messageThreadTopic);
        newEvent.messageThreadTopicNumber = event.messageThreadTopicNumber;
        newEvent.messageType = event.messageType;
        newEvent.status = event.status;
        // The four lists are assigned by reference, so the copy and the source share the same list
        // objects and elements. Adding to or removing from a list on one side also shows up on the
        // other.
        newEvent.attendeeList = event.attendeeList;
        newEvent.reminderList = event.reminderList;
        newEvent.attachmentList = event.attachmentList;
        newEvent.resourceList = event.resourceList;
        newEvent.canSync = event.canSync;
        newEvent.isSystem = event.isSystem;
        // Unlike the other strings, folderServerId is assigned directly, so an empty value stays
        // empty instead of turning into null.
        newEvent.folderServerId = event.folderServerId;
        return newEvent;
    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * The order here is the Parcel format. Each write must line up with the read at the same
     * position in the Parcel constructor, and any new field must be added to both at the same
     * point.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(color);
        dest.writeString(title);
        dest.writeString(location);
        dest.writeString(syncId);
        dest.writeInt(getIntValue(allDay));
        dest.writeString(organizer);
        dest.writeString(organizerName);
        dest.writeInt(getIntValue(guestsCanModify));
        dest.writeLong(dtStart);
        dest.writeInt(startDay);
        dest.writeInt(endDay);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeLong(startMillis);
        dest.writeLong(endMillis);
        dest.writeInt(getIntValue(hasAlarm));
        dest.writeString(rrule);
        dest.writeInt(selfAttendeeStatus);
        dest.writeInt(canOrganizerResponse);
        dest.writeString(owerAccount);
        dest.writeString(originalSyncId);
        dest.writeLong(originalId);
        dest.writeLong(calendarId);
        dest.writeLong(calendarParentId);
        dest.writeString(description);
        // writeList writes each element with its own type information. A null list is written as a
        // marker and comes back as null from readArrayList, so the lists may be null after a round
        // trip.
        dest.writeList(attendeeList);
        dest.writeList(reminderList);
        dest.writeList(attachmentList);
        dest.writeList(resourceList);
        dest.writeString(timezone);
        dest.writeString(messageServerId);
        dest.writeLong(messageAccountId);
        dest.writeLong(messageMailboxId);
        dest.writeString(messageThreadTopic);
        dest.writeInt(messageThreadTopicNumber);
        dest.writeInt(messageType);
        dest.writeInt(status);

        dest.writeInt(canSync);
        dest.writeInt(getIntValue(isSystem));
        dest.writeString(folderServerId);
    }

    /**
     * Mirrors writeToParcel step for step. Reading one field out of order, or with the wrong type,
     * shifts every later value and corrupts the rest of the event.
     */
    private EventDetailModel(Parcel in) {
        id = in.readLong();
        color = in.readInt();
        title = in.readString();
        location = in.readString();
        syncId = in.readString();
        allDay = getBooleanValue(in.readInt());
        organizer = in.readString();
        organizerName = in.readString();
        guestsCanModify = getBooleanValue(in.readInt());
        dtStart = in.readLong();
        startDay = in.readInt();
        endDay = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
        startMillis = in.readLong();
        endMillis = in.readLong();
        hasAlarm = getBooleanValue(in.readInt());
        rrule = in.readString();
        selfAttendeeStatus = in.readInt();
        canOrganizerResponse = in.readInt();
        owerAccount = in.readString();
        originalSyncId = in.readString();
        originalId = in.readLong();
        calendarId = in.readLong();
        calendarParentId = in.readLong();
        description = in.readString();
        // Each list is read with its element type's class loader so the Parcelable elements can be
        // recreated. The results are ArrayList instances whatever list type was written.
        attendeeList = in.readArrayList(AttendeeModel.class.getClassLoader());
        reminderList = in.readArrayList(ReminderModel.class.getClassLoader());
        attachmentList = in.readArrayList(CalendarAttachmentModel.class.getClassLoader());
        resourceList = in.readArrayList(CalendarAttachmentModel.class.getClassLoader());
        timezone = in.readString();
        messageServerId = in.readString();
        messageAccountId = in.readLong();
        messageMailboxId = in.readLong();
        messageThreadTopic = in.readString();
        messageThreadTopicNumber = in.readInt();
        messageType = in.readInt();
        status = in.readInt();
        canSync = in.readInt();
        isSystem = getBooleanValue(in.readInt());
        folderServerId = in.readString();
    }

    public EventDetailModel() {

    }

    /**
     * 事件是否被取消
     */
    public boolean isCancelled() {
        // Only a status of exactly 2 counts as cancelled; any other value, including 0, returns
        // false.
        return this.status == 2;
    }

    /**
     * 我是否接受
     */
    public boolean isSelfStatusAccepted() {
        return this.selfAttendeeStatus == SELF_ATTENDEE_STATUS_ACCEPTED;
    }

    /**
     * 我是否未做处理
     */
    public boolean isSelfStatusInit() {
        return this.selfAttendeeStatus == SELF_ATTENDEE_STATUS_INIT;
    }

    /**
     * 我是否拒绝
     */
    public boolean isSelfStatusRejected() {
        return this.selfAttendeeStatus == SELF_ATTENDEE_STATUS_REJECTED;
    }

    /**
     * 我是否不确定参加
     */
    public boolean isSelfStatusTentative() {
        return this.selfAttendeeStatus == SELF_ATTENDEE_STATUS_TENTATIVE;
    }

    /**
     * Logging text. syncId is printed under the label itemId, and only some fields are shown, with
     * none of the lists.
     */
    @Override
    public String toString() {
        return "EventDetailModel = [id = " + id
                + ", itemId = " + syncId
                + ", organizer = " + organizer
                + ", organizerName = " + organizerName
                + ", allDay = " + allDay
                + ", title = " + title
                + ", startTime = " + startTime
                + ", endTime = " + endTime
                + ", rrule = " + rrule
                + ", originalSyncId = " + originalSyncId
                + ", originalId = " + originalId
                + ", status = " + status
                + ", canSync = " + canSync
                + ", selfAttendeeStatus = " + selfAttendeeStatus
                + ", canOrganizerResponse = " + canOrganizerResponse
                + "]";
    }
}
