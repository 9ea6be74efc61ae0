/*
 * Carries one call-log entry, built either from a CallLog database row or from an Android Parcel,
 * and writes itself back to a Parcel. The row constructor turns the integer flags into booleans.
 * writeToParcel and the private Parcel constructor share one field order, which differs from the
 * declaration order.
 */
package com.alibaba.alimei.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.sdk.db.contact.entry.CallLog;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;

public class CallLogModel extends AbsBaseModel implements Identifiable{

    public long id;
    public long startMillis;
    public long duration;
    public String displayName;
    public String phoneNumber;
    public int type;
    public boolean isNew;
    public boolean isRead;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeString(phoneNumber);
        dest.writeLong(startMillis);
        dest.writeLong(duration);
        dest.writeInt(type);
        // Booleans go into the parcel as ints, 1 for true and 0 for false, and the reader treats
        // only 1 as true.
        dest.writeInt(isNew ? 1 : 0);
        dest.writeInt(isRead ? 1 : 0);
    }

    public static final Parcelable.Creator<CallLogModel> CREATOR = new Parcelable.Creator<CallLogModel>() {

        @Override
        public CallLogModel createFromParcel(Parcel source) {
            return new CallLogModel(source);
        }

        @Override
        public CallLogModel[] newArray(int size) {
            return new CallLogModel[size];
        }
    };

    public CallLogModel() {
    }

    public CallLogModel(CallLog log) {
        this.id = log._id;
        this.displayName = log.display_name;
        this.phoneNumber = log.phone_number;
        this.startMillis = log.start_time;
        this.duration = log.duration;
        this.type = log.type;
        // Only a stored value of exactly 1 sets the flag; 0, 2 or any other value gives false.
        this.isNew = log.newFlag == 1;
        this.isRead = log.is_read == 1;
    }

    private CallLogModel(Parcel in) {
        // Reads in the order id, displayName, phoneNumber, startMillis, duration, type, isNew,
        // isRead, which is exactly the order writeToParcel uses.
        this.id =  in.readLong();
        this.displayName =  in.readString();
        this.phoneNumber = in.readString();
        this.startMillis = in.readLong();
        this.duration = in.readLong();
        this.type = in.readInt();
        this.isNew = in.readInt() == 1;
        this.isRead = in.readInt() == 1;
    }

    @Override
    public long getId() {
        return id;
    }
}
