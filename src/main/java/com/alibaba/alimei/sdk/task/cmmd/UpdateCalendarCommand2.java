/*
 * Carries an account name and a calendar event id as a parcelable command that builds an
 * UpdateCalendarTask2 for that event. The parcel holds only these two values: the account name
 * first, then the event id.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.UpdateCalendarTask2;

public class UpdateCalendarCommand2 extends AbstractTaskCommand {

    private final static String TAG = "UpdateCalendarCommand2";

    private long mEventId;

    public static final Parcelable.Creator<UpdateCalendarCommand2> CREATOR = new Parcelable.Creator<UpdateCalendarCommand2>() {

        @Override
        public UpdateCalendarCommand2 createFromParcel(Parcel source) {
            return new UpdateCalendarCommand2(source);
        }

        @Override
        public UpdateCalendarCommand2[] newArray(int size) {
            return new UpdateCalendarCommand2[size];
        }
    };

    public UpdateCalendarCommand2(String accountName, long eventId) {
        super(accountName);
        mEventId = eventId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the parcel constructor, which reads the string first and
        // then the long. Swapping either side misreads the stream.
        dest.writeString(mAccountName);
        dest.writeLong(mEventId);
    }

    public UpdateCalendarCommand2(Parcel in) {
        mAccountName = in.readString();
        mEventId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateCalendarTask2(mAccountName, mEventId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key combines the account and the event id. For example, account a and event 7 give
        // "UpdateCalendarCommand2:a:7".
        return TAG + ":" + mAccountName + ":" + mEventId;
    }
}
