/*
 * Carries a user space sync request for one account as a parcelable command and provides a
 * SyncUserSpaceTask built from the stored account name and id. The task is created on the first
 * buildCommandTask call and cached for later calls on the same instance. Only accountId and
 * accountName are parcelled, the long first, and the protected Parcel constructor reads them in
 * that order.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncUserSpaceTask;

public class SyncUserSpaceCommand extends AbstractTaskCommand {

    private SyncUserSpaceTask task;

    private long accountId;

    private String accountName;

    public SyncUserSpaceCommand(String accountName, long accountId) {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    @Override
    public String genBizUUID(Context context) {
        // The key depends only on accountId, e.g. id 7 gives "SyncUserSpaceCommand:7".
        return "SyncUserSpaceCommand:" + accountId;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new SyncUserSpaceTask(accountName, accountId);
        }
        return task;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(accountName);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<SyncUserSpaceCommand> CREATOR = new Creator<SyncUserSpaceCommand>() {

        @Override
        public SyncUserSpaceCommand createFromParcel(Parcel in) {
            return new SyncUserSpaceCommand(in);
        }

        @Override
        public SyncUserSpaceCommand[] newArray(int size) {
            return new SyncUserSpaceCommand[size];
        }
    };

    protected SyncUserSpaceCommand(Parcel dest) {
        accountId = dest.readLong();
        accountName = dest.readString();
    }
}
