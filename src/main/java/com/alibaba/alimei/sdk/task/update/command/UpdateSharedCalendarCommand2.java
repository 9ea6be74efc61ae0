/*
 * Carries an update to an event in a calendar shared from another account. Four values travel
 * together: the own account, the local event id, the sharing account and a server id. They are
 * written to a Parcel, read back, handed to UpdateSharedCalendarTask2, and all joined into the
 * genBizUUID key.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UpdateSharedCalendarTask2;

public class UpdateSharedCalendarCommand2 extends AbstractTaskCommand {

    private long mEventId;

    private final String mSharedAccountName;

    private final String mServerId;

    private static final String TAG = "UpdateSharedCalendarCommand2";

    public UpdateSharedCalendarCommand2(String accountName, long eventId, String sharedAccountName, String serverId) {
        super(accountName);
        this.mEventId = eventId;
        mSharedAccountName = sharedAccountName;
        mServerId = serverId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeLong(mEventId);
        dest.writeString(mSharedAccountName);
        dest.writeString(mServerId);
    }

    /**
     * Reads string, long, string, string, mirroring writeToParcel; a new field must go in at the
     * same position in both methods.
     */
    public UpdateSharedCalendarCommand2(Parcel in) {
        mAccountName = in.readString();
        mEventId = in.readLong();
        mSharedAccountName = in.readString();
        mServerId = in.readString();
    }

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

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The argument order here differs from the constructor's: the shared account name comes
        // before the server id, and the event id goes last.
        return new UpdateSharedCalendarTask2(mAccountName, mSharedAccountName, mServerId, mEventId);
    }

    /**
     * Account "acct", event 42, server id "s1" and shared account "team" yield
     * "UpdateSharedCalendarCommand2:acct:42:s1:team"; a null server id appears as the text "null".
     */
    @Override
    public String genBizUUID(Context context) {
        StringBuilder uuid = new StringBuilder();
        uuid.append(TAG).append(":");
        uuid.append(mAccountName).append(":");
        uuid.append(mEventId).append(":");
        uuid.append(mServerId).append(":");
        uuid.append(mSharedAccountName);
        return uuid.toString();
    }
}
