/*
 * Wraps an account name and a full-sync flag into a parcelable task command whose buildCommandTask
 * creates a SyncFolderTask with both values. writeToParcel writes the parent's fields first and
 * then the flag as an int, and the private Parcel constructor reads them back in that same order,
 * so the two must be changed together.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.task.SyncFolderTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * 文件夹同步Command
 *
 */
public class SyncImapFolderTaskCommand extends AbstractTaskCommand {

    /**
     * 是否全量
     */
    private boolean isFullSync;

    @Override
    public String genBizUUID(Context context) {
        // The key holds only the account name, so a full and an incremental command for the same
        // account produce equal strings.
        return "SyncCommonFolderTaskCommand:" + mAccountName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        // The boolean goes through getIntValue because it is stored as an int, and getBooleanValue
        // in the Parcel constructor turns it back.
        dest.writeInt(getIntValue(isFullSync));
    }

    public SyncImapFolderTaskCommand(String accountName, boolean isFullSync) {
        super(accountName);
        this.isFullSync = isFullSync;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncFolderTask(mAccountName, isFullSync);
    }

    public static final Parcelable.Creator<SyncImapFolderTaskCommand> CREATOR = new Parcelable.Creator<SyncImapFolderTaskCommand>() {
        @Override
        public SyncImapFolderTaskCommand createFromParcel(Parcel source) {
            return new SyncImapFolderTaskCommand(source);
        }

        @Override
        public SyncImapFolderTaskCommand[] newArray(int size) {
            return new SyncImapFolderTaskCommand[size];
        }
    };

    private SyncImapFolderTaskCommand(Parcel source) {
        super.buildFromParcel(source);
        // This read must come after buildFromParcel, matching the write order in writeToParcel.
        isFullSync = getBooleanValue(source.readInt());
    }

}
