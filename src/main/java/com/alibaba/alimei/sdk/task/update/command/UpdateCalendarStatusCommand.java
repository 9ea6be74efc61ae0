/*
 * Carries a status change for a calendar entry tied to a mail (mail id, calendar id, old and new
 * status) and turns it into an UpdateCalendarStatusTask. Each build creates a new task from the
 * stored fields. The business UUID uses only the account name, mail id and calendar id, so
 * commands differing only in status share one UUID. Parceling writes parent fields and then the
 * four values, and the private Parcel constructor mirrors that order.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UpdateCalendarStatusTask;

public class UpdateCalendarStatusCommand extends AbstractTaskCommand {

    String mMailId;
    String mCalendarId;
    /**
     * Passed in with oldStatus before status, while the Parcel writes status before oldStatus;
     * keep each order as it is when editing.
     */
    int status;
    int oldStatus;

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        writeToParcelParent(dest, flags);
        // The Parcel constructor must read in this same order: parent fields, mail id, calendar
        // id, status, then old status.
        dest.writeString(mMailId);
        dest.writeString(mCalendarId);
        dest.writeInt(status);
        dest.writeInt(oldStatus);
    }

    /**
     * 创建UpdateCalendarStatusCommand
     * @param accountName
     * @param mailId
     * @param calendarId
     * @param oldStatus
     * @param status
     */
    public UpdateCalendarStatusCommand(final String accountName, final String mailId, final String calendarId,
            int oldStatus, int status) {
        super(accountName);
        mMailId = mailId;
        mCalendarId = calendarId;
        this.status = status;
        // Both ints are kept as given; no range check is done here.
        this.oldStatus = oldStatus;
    }

    private UpdateCalendarStatusCommand(Parcel in) {
        buildFromParcel(in);
        mMailId = in.readString();
        mCalendarId = in.readString();
        status = in.readInt();
        oldStatus = in.readInt();
    }

    @Override
    public AbsTask buildCommandTask(final Context context) {
        // The task takes oldStatus before status, matching the public constructor's argument
        // order.
        return new UpdateCalendarStatusTask(mAccountName, mMailId, mCalendarId, oldStatus, status);
    }

    @Override
    public String genBizUUID(final Context context) {
        // Example: account "acc", mail "m1" and calendar "c9" give "acc:m1:c9"; neither status
        // value is part of it.
        return mAccountName + ":" + mMailId + ":" + mCalendarId;
    }

    public static final Parcelable.Creator<UpdateCalendarStatusCommand> CREATOR = new Creator<UpdateCalendarStatusCommand>() {
        @Override
        public UpdateCalendarStatusCommand createFromParcel(final Parcel parcel) {
            return new UpdateCalendarStatusCommand(parcel);
        }

        @Override
        public UpdateCalendarStatusCommand[] newArray(final int i) {
            return new UpdateCalendarStatusCommand[i];
        }
    };
}
