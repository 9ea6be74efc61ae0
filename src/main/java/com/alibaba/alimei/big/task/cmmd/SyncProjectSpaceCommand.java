/*
 * Carries a project space sync request as a parcelable command and hands the framework a
 * SyncProjectSpaceTask for the stored account and project. buildCommandTask creates the task once
 * and returns the cached instance afterwards. The parcel holds accountId, accountName and
 * projectId, written and read in that order; the cached task is left out, so a copy restored from
 * a parcel builds its own on first use.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncProjectSpaceTask;

public class SyncProjectSpaceCommand extends AbstractTaskCommand {

    private SyncProjectSpaceTask task;

    private long accountId;

    private String accountName;

    private String projectId;

    public SyncProjectSpaceCommand(String accountName, long accountId, String projectId) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.projectId = projectId;
    }

    @Override
    public String genBizUUID(Context context) {
        // e.g. accountId 7 and projectId "p1" give "SyncProjectSpaceCommand:7:p1".
        return "SyncProjectSpaceCommand:" + accountId + ":" + projectId;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // Because the task is created only here, repeated calls on one command share a single task
        // object.
        if (task == null) {
            task = new SyncProjectSpaceTask(accountName, accountId, projectId);
        }
        return task;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(accountName);
        dest.writeString(projectId);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<SyncProjectSpaceCommand> CREATOR = new Creator<SyncProjectSpaceCommand>() {

        @Override
        public SyncProjectSpaceCommand createFromParcel(Parcel in) {
            return new SyncProjectSpaceCommand(in);
        }

        @Override
        public SyncProjectSpaceCommand[] newArray(int size) {
            return new SyncProjectSpaceCommand[size];
        }
    };

    /**
     * Field order here must match writeToParcel; reading a string before the long would misalign
     * every value.
     */
    protected SyncProjectSpaceCommand(Parcel dest) {
        accountId = dest.readLong();
        accountName = dest.readString();
        projectId = dest.readString();
    }
}
