/*
 * Carries a member sync request for one project of one account as a parcelable command, which
 * buildCommandTask turns into a SyncProjectMembersTask. The task is built on the first call and
 * reused by later calls on the same instance. writeToParcel and the Parcel constructor move
 * accountId, accountName and projectId in that order; the cached task is not written, so a copy
 * read from a parcel builds a new one.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncProjectMembersTask;

public class SyncProjectMembersCommand extends AbstractTaskCommand {

    private SyncProjectMembersTask task;

    private long accountId;

    private String accountName;

    private String projectId;

    public SyncProjectMembersCommand(String accountName, long accountId, String projectId) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.projectId = projectId;
    }

    @Override
    public String genBizUUID(Context context) {
        // For example, accountId 7 and projectId "p1" give "SyncProjectMembers:7:p1", so there is
        // one key per account and project pair.
        return "SyncProjectMembers:" + accountId + ":" + projectId;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new SyncProjectMembersTask(accountName, accountId, projectId);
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
    public static final Creator<SyncProjectMembersCommand> CREATOR = new Creator<SyncProjectMembersCommand>() {

        @Override
        public SyncProjectMembersCommand createFromParcel(Parcel in) {
            return new SyncProjectMembersCommand(in);
        }

        @Override
        public SyncProjectMembersCommand[] newArray(int size) {
            return new SyncProjectMembersCommand[size];
        }
    };

    protected SyncProjectMembersCommand(Parcel dest) {
        accountId = dest.readLong();
        accountName = dest.readString();
        projectId = dest.readString();
    }
}
