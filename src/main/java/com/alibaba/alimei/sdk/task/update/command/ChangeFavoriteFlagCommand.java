/*
 * Carries only an account name and id through an Android Parcel and turns them into a
 * MailChangeFavoriteFlagTask. It also supplies a key built from the account id. The task and the
 * key are both created lazily and kept on the instance.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailChangeFavoriteFlagTask;

public class ChangeFavoriteFlagCommand extends AbstractTaskCommand {
    private static final String TAG = ChangeFavoriteFlagCommand.class.getSimpleName();

    private long accountId;

    /**
     * Cached result of buildCommandTask. It is not written to the parcel, so a copy rebuilt from a
     * parcel starts with no task.
     */
    private AbsTask task;

    private String mUUID = null;

    /**
     * Must read in the same order writeToParcel writes: the parent's data, then the account id.
     */
    private ChangeFavoriteFlagCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
    }

    /**
     * Creates the task on the first call only, so repeated calls on one instance return the same
     * object.
     */
    @Override
    public AbsTask buildCommandTask(Context context) {
        if (task == null) {
            task = new MailChangeFavoriteFlagTask(mAccountName, this.accountId);
        }
        return task;
    }

    /**
     * For account id 42 the key is "ChangeFavoriteFlagCommand:42". Every command for that account
     * therefore shares one key.
     */
    @Override
    public String genBizUUID(Context context) {
        if (mUUID == null) {
            mUUID = TAG + ":" + accountId;
        }
        return mUUID;
    }

    public ChangeFavoriteFlagCommand(String accountName, long accountId) {
        super(accountName);
        this.accountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.accountId);
    }

    public static final Parcelable.Creator<ChangeFavoriteFlagCommand> CREATOR = new Parcelable.Creator<ChangeFavoriteFlagCommand>() {

        @Override
        public ChangeFavoriteFlagCommand createFromParcel(Parcel source) {
            return new ChangeFavoriteFlagCommand(source);
        }

        @Override
        public ChangeFavoriteFlagCommand[] newArray(int size) {
            return new ChangeFavoriteFlagCommand[size];
        }
    };
}
