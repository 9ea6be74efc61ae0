/*
 * Holds one calendar event occurrence as plain public fields, which move between components either
 * through a Parcel or through field-by-field copies. The Parcel constructor, reached through
 * CREATOR, must read fields in exactly the order writeToParcel writes them. copy fills every field
 * from another instance and backs the copy constructor, while copyTo pushes only a subset into an
 * existing target. getEventType, drawAsAllday and isShare work out display decisions from the
 * stored fields without changing them.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class EventInstanceModel extends AbsBaseModel implements Identifiable {
    public long           id;
    public CharSequence title;
    public int color;
    public CharSequence location;
    public boolean        allDay;
    public int startDay;
    public int endDay;
    public int        startTime;
    public int        endTime;
    /**
     * Absolute start and end instants; drawAsAllday compares their difference with one day,
     * independently of startDay/endDay and startTime/endTime.
     */
    public long       startMillis;
    public long       endMillis;
    public boolean hasAlarm;
    public boolean isRepeating;
    public int     selfAttendeeStatus;
    public String organizer;
    public String organizerName;
    public boolean guestsCanModify;
    public int     canOrganizerResponse;
    /**
     * Compared with organizer in getEventType; when the two are equal the event counts as an
     * agenda item rather than an invitation.
     */
    public String  owerAccount;
    /**
     * A non-empty value here makes getEventType report EMAIL before any organizer check is made.
     */
    public String  messageServerId;
    public long    messageAccountId;
    public String  rrule;
    public String displayName;
    public boolean isSystem;
    public String syncId;
    public String originSyncId;
    public long    originId;
    public int     dirty;
    public int eventStatus;
    /**
     * Any value above zero makes isShare true; 0 and negative values mean not shared.
     */
    public long parentCalendarId;
    public long    calendarId;
    public String  folderServerId;
    public String  messageThreadTopic;
    public int messageThreadTopicNumber;
    public int messageType;
    public String  instanceId;


	/**
	 * Picks the type by precedence: a non-empty messageServerId wins outright, then an organizer
	 * that differs from owerAccount gives INVITE, and anything else gives AGENDA. For example,
	 * with messageServerId null, organizer "a" and owerAccount "b" the result is INVITE; with
	 * organizer null, or equal to owerAccount, it is AGENDA. TextUtils.isEmpty treats null and ""
	 * alike, and a null owerAccount never equals a non-empty organizer.
	 */
	public int getEventType() {
        if (!TextUtils.isEmpty(messageServerId)) {
            return EventType.EMAIL;
        } else if (!TextUtils.isEmpty(organizer) && !organizer.equals(owerAccount)) {
            return EventType.INVITE;
        } else {
            return EventType.AGENDA;
        }
    }

    /**
     * Integer codes returned by getEventType; callers compare against these constants, so the
     * three values must stay distinct.
     */
    public interface EventType {
        int EMAIL = 0;
        int AGENDA = 1;
        int INVITE = 2;
    }

    @Override
    public long getId() {
        return id;
    }

    public EventInstanceModel() {

    }

    /**
     * Shallow-copies all 36 fields from instance, so title, location and the String fields share
     * the same objects with the source. A field added to the class must be added here and to both
     * parcel methods, or it is lost when copying. A null instance throws NullPointerException on
     * the first read.
     */
    protected void copy(EventInstanceModel instance) {
        id = instance.id;
        color = instance.color;
        title = instance.title;
        location = instance.location;
        allDay = instance.allDay;
        organizer = instance.organizer;
        organizerName = instance.organizerName;
        guestsCanModify = instance.guestsCanModify;
        startDay = instance.startDay;
        endDay = instance.endDay;
        startTime = instance.startTime;
        endTime = instance.endTime;
        startMillis = instance.startMillis;
        endMillis = instance.endMillis;
        hasAlarm = instance.hasAlarm;
        isRepeating = instance.isRepeating;
        rrule = instance.rrule;
        selfAttendeeStatus = instance.selfAttendeeStatus;
        canOrganizerResponse = instance.canOrganizerResponse;
        owerAccount = instance.owerAccount;
        messageServerId = instance.messageServerId;
        messageAccountId = instance.messageAccountId;
        messageThreadTopic = instance.messageThreadTopic;
        messageThreadTopicNumber = instance.messageThreadTopicNumber;
        messageType = instance.messageType;
        parentCalendarId = instance.parentCalendarId;
        isSystem = instance.isSystem;
        displayName = instance.displayName;
        folderServerId = instance.folderServerId;
        syncId = instance.syncId;
        originSyncId = instance.originSyncId;
        originId = instance.originId;
        dirty = instance.dirty;
        eventStatus = instance.eventStatus;
        calendarId = instance.calendarId;
        instanceId = instance.instanceId;
    }

    /**
     * Overwrites the timing, display, organizer and message fields of mUpdateInfo. rrule,
     * parentCalendarId, folderServerId, syncId, originSyncId, originId, dirty, eventStatus,
     * calendarId and instanceId keep the target's previous values. Being final, it cannot be
     * overridden to push other fields.
     */
    public final void copyTo(EventInstanceModel mUpdateInfo) {
        mUpdateInfo.id = id;
        mUpdateInfo.title = title;
        mUpdateInfo.color = color;
        mUpdateInfo.location = location;
        mUpdateInfo.allDay = allDay;
        mUpdateInfo.startDay = startDay;
        mUpdateInfo.endDay = endDay;
        mUpdateInfo.startTime = startTime;
        mUpdateInfo.endTime = endTime;
        mUpdateInfo.startMillis = startMillis;
        mUpdateInfo.endMillis = endMillis;
        mUpdateInfo.hasAlarm = hasAlarm;
        mUpdateInfo.isRepeating = isRepeating;
        mUpdateInfo.selfAttendeeStatus = selfAttendeeStatus;
        mUpdateInfo.organizer = organizer;
        mUpdateInfo.organizerName = organizerName;
        mUpdateInfo.guestsCanModify = guestsCanModify;
        mUpdateInfo.canOrganizerResponse = canOrganizerResponse;
        mUpdateInfo.owerAccount = owerAccount;
        mUpdateInfo.messageServerId = messageServerId;
        mUpdateInfo.messageAccountId = messageAccountId;
        mUpdateInfo.messageAccountId = messageAccountId;
        mUpdateInfo.messageThreadTopic = messageThreadTopic;
        mUpdateInfo.messageThreadTopicNumber = messageThreadTopicNumber;
        mUpdateInfo.messageType = messageType;
        mUpdateInfo.isSystem = isSystem;
        mUpdateInfo.displayName = displayName;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor mirrors read for read;
     * adding or reordering a write without the matching read shifts all later values. Booleans go
     * out as ints 1 or 0. title and location are cast to String, so here they must hold a String
     * or null, otherwise the cast throws ClassCastException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.color);
        dest.writeString((String) this.title);
        dest.writeString((String) this.location);
        dest.writeInt(this.allDay ? 1 : 0);
        dest.writeString(this.organizerName);
        dest.writeString(this.organizer);
        dest.writeInt(this.guestsCanModify ? 1 : 0);
        dest.writeInt(this.startDay);
        dest.writeInt(this.endDay);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeLong(this.startMillis);
        dest.writeLong(this.endMillis);
        dest.writeInt(this.hasAlarm ? 1 : 0);
        dest.writeInt(this.isRepeating ? 1 : 0);
        dest.writeString(this.rrule);
        dest.writeInt(this.selfAttendeeStatus);
        dest.writeInt(this.canOrganizerResponse);
        dest.writeString(this.owerAccount);
        dest.writeString(this.messageServerId);
        dest.writeLong(this.messageAccountId);
        dest.writeString(this.messageThreadTopic);
        dest.writeInt(this.messageThreadTopicNumber);
        dest.writeInt(this.messageType);
        dest.writeLong(this.parentCalendarId);
        dest.writeInt(this.isSystem ? 1 : 0);
        dest.writeString(this.displayName);
        dest.writeString(this.folderServerId);
        dest.writeString(this.syncId);
        dest.writeString(this.originSyncId);
        dest.writeLong(this.originId);
        dest.writeInt(this.dirty);
        dest.writeInt(this.eventStatus);
        dest.writeLong(this.calendarId);
        dest.writeString(this.instanceId);
    }

    /**
     * Reads back in writeToParcel's order. A boolean is true only when its int equals 1, so the
     * 1/0 encoding on the write side must be kept.
     */
    protected EventInstanceModel(Parcel in) {
        this.id = in.readLong();
        this.color = in.readInt();
        this.title = in.readString();
        this.location = in.readString();
        this.allDay = 1 == in.readInt();
        this.organizerName = in.readString();
        this.organizer = in.readString();
        this.guestsCanModify = 1 == in.readInt();
        this.startDay = in.readInt();
        this.endDay = in.readInt();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.startMillis = in.readLong();
        this.endMillis = in.readLong();
        this.hasAlarm = 1 == in.readInt();
        this.isRepeating = 1 == in.readInt();
        this.rrule = in.readString();
        this.selfAttendeeStatus = in.readInt();
        this.canOrganizerResponse = in.readInt();
        this.owerAccount = in.readString();
        this.messageServerId = in.readString();
        this.messageAccountId = in.readLong();
        this.messageThreadTopic = in.readString();
        this.messageThreadTopicNumber = in.readInt();
        this.messageType = in.readInt();
        this.parentCalendarId = in.readLong();
        this.isSystem = 1 == in.readInt();
        this.displayName = in.readString();
        this.folderServerId = in.readString();
        this.syncId = in.readString();
        this.originSyncId = in.readString();
        this.originId = in.readLong();
        this.dirty = in.readInt();
        this.eventStatus = in.readInt();
        this.calendarId = in.readLong();
        this.instanceId = in.readString();
    }

    /**
     * Lets Android's Parcelable machinery rebuild instances through the protected Parcel
     * constructor; newArray only allocates null slots.
     */
    public static final Parcelable.Creator<EventInstanceModel> CREATOR = new Parcelable.Creator<EventInstanceModel>() {
        @Override
        public EventInstanceModel createFromParcel(Parcel source) {
            return new EventInstanceModel(source);
        }

        @Override
        public EventInstanceModel[] newArray(int size) {
            return new EventInstanceModel[size];
        }
    };

    /**
     * Builds a separate instance holding the same values as source by delegating to copy;
     * referenced objects such as title are shared, not cloned.
     */
    public EventInstanceModel(EventInstanceModel source) {
        copy(source);
    }

    /**
     * True when allDay is set or the span reaches a full day. With startMillis 0 and endMillis
     * 86,400,000 the difference equals DAY_IN_MILLIS, so the event is drawn as all-day; one
     * millisecond less is not. A span of zero or less qualifies only through allDay.
     */
    public boolean drawAsAllday() {
        return allDay || endMillis - startMillis >= DateUtils.DAY_IN_MILLIS;
    }

    public boolean isShare() {
    	return parentCalendarId > 0;
    }
    
    /**
     * Prints a subset for logging, leaving out color, the millis pair, hasAlarm, isRepeating, the
     * message fields, displayName, folderServerId, calendarId and instanceId; the owerAccount
     * value is labelled ownerAccount.
     */
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("EventInstance = [");
    	builder.append("id = ").append(id);
    	builder.append(", title = ").append(title);
    	builder.append(", location = ").append(location);
    	builder.append(", allDay = ").append(allDay);
    	builder.append(", organizer = ").append(organizer);
    	builder.append(", organizerName = ").append(organizerName);
    	builder.append(", guestsCanModify = ").append(guestsCanModify);
    	builder.append(", startDay = ").append(startDay);
    	builder.append(", endDay = ").append(endDay);
    	builder.append(", startTime = ").append(startTime);
    	builder.append(", endTime = ").append(endTime);
    	builder.append(", rrule = ").append(rrule);
    	builder.append(", selfAttendeeStatus = ").append(selfAttendeeStatus);
    	builder.append(", ownerAccount = ").append(owerAccount);
    	builder.append(", parentCalendarId = ").append(parentCalendarId);
    	builder.append(", isSystem = ").append(isSystem);
    	builder.append(", syncId = ").append(syncId);
    	builder.append(", originSyncId = ").append(originSyncId);
    	builder.append(", originId = ").append(originId);
    	builder.append(", dirty = ").append(dirty);
    	builder.append(", eventStatus = ").append(eventStatus);
    	builder.append("]");
    	return builder.toString();
    }
}
