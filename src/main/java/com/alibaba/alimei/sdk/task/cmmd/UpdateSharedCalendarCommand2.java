/*
 * Packs an event on a shared calendar for one account, with its event id, shared account name and
 * server id, into a parcelable command that builds an UpdateSharedCalendarTask2. The four values
 * are written and read back in one fixed order.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.UpdateSharedCalendarTask2;

public class UpdateSharedCalendarCommand2 extends AbstractTaskCommand {

    private final static String TAG = "UpdateSharedCalendarCommand2";

    private long mEventId;
    /**
     * These final fields must be assigned in both constructors; the parcel constructor sets them
     * from the stream.
     */
    private final String mSharedAccountName;
    private final String mServerId;

    public static final Parcelable.Creator<UpdateSharedCalendarCommand2> CREATOR = new Parcelable.Creator<UpdateSharedCalendarCommand2>() {

        @Override
        public UpdateSharedCalendarCommand2 createFromParcel(Parcel source) {
            return new UpdateSharedCalendarCommand2(source);
        }

        @Override
        public UpdateSharedCalendarCommand2[] newArray(int size) {
            return new UpdateSharedCalendarCommand2[size];
        }
    };

    public UpdateSharedCalendarCommand2(String accountName, long eventId, String sharedAccountName, String serverId) {
        super(accountName);
        mEventId = eventId;
        mSharedAccountName = sharedAccountName;
        mServerId = serverId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is account, event id, shared account, server id. The parcel constructor
        // reads them in exactly this order.
        dest.writeString(mAccountName);
        dest.writeLong(mEventId);
        dest.writeString(mSharedAccountName);
        dest.writeString(mServerId);
    }

    public UpdateSharedCalendarCommand2(Parcel in) {
        mAccountName = in.readString();
        mEventId = in.readLong();
        mSharedAccountName = in.readString();
        mServerId = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The task takes the shared account name and the server id before the event id, which
        // differs from the field order used here.
        return new UpdateSharedCalendarTask2(mAccountName, mSharedAccountName, mServerId, mEventId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The server id comes before the shared account name in the key. For example, account a,
        // event 7, server s and shared account b give "UpdateSharedCalendarCommand2:a:7:s:b".
        return TAG + ":" + mAccountName + ":" + mEventId + ":" + mServerId
                + ":" + mSharedAccountName;
    }
}
