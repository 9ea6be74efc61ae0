/*
 * Sends an account name and id through an Android Parcel and later turns them into a
 * MailDeletedTask. It also gives a key built only from the account id. The task and the key are
 * lazily created and cached per instance.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailDeletedTask;

public class MailDeleteCommand extends AbstractTaskCommand {
    private static final String TAG = MailDeleteCommand.class.getSimpleName();

    private long accountId;

    /**
     * Cached by buildCommandTask and never parcelled, so a copy rebuilt through CREATOR starts
     * without one.
     */
    private AbsTask task;

    private String mUUID = null;

    /**
     * Mirrors writeToParcel: the parent's data first, then the account id.
     */
    private MailDeleteCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
    }

    /**
     * Returns the same task on each call after the first.
     */
    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new MailDeletedTask(mAccountName, this.accountId);
        }
        return task;
    }

    /**
     * For account id 4 the key is "MailDeleteCommand:4". It holds no other field, so all delete
     * commands for that account share it.
     */
    @Override
    public String genBizUUID(Context context) {
        if (mUUID == null) {
            mUUID = TAG + ":" + accountId;
        }
        return mUUID;
    }

    public MailDeleteCommand(String accountName, long accountId) {
        super(accountName);
        this.accountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.accountId);
    }

    public static final Parcelable.Creator<MailDeleteCommand> CREATOR = new Parcelable.Creator<MailDeleteCommand>() {

        @Override
        public MailDeleteCommand createFromParcel(Parcel source) {
            return new MailDeleteCommand(source);
        }

        @Override
        public MailDeleteCommand[] newArray(int size) {
            return new MailDeleteCommand[size];
        }
    };
}
