/*
 * Requests freeing mail storage, either for one account, given by name, id and an attachment
 * remain count, or for all accounts at once. The work is handed to a MailReleaseSpaceTask.
 * mTaskType selects the mode: 1 means all accounts, and any other value means one account. The
 * task is built on first request and then reused, and only the plain fields travel through a
 * Parcel.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailReleaseSpaceTask;

public class ReleaseMailSpaceCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<ReleaseMailSpaceCommand> CREATOR = new Parcelable.Creator<ReleaseMailSpaceCommand>() {
        @Override
        public ReleaseMailSpaceCommand createFromParcel(Parcel source) {
            return new ReleaseMailSpaceCommand(source);
        }

        @Override
        public ReleaseMailSpaceCommand[] newArray(int size) {
            return new ReleaseMailSpaceCommand[size];
        }
    };
    private static final String TAG = "ReleaseMailStorageCommand";
    private final int attachmentRemainCount;
    private long mAccountId;
    private MailReleaseSpaceTask mMailReleaseSpaceTask;
    /**
     * Set to 0 by the single-account constructor and to 1 by the all-account factory.
     */
    private int mTaskType;

    /**
     * Defaults to account id -1 and count 0, which are the values an all-account command keeps.
     */
    protected ReleaseMailSpaceCommand() {
        this.mAccountId = -1;
        this.attachmentRemainCount = 0;
        this.mTaskType = 0;
    }

    public static ReleaseMailSpaceCommand buildAllAccountReleaseCmmd() {
        // No account name is passed, so this command's key is "ReleaseMailStorageCommand:-1:1".
        ReleaseMailSpaceCommand cmd = new ReleaseMailSpaceCommand();
        cmd.mTaskType = 1;
        return cmd;
    }

    @Override
    public String genBizUUID(Context context) {
        return "ReleaseMailStorageCommand:" + this.mAccountId + ":" + this.mTaskType;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The task is cached, so repeated calls return the same instance. The cache is not
        // parceled, so an unparceled command builds a new one.
        if (this.mMailReleaseSpaceTask == null) {
            if (this.mTaskType == 1) {
                this.mMailReleaseSpaceTask = MailReleaseSpaceTask.buildReleaseAllAccountSpaceTask();
            } else {
                this.mMailReleaseSpaceTask = new MailReleaseSpaceTask(this.mAccountName, this.mAccountId, this.attachmentRemainCount);
            }
        }
        return this.mMailReleaseSpaceTask;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.mAccountId);
        dest.writeInt(this.attachmentRemainCount);
        dest.writeInt(this.mTaskType);
    }

    public ReleaseMailSpaceCommand(String accountName, long accountId, int attachmentRemainCount) {
        super(accountName);
        this.mAccountId = accountId;
        this.attachmentRemainCount = attachmentRemainCount;
        this.mTaskType = 0;
    }

    public ReleaseMailSpaceCommand(Parcel src) {
        this.mAccountId = -1;
        this.mTaskType = 0;
        buildFromParcel(src);
        this.mAccountId = src.readLong();
        this.attachmentRemainCount = src.readInt();
        this.mTaskType = src.readInt();
    }
}
