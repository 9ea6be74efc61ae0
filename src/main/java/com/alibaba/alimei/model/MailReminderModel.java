/*
 * Holds one mail reminder (an id, a time value and its text) and makes it Parcelable so it can be
 * passed through Android Parcels. writeToParcel and the Parcel constructor, reached through
 * CREATOR, must handle the fields in the same order.
 */
package com.alibaba.alimei.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MailReminderModel implements Parcelable {
    public long reminderId;
    public long remindTime;
    public String content;

    public static MailReminderModel create(long reminderId, long remindTime, String content) {
        return new MailReminderModel(reminderId, remindTime, content);
    }

    public MailReminderModel(long reminderId, long remindTime, String content) {
        this.reminderId = reminderId;
        this.remindTime = remindTime;
        this.content = content;
    }

    /**
     * Reads reminderId, remindTime, then content, matching the write order in writeToParcel;
     * reordering either side would load values into the wrong fields.
     */
    protected MailReminderModel(Parcel in) {
        reminderId = in.readLong();
        remindTime = in.readLong();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(reminderId);
        dest.writeLong(remindTime);
        dest.writeString(content);
    }

    public static final Creator<MailReminderModel> CREATOR = new Creator<MailReminderModel>() {
        @Override
        public MailReminderModel createFromParcel(Parcel in) {
            return new MailReminderModel(in);
        }

        @Override
        public MailReminderModel[] newArray(int size) {
            return new MailReminderModel[size];
        }
    };
}
