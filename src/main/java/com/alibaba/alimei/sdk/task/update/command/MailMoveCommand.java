/*
 * Carries an account name and id across an Android Parcel and converts them into a
 * MailMoveFolderTask. It also gives a key built from the account id. The task and the key are made
 * on first request and reused afterwards.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailMoveFolderTask;

public class MailMoveCommand extends AbstractTaskCommand {
    private static final String TAG = MailMoveCommand.class.getSimpleName();

    private long accountId;

    /**
     * Cached task. It is not written to the parcel, so an unparcelled copy creates its own.
     */
    private AbsTask task;

    private String mUUID = null;

    /**
     * Must consume the parcel in writeToParcel's order: parent data, then the account id.
     */
    private MailMoveCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
    }

    /**
     * The first call creates the task; later calls return that instance.
     */
    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new MailMoveFolderTask(mAccountName, this.accountId);
        }
        return task;
    }

    /**
     * For account id 6 the key is "MailMoveCommand:6". Every move command for that account shares
     * it.
     */
    @Override
    public String genBizUUID(Context context) {
        if (mUUID == null) {
            mUUID = TAG + ":" + accountId;
        }
        return mUUID;
    }

    public MailMoveCommand(String accountName, long accountId) {
        super(accountName);
        this.accountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.accountId);
    }

    public static final Parcelable.Creator<MailMoveCommand> CREATOR = new Parcelable.Creator<MailMoveCommand>() {

        @Override
        public MailMoveCommand createFromParcel(Parcel source) {
            return new MailMoveCommand(source);
        }

        @Override
        public MailMoveCommand[] newArray(int size) {
            return new MailMoveCommand[size];
        }
    };
}
