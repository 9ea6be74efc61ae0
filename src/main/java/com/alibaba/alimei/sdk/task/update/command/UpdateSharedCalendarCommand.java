/*
 * Wraps an update of a shared calendar, named by a shared account name and a server id, as a task
 * for the owning account. Both values are final and are set either from the public constructor or
 * from a Parcel. Each build creates a fresh UpdateSharedCalendarTask, and the business UUID joins
 * a fixed prefix, the account name, the shared account name and the server id. Parceling writes
 * parent fields, then the shared account name, then the server id.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UpdateSharedCalendarTask;

public class UpdateSharedCalendarCommand extends AbstractTaskCommand {

    /**
     * Final, so each constructor must assign both this and mServerId exactly once.
     */
    private final String mSharedAccountName;

    private final String mServerId;

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        writeToParcelParent(dest, flags);
        dest.writeString(mSharedAccountName);
        dest.writeString(mServerId);
    }

    /**
     * 创建UpdateSharedCalendarCommand
     * @param accountName
     * @param serverId
     */
    public UpdateSharedCalendarCommand(final String accountName, final String sharedAccountName, final String serverId) {
        super(accountName);
        mSharedAccountName = sharedAccountName;
        mServerId = serverId;
    }

    private UpdateSharedCalendarCommand(Parcel in) {
        // Reads follow the write order: parent fields, shared account name, server id.
        buildFromParcel(in);
        mSharedAccountName = in.readString();
        mServerId = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(final Context context) {
        // Nothing is cached, so each call returns a new task built from the same three names.
        return new UpdateSharedCalendarTask(mAccountName, mSharedAccountName, mServerId);
    }

    @Override
    public String genBizUUID(final Context context) {
        // Example: "me", "other" and "s1" give "UpdateSharedCalendarCommand : me : other:s1"; the
        // separators are mixed, and changing them changes the UUID for the same inputs.
        return "UpdateSharedCalendarCommand : " + mAccountName + " : " + mSharedAccountName + ":" + mServerId;
    }

    public static final Parcelable.Creator<UpdateSharedCalendarCommand> CREATOR = new Creator<UpdateSharedCalendarCommand>() {
        @Override
        public UpdateSharedCalendarCommand createFromParcel(final Parcel parcel) {
            return new UpdateSharedCalendarCommand(parcel);
        }

        @Override
        public UpdateSharedCalendarCommand[] newArray(final int i) {
            return new UpdateSharedCalendarCommand[i];
        }
    };
}
