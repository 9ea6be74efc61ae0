/*
 * Wraps a mail detail download for one account as a parcelable command whose only payload is the
 * account name, which it passes to DownloadMailDetailTask.
 */
package com.alibaba.alimei.sdk.task.download.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import mail.download.DownloadMailDetailTask;

public class DownloadMailDetailCommand extends AbstractTaskCommand {

    private final static String TAG = "DownloadMailDetailCommand";

    public static final Parcelable.Creator<DownloadMailDetailCommand> CREATOR = new Parcelable.Creator<DownloadMailDetailCommand>() {

        @Override
        public DownloadMailDetailCommand createFromParcel(Parcel source) {
            return new DownloadMailDetailCommand(source);
        }

        @Override
        public DownloadMailDetailCommand[] newArray(int size) {
            return new DownloadMailDetailCommand[size];
        }
    };

    public DownloadMailDetailCommand(String accountName) {
        super(accountName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the account name goes into the parcel, matching the single read in the private
        // parcel constructor.
        dest.writeString(mAccountName);
    }

    private DownloadMailDetailCommand(Parcel in) {
        mAccountName = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new DownloadMailDetailTask(mAccountName);
    }

    @Override
    public String genBizUUID(Context context) {
        // There is one key per account, so two commands for the same account produce the same key.
        return TAG + ":" + mAccountName;
    }
}
