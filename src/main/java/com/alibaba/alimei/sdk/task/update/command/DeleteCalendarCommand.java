/*
 * Describes deletion of one calendar event as a parcelable task command. It carries the account
 * name and the local event id, can be written to and rebuilt from a Parcel, and when run builds a
 * CalendarDeleteTask from those same two values.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.CalendarDeleteTask;

public class DeleteCalendarCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<DeleteCalendarCommand> CREATOR = new Parcelable.Creator<DeleteCalendarCommand>() {
        @Override
        public DeleteCalendarCommand createFromParcel(Parcel source) {
            return new DeleteCalendarCommand(source);
        }

        @Override
        public DeleteCalendarCommand[] newArray(int size) {
            return new DeleteCalendarCommand[size];
        }
    };
    private static final String TAG = "DeleteCalendarCommand";
    private long mEventId;

    public DeleteCalendarCommand(String accountName, long eventId) {
        super(accountName);
        this.mEventId = eventId;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, account name then event id.
     * Changing one side without the other mixes up the values.
     */
    public DeleteCalendarCommand(Parcel in) {
        this.mAccountName = in.readString();
        this.mEventId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new CalendarDeleteTask(this.mAccountName, this.mEventId);
    }

    @Override
    public String genBizUUID(Context context) {
        // Identity key built from both values. For example, account "acct" and event 42 give
        // "DeleteCalendarCommand:acct:42", so two commands for the same event share one key.
        return "DeleteCalendarCommand:" + this.mAccountName + ":" + this.mEventId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAccountName);
        dest.writeLong(this.mEventId);
    }
}
