/*
 * Moves an account name and id through an Android Parcel, then produces a MailChangeTagsTask and a
 * key derived from the account id. The task and the key are each created on first use and then
 * kept on the instance.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailChangeTagsTask;

public class ChangeTagsCommand extends AbstractTaskCommand {
    private static final String TAG = ChangeTagsCommand.class.getSimpleName();

    private long accountId;

    /**
     * Not written to the parcel, so it is null again in a command rebuilt through CREATOR.
     */
    private AbsTask task;

    private String mUUID = null;

    /**
     * The read order, parent data then the account id, must mirror writeToParcel.
     */
    private ChangeTagsCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
    }

    /**
     * Builds the task only once, so every later call returns that same instance.
     */
    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new MailChangeTagsTask(mAccountName, this.accountId);
        }
        return task;
    }

    /**
     * For account id 12 the key is "ChangeTagsCommand:12". Commands for one account share it.
     */
    @Override
    public String genBizUUID(Context context) {
        if (mUUID == null) {
            mUUID = TAG + ":" + accountId;
        }
        return mUUID;
    }

    public ChangeTagsCommand(String accountName, long accountId) {
        super(accountName);
        this.accountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.accountId);
    }

    public static final Parcelable.Creator<ChangeTagsCommand> CREATOR = new Parcelable.Creator<ChangeTagsCommand>() {

        @Override
        public ChangeTagsCommand createFromParcel(Parcel source) {
            return new ChangeTagsCommand(source);
        }

        @Override
        public ChangeTagsCommand[] newArray(int size) {
            return new ChangeTagsCommand[size];
        }
    };
}
