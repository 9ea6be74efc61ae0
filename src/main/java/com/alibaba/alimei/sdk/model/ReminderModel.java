/*
 * Carries a reminder's id, eventId, minutes and method and moves them across Android Parcels.
 * writeToParcel writes the four fields, and CREATOR rebuilds an instance through the private
 * Parcel constructor. getId serves Identifiable from the id field.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.Identifiable;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class ReminderModel extends AbsBaseModel implements Identifiable {
    private static transient IpChange $ipChange = null;
    /**
     * Android looks up this static field when unparcelling; createFromParcel delegates to the
     * private constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<ReminderModel> CREATOR = new Parcelable.Creator<ReminderModel>() {
        private static transient IpChange $ipChange;

        @Override
        public ReminderModel createFromParcel(Parcel source) {
            IpChange ipChange = $ipChange;
            String key = "340689821";
            boolean supported = AndroidInstantRuntime.support(ipChange, key);
            if (supported) {
                return (ReminderModel) ipChange.ipc$dispatch(key, new Object[]{this, source});
            }
            return new ReminderModel(source);
        }

        @Override
        public ReminderModel[] newArray(int size) {
            IpChange ipChange = $ipChange;
            String key = "-1898964870";
            boolean supported = AndroidInstantRuntime.support(ipChange, key);
            if (supported) {
                return (ReminderModel[]) ipChange.ipc$dispatch(key, new Object[]{this, Integer.valueOf(size)});
            }
            return new ReminderModel[size];
        }
    };
    public long eventId;
    public long id;
    public int method;
    public int minutes;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange ipChange = $ipChange;
        String key = "154288379";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            ipChange.ipc$dispatch(key, new Object[]{this, dest, Integer.valueOf(flags)});
            return;
        }
        // Write order is id, eventId, minutes, method and must match the read order in the Parcel
        // constructor, since a Parcel carries no field names.
        dest.writeLong(this.id);
        dest.writeLong(this.eventId);
        dest.writeInt(this.minutes);
        dest.writeInt(this.method);
    }

    @Override
    public long getId() {
        IpChange ipChange = $ipChange;
        String key = "225163595";
        boolean supported = AndroidInstantRuntime.support(ipChange, key);
        if (supported) {
            return ((Long) ipChange.ipc$dispatch(key, new Object[]{this})).longValue();
        }
        return this.id;
    }

    public ReminderModel() {
    }

    /**
     * Reads back in the same order writeToParcel wrote; reordering either side would put values
     * into the wrong fields.
     */
    private ReminderModel(Parcel in) {
        this.id = in.readLong();
        this.eventId = in.readLong();
        this.minutes = in.readInt();
        this.method = in.readInt();
    }
}
