/*
 * Shared-calendar counterpart of the delete command. It carries the owning account, the shared
 * account name, a server id and a local event id. It can be written to and rebuilt from a Parcel,
 * and when run it builds a SharedCalendarDeleteTask from those four values.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.SharedCalendarDeleteTask;

public class DeleteSharedCalendarCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<DeleteSharedCalendarCommand> CREATOR = new Parcelable.Creator<DeleteSharedCalendarCommand>() {
        @Override
        public DeleteSharedCalendarCommand createFromParcel(Parcel source) {
            return new DeleteSharedCalendarCommand(source);
        }

        @Override
        public DeleteSharedCalendarCommand[] newArray(int size) {
            return new DeleteSharedCalendarCommand[size];
        }
    };
    private static final String TAG = "DeleteSharedCalendarCommand";
    private long mEventId;
    private String mServerId;
    private String mSharedAccountName;

    public DeleteSharedCalendarCommand(String accountName, String sharedAccountName, String serverId, long eventId) {
        super(accountName);
        this.mSharedAccountName = sharedAccountName;
        this.mServerId = serverId;
        this.mEventId = eventId;
    }

    /**
     * The read order must mirror writeToParcel: account, shared account, server id, then event id.
     * The three strings are positional, so a mismatch swaps values silently instead of failing.
     */
    public DeleteSharedCalendarCommand(Parcel in) {
        this.mAccountName = in.readString();
        this.mSharedAccountName = in.readString();
        this.mServerId = in.readString();
        this.mEventId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SharedCalendarDeleteTask(this.mAccountName, this.mSharedAccountName, this.mServerId, this.mEventId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key joins all four values with colons. For example, acct, owner, srv7 and 42 give
        // "DeleteSharedCalendarCommand:acct:owner:srv7:42", and a null string shows up as "null".
        return "DeleteSharedCalendarCommand:" + this.mAccountName + ":" + this.mSharedAccountName + ":" + this.mServerId + ":" + this.mEventId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAccountName);
        dest.writeString(this.mSharedAccountName);
        dest.writeString(this.mServerId);
        dest.writeLong(this.mEventId);
    }
}
