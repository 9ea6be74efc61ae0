/*
 * Carries a project sync request for one account as a parcelable command and hands the framework a
 * SyncProjectTask built from the stored account name and id. The task is created on the first
 * buildCommandTask call and cached, so later calls on the same instance return that same task.
 * Only accountId and accountName go into the parcel, not the cached task, so a command rebuilt
 * from a parcel creates its own task.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncProjectTask;

public class SyncProjectCommand extends AbstractTaskCommand {

    private SyncProjectTask task;

    private long accountId;

    private String accountName;

    public SyncProjectCommand(String accountName, long accountId) {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    @Override
    public String genBizUUID(Context context) {
        // The key depends on accountId alone, e.g. id 7 gives "SyncProjectCommand:7".
        return "SyncProjectCommand:" + accountId;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new SyncProjectTask(accountName, accountId);
        }
        return task;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(accountName);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<SyncProjectCommand> CREATOR = new Creator<SyncProjectCommand>() {

        @Override
        public SyncProjectCommand createFromParcel(Parcel in) {
            return new SyncProjectCommand(in);
        }

        @Override
        public SyncProjectCommand[] newArray(int size) {
            return new SyncProjectCommand[size];
        }
    };

    protected SyncProjectCommand(Parcel dest) {
        accountId = dest.readLong();
        accountName = dest.readString();
    }
}
