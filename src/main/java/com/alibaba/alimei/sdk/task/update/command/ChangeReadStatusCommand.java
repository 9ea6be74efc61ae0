/*
 * Wraps an account name and id so they survive an Android Parcel, then yields a
 * MailChangeReadStatusTask and a per-account key. Both values are built once per instance and
 * reused afterwards.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailChangeReadStatusTask;

public class ChangeReadStatusCommand extends AbstractTaskCommand {
    private static final String TAG = ChangeReadStatusCommand.class.getSimpleName();

    private long accountId;

    /**
     * Holds the task made by buildCommandTask. It is not parcelled, so an unparcelled copy builds
     * its own.
     */
    private AbsTask task;

    private String mUUID = null;

    /**
     * Reads the parent's data and then the account id, mirroring writeToParcel. Reordering either
     * side corrupts the account id.
     */
    private ChangeReadStatusCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
    }

    /**
     * The null check makes later calls return the first task instead of creating another.
     */
    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new MailChangeReadStatusTask(mAccountName, this.accountId);
        }
        return task;
    }

    /**
     * For account id 8 this yields "ChangeReadStatusCommand:8", the same for any command on that
     * account.
     */
    @Override
    public String genBizUUID(Context context) {
        if (mUUID == null) {
            mUUID = TAG + ":" + accountId;
        }
        return mUUID;
    }

    public ChangeReadStatusCommand(String accountName, long accountId) {
        super(accountName);
        this.accountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.accountId);
    }

    public static final Parcelable.Creator<ChangeReadStatusCommand> CREATOR = new Parcelable.Creator<ChangeReadStatusCommand>() {

        @Override
        public ChangeReadStatusCommand createFromParcel(Parcel source) {
            return new ChangeReadStatusCommand(source);
        }

        @Override
        public ChangeReadStatusCommand[] newArray(int size) {
            return new ChangeReadStatusCommand[size];
        }
    };
}
