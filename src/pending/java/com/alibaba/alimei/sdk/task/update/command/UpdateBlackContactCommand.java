/*
 * Turns an account name and an account id into an UpdateBlackContactTask. The two values are the
 * whole parcel payload and also make up the genBizUUID key.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UpdateBlackContactTask;

import util.CacheKeys;

public class UpdateBlackContactCommand extends AbstractTaskCommand {

    private String mAccountName;
    private long mAccountId;

    /**
     * Differs from the class name and is used only as the key prefix.
     */
    private static final String TAG = "AddBlackContactCommand";

    public static final Parcelable.Creator<UpdateBlackContactCommand> CREATOR = new Parcelable.Creator<UpdateBlackContactCommand>() {
        @Override
        public UpdateBlackContactCommand createFromParcel(Parcel source) {
            return new UpdateBlackContactCommand(source);
        }

        @Override
        public UpdateBlackContactCommand[] newArray(int size) {
            return new UpdateBlackContactCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeLong(mAccountId);
    }

    public UpdateBlackContactCommand(String accountName, long accountId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
    }

    /**
     * Private; CREATOR is the only caller here, and it reads string then long to match
     * writeToParcel.
     */
    private UpdateBlackContactCommand(Parcel in) {
        mAccountName = in.readString();
        mAccountId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateBlackContactTask(mAccountName, mAccountId);
    }

    /**
     * For account "acct" with id 7, the key is built from "AddBlackContactCommand", ":", "acct",
     * ":", 7, so it is the same for every command on that account.
     */
    @Override
    public String genBizUUID(Context context) {
        return CacheKeys.concat(TAG, ":", mAccountName, ":", mAccountId);
    }
}
