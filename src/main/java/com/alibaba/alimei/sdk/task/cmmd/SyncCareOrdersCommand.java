/*
 * Requests a care-orders sync for one account by building a CareOrdersSyncTask from the account
 * name. That name is the only value written to and read from a Parcel.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.sync.CareOrdersSyncTask;

public class SyncCareOrdersCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<SyncCareOrdersCommand> CREATOR = new Parcelable.Creator<SyncCareOrdersCommand>() {
        @Override
        public SyncCareOrdersCommand createFromParcel(Parcel source) {
            return new SyncCareOrdersCommand(source);
        }

        @Override
        public SyncCareOrdersCommand[] newArray(int size) {
            return new SyncCareOrdersCommand[size];
        }
    };
    private static final String TAG = "SyncCareOrdersCommand";
    private String mAccountName;
    private String mUUID;

    @Override
    public String genBizUUID(Context context) {
        // The key is built once and cached. It is not parceled, so an unparceled copy rebuilds the
        // same text, for example "SyncCareOrdersCommand:acct1" for account acct1.
        if (this.mUUID == null) {
            this.mUUID = "SyncCareOrdersCommand:" + this.mAccountName;
        }
        return this.mUUID;
    }

    public SyncCareOrdersCommand(String accountName) {
        this.mAccountName = accountName;
    }

    private SyncCareOrdersCommand(Parcel source) {
        this.mAccountName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written, with no parent state, which matches the single read in the
        // Parcel constructor.
        dest.writeString(this.mAccountName);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new CareOrdersSyncTask(this.mAccountName);
    }
}
