/*
 * Describes one space-file download as a parcelable command. It carries the account name, a target
 * and an item id, builds a DownloadFileTask from them when run, and derives its identity string
 * from the same three values. The parcel format puts the parent's state first, then the target,
 * then the item id, and the parcel constructor reads them back in that order.
 */
package com.alibaba.alimei.space.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.space.task.DownloadFileTask;

public class DownloadFileCommand extends AbstractTaskCommand {

    private String mTarget;

    private String mItemId;

    @Override
    public String genBizUUID(Context context) {
        // Joins account, target and item id with colons. For example, account "a", target "t" and
        // item "7" give "a:t:7", so two commands for the same item produce equal ids.
        return new StringBuilder(mAccountName)
                .append(":")
                .append(mTarget)
                .append(":").append(mItemId)
                .toString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeString(mTarget);
        dest.writeString(mItemId);
    }

    public static final Parcelable.Creator<DownloadFileCommand> CREATOR = new Parcelable.Creator<DownloadFileCommand>() {
        @Override
        public DownloadFileCommand[] newArray(int size) {
            return new DownloadFileCommand[size];
        }

        @Override
        public DownloadFileCommand createFromParcel(Parcel in) {
            return new DownloadFileCommand(in);
        }
    };

    private DownloadFileCommand(Parcel in) {
        this.buildFromParcel(in);
        mTarget = in.readString();
        mItemId = in.readString();
    }

    public DownloadFileCommand(String accountName, String target, String itemId) {
        super(accountName);
        this.mTarget = target;
        this.mItemId = itemId;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new DownloadFileTask(mAccountName, mTarget, mItemId);
    }
}
