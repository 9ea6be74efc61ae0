/*
 * Turns one calendar event update for an account into a parcelable command that can be rebuilt
 * from a Parcel and later turned into an UpdateCalendarTask2. The account name and event id move
 * together through writeToParcel, the Parcel constructor, the task constructor and the genBizUUID
 * key.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UpdateCalendarTask2;

public class UpdateCalendarCommand2 extends AbstractTaskCommand {
    private static final String TAG = "UpdateCalendarCommand2";
    private long mEventId;

    public UpdateCalendarCommand2(String accountName, long eventId){
        super(accountName);
        this.mEventId = eventId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeLong(mEventId);
    }
    /**
     * Reads the fields in the same order writeToParcel wrote them, string then long; swapping
     * either side would mix up the account name and the event id.
     */
    public UpdateCalendarCommand2(Parcel in){
        mAccountName = in.readString();
        mEventId = in.readLong();
    }


    public static final Parcelable.Creator<UpdateCalendarCommand2> CREATOR = new Parcelable.Creator<UpdateCalendarCommand2>(){

        @Override
        public UpdateCalendarCommand2 createFromParcel(Parcel source) {
            return new UpdateCalendarCommand2(source);
        }

        @Override
        public UpdateCalendarCommand2[] newArray(int size) {
            return new UpdateCalendarCommand2[size];
        }
    };

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateCalendarTask2(mAccountName, mEventId);
    }

    /**
     * Joins the tag, account and event id with colons, so account "acct" and event 42 give
     * "UpdateCalendarCommand2:acct:42".
     */
    @Override
    public String genBizUUID(Context context) {
        StringBuilder uuid = new StringBuilder();
        uuid.append(TAG).append(":");
        uuid.append(mAccountName).append(":");
        uuid.append(mEventId);
        return uuid.toString();
    }
}
