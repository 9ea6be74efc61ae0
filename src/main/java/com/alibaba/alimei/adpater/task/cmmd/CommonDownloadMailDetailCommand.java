/*
 * Wraps a mail-detail download for an account as a parcelable command that starts a
 * DownloadMailDetailTask, carrying nothing but the account name. It writes and reads that name
 * directly rather than through writeToParcelParent and buildFromParcel. Each buildCommandTask call
 * creates a new task, and the business key is recomputed each time from the account name.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.task.DownloadMailDetailTask;

public class CommonDownloadMailDetailCommand extends AbstractTaskCommand {
    private static transient IpChange $ipChange;
    /**
     * Prefix of the business key, followed by a colon and the account name.
     */
    private static final String TAG = "CommonDownloadMailDetailCommand";
    public static final Parcelable.Creator<CommonDownloadMailDetailCommand> CREATOR = new Parcelable.Creator<CommonDownloadMailDetailCommand>() {
        private static transient IpChange $ipChange;

        @Override
        public CommonDownloadMailDetailCommand createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1736388898")) {
                return (CommonDownloadMailDetailCommand) change.ipc$dispatch("1736388898", new Object[]{this, parcel});
            }
            return new CommonDownloadMailDetailCommand(parcel);
        }

        @Override
        public CommonDownloadMailDetailCommand[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-703590087")) {
                return (CommonDownloadMailDetailCommand[]) change.ipc$dispatch("-703590087", new Object[]{this, size});
            }
            return new CommonDownloadMailDetailCommand[size];
        }
    };

    public CommonDownloadMailDetailCommand(String accountName) {
        super(accountName);
    }

    /**
     * Reads only the account name, mirroring writeToParcel; buildFromParcel is not called, so
     * nothing else is restored.
     */
    private CommonDownloadMailDetailCommand(Parcel source) {
        this.mAccountName = source.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "881575501")) {
            return (AbsTask) change.ipc$dispatch("881575501", new Object[]{this, context});
        }
        // A new task per call; nothing is cached on the command.
        return new DownloadMailDetailTask(this.mAccountName);
    }

    @Override
    public String genBizUUID(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-645629745")) {
            return (String) change.ipc$dispatch("-645629745", new Object[]{this, context});
        }
        // Example: account "a" yields "CommonDownloadMailDetailCommand:a", so all commands for one
        // account share a key.
        return TAG + ":" + this.mAccountName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "937715208")) {
            change.ipc$dispatch("937715208", new Object[]{this, dest, flags});
            return;
        }
        // Only the account name is written; this must match the single readString in the Parcel
        // constructor.
        dest.writeString(this.mAccountName);
    }
}
