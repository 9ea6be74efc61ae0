/*
 * Represents one attendee tied to an event by eventId, exposing its id through Identifiable and
 * deriving a display name and required or optional checks from its fields. writeToParcel and the
 * private Parcel constructor move all seven fields in one order that CREATOR depends on.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class AttendeeModel extends AbsBaseModel implements Identifiable {

    /**
     * unique id
     */
    public long id;

    /**
     * id of the event the attendee belongs to
     */
    public long eventId;

    /**
     * mail address of attendee
     */
    public String attendeeEmail;

    /**
     * name of attendee
     */
    public String attendeeName;

    /**
     * accept-status of attendee
     */
    public int attendeeStatus;

    /**
     * relation to me of attendee
     */
    public int attendeeRelationship;

    /**
     * type of attendee: 1 required, 2 optional
     */
    public int attendeeType;

    /**
     * Satisfies Identifiable by returning the id field unchanged.
     */
    @Override
    public long getId() {
        return id;
    }

    /**
     * get email address
     */
    public String getMail() {
        return attendeeEmail;
    }

    /**
     * get display name for showing ui name
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(attendeeName)) {
            return attendeeName;
        } else {
            return attendeeEmail;
        }
    }

    /**
     * Only attendeeType 2 counts as optional and only 1 as required, so 0 or any other value makes
     * both checks false.
     */
    public boolean isOptionType() {
        return 2 == attendeeType;
    }

    public boolean isRequiredType() {
        return 1 == attendeeType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(eventId);
        dest.writeString(attendeeEmail);
        dest.writeString(attendeeName);
        dest.writeInt(attendeeStatus);
        dest.writeInt(attendeeRelationship);
        dest.writeInt(attendeeType);
    }

    public AttendeeModel() {}

    /**
     * Reads in the writeToParcel order: two longs, two strings, then three ints.
     */
    private AttendeeModel(Parcel dest) {
        id = dest.readLong();
        eventId = dest.readLong();
        attendeeEmail = dest.readString();
        attendeeName = dest.readString();
        attendeeStatus = dest.readInt();
        attendeeRelationship = dest.readInt();
        attendeeType = dest.readInt();
    }

    public static final Creator<AttendeeModel> CREATOR = new Creator<AttendeeModel>() {

        public AttendeeModel[] newArray(int size) {
            return new AttendeeModel[size];
        }

        public AttendeeModel createFromParcel(Parcel in) {
            return new AttendeeModel(in);
        }
    };
}
