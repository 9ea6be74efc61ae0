/*
 * Holds read-status counts for one mail, identified by its server id, and passes them through a
 * Parcel. writeToParcel and the private Parcel constructor use the same four-field order.
 */
package com.alibaba.alimei.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MailReadStatusModel extends AbsBaseModel {
    private static transient IpChange $ipChange;

    public String mailServerId;

    public int unreadCount;

    public int totalToCount;

    public boolean hasUnknowStatus;

    /**
     * Used only by CREATOR. It reads a string, two ints, then the flag as an int, which matches
     * the order in writeToParcel.
     */
    private MailReadStatusModel(Parcel in) {
        mailServerId = in.readString();
        unreadCount = in.readInt();
        totalToCount = in.readInt();
        // The boolean travels as an int, and the base-class helpers getIntValue and
        // getBooleanValue convert it on each side.
        hasUnknowStatus = getBooleanValue(in.readInt());
    }

    public MailReadStatusModel() {
    }

    /**
     * Builds instances from a Parcel. Its own IpChange hook is separate from the class's hook.
     */
    public static final Parcelable.Creator<MailReadStatusModel> CREATOR = new Parcelable.Creator<MailReadStatusModel>() {
        private static transient IpChange $ipChange;

        @Override
        public MailReadStatusModel createFromParcel(Parcel source) {

            final IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "719936247")) {

                return (MailReadStatusModel) ipChange.ipc$dispatch("719936247", new Object[]{this, source});
            }
            return new MailReadStatusModel(source);
        }

        @Override
        public MailReadStatusModel[] newArray(int size) {

            final IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1688928934")) {

                return (MailReadStatusModel[]) ipChange.ipc$dispatch("-1688928934", new Object[]{this, Integer.valueOf(size)});
            }
            return new MailReadStatusModel[size];
        }
    };

    /**
     * Any change in order or type here must also be made in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        final IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-281040690")) {

            ipChange.ipc$dispatch("-281040690", new Object[]{this, dest, flags});
            return;
        }
        dest.writeString(mailServerId);
        dest.writeInt(unreadCount);
        dest.writeInt(totalToCount);
        dest.writeInt(getIntValue(hasUnknowStatus));
    }

}
