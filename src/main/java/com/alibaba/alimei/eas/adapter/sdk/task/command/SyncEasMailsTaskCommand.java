/*
 * A parcelable task command that, when run, builds a SyncEasMailsTask for one folder of an
 * account. Sync type, folder id and force flag are written after the parent's fields and read back
 * in that order by the private constructor. genBizUUID keys the command by account, folder and
 * sync type.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.SyncEasMailsTask;

/**
 * Runs SyncEasMailsTask for one folder of an Exchange account. Without the last argument the
 * sync is forced (a refresh the user asked for).
 */
public class SyncEasMailsTaskCommand extends AbstractTaskCommand {

    private final int mSyncType;
    private final long mFolderId;
    private final boolean mForceRefresh;

    public SyncEasMailsTaskCommand(String accountName, int syncType, long folderId) {
        // The three-argument form passes true for forceRefresh.
        this(accountName, syncType, folderId, true);
    }

    public SyncEasMailsTaskCommand(String accountName, int syncType, long folderId, boolean forceRefresh) {
        super(accountName);
        this.mSyncType = syncType;
        this.mFolderId = folderId;
        this.mForceRefresh = forceRefresh;
    }

    /**
     * The read order is the parent first, then sync type, folder id and force flag, matching
     * writeToParcel.
     */
    private SyncEasMailsTaskCommand(Parcel in) {
        buildFromParcel(in);
        this.mSyncType = in.readInt();
        this.mFolderId = in.readLong();
        this.mForceRefresh = getBooleanValue(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcelParent(out, flags);
        out.writeInt(mSyncType);
        out.writeLong(mFolderId);
        out.writeInt(getIntValue(mForceRefresh));
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The task takes the folder id before the sync type, the reverse of the field order.
        return new SyncEasMailsTask(mAccountName, mFolderId, mSyncType, mForceRefresh);
    }

    /** One key per account, folder and sync type. */
    @Override
    public String genBizUUID(Context context) {
        // The key takes the form SyncEasMailsTaskCommand:accountName:folderId:syncType, for
        // example SyncEasMailsTaskCommand:name:7:1. forceRefresh is not part of it.
        return SyncEasMailsTaskCommand.class.getSimpleName() + ":" + mAccountName + ":" + mFolderId + ":" + mSyncType;
    }

    /**
     * Parcelable requires this CREATOR to rebuild the command through the private constructor.
     */
    public static final Parcelable.Creator<SyncEasMailsTaskCommand> CREATOR = new Parcelable.Creator<SyncEasMailsTaskCommand>() {
        @Override
        public SyncEasMailsTaskCommand createFromParcel(Parcel source) {
            return new SyncEasMailsTaskCommand(source);
        }

        @Override
        public SyncEasMailsTaskCommand[] newArray(int size) {
            return new SyncEasMailsTaskCommand[size];
        }
    };
}
