/*
 * Wraps a calendar refresh for one account as a task command that carries only the account name.
 * Each buildCommandTask call creates a fresh UpdateCalendarTask, and the business UUID depends on
 * the account name alone.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UpdateCalendarTask;

public class UpdateCalendarCommand extends AbstractTaskCommand {

    public UpdateCalendarCommand(String accountName) {
        super(accountName);
    }

    @Override
    public AbsTask buildCommandTask(final Context context) {
        // Nothing is cached here, so each call returns a new task instance.
        return new UpdateCalendarTask(mAccountName);
    }

    @Override
    public String genBizUUID(final Context context) {
        // Example: account "a" gives "a : UpdateCalendarTask", so two commands for the same
        // account produce the same UUID.
        return mAccountName + " : " + "UpdateCalendarTask";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only parent fields are written, so the Parcel constructor reads nothing beyond them.
        writeToParcelParent(dest, flags);
    }

    /**
     * 创建UpdateCalendarCommand
     * @param in
     */
    private UpdateCalendarCommand(Parcel in) {
        buildFromParcel(in);
    }

    public static final Parcelable.Creator<UpdateCalendarCommand> CREATOR = new Creator<UpdateCalendarCommand>() {
        @Override
        public UpdateCalendarCommand createFromParcel(final Parcel parcel) {
            return new UpdateCalendarCommand(parcel);
        }

        @Override
        public UpdateCalendarCommand[] newArray(final int i) {
            return new UpdateCalendarCommand[i];
        }
    };
}
