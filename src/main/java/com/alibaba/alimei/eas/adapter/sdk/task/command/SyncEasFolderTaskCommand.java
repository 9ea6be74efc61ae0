/*
 * A parcelable task command that, when run, builds a SyncEasFolderTask for an account, carrying
 * the reset flag across the Parcel as an int.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.SyncEasFolderTask;

/**
 * Runs SyncEasFolderTask for an Exchange account; resetKey makes the sync start from "0".
 */
public class SyncEasFolderTaskCommand extends AbstractTaskCommand {

    private final boolean mResetKey;

    public SyncEasFolderTaskCommand(String accountName, boolean resetKey) {
        super(accountName);
        this.mResetKey = resetKey;
    }

    private SyncEasFolderTaskCommand(Parcel in) {
        buildFromParcel(in);
        // The flag is read after the parent's fields, as writeToParcel writes it.
        this.mResetKey = getBooleanValue(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcelParent(out, flags);
        out.writeInt(getIntValue(mResetKey));
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The account name and the reset flag are the only inputs the task gets.
        return new SyncEasFolderTask(mAccountName, mResetKey);
    }

    /** One folder sync per account at a time. */
    @Override
    public String genBizUUID(Context context) {
        // The key takes the form SyncEasFolderTaskCommand:accountName, with no reset flag, so a
        // reset sync and a plain sync of one account share a key.
        return SyncEasFolderTaskCommand.class.getSimpleName() + ":" + mAccountName;
    }

    /**
     * Parcelable requires this CREATOR to rebuild the command through the private constructor.
     */
    public static final Parcelable.Creator<SyncEasFolderTaskCommand> CREATOR = new Parcelable.Creator<SyncEasFolderTaskCommand>() {
        @Override
        public SyncEasFolderTaskCommand createFromParcel(Parcel source) {
            return new SyncEasFolderTaskCommand(source);
        }

        @Override
        public SyncEasFolderTaskCommand[] newArray(int size) {
            return new SyncEasFolderTaskCommand[size];
        }
    };
}
