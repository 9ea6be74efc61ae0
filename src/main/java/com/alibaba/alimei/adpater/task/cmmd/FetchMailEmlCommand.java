/*
 * Queues a FetchMailEmlTask for one mail, identified by account, folder id and uid, as a
 * parcelable task command. The fields go into the parcel after the parent's data and are read back
 * in the same order by the private constructor that CREATOR calls. buildCommandTask hands them to
 * the task.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.sync.FetchRequest;
import app.mail.task.FetchMailEmlTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * Command that loads the body of one mail of a folder (FetchMailEmlTask); the request's key is
 * the account name.
 */
public class FetchMailEmlCommand extends AbstractTaskCommand {

    private long accountId;
    private long uid;
    private long folderId;

    public FetchMailEmlCommand(FetchRequest request) {
        // The request's key is passed on as the account name.
        this(request.key, request.accountId, request.uid, request.folderId);
    }

    public FetchMailEmlCommand(String accountName, long accountId, long uid, long folderId) {
        super(accountName);
        this.accountId = accountId;
        this.uid = uid;
        this.folderId = folderId;
    }

    @Override
    public String genBizUUID(Context context) {
        return "FetchMailEmlCommand:" + mAccountName + ":" + folderId + ":" + uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data comes first and the three longs follow in this order; the parcel constructor
        // must read them identically.
        super.writeToParcelParent(dest, flags);
        dest.writeLong(accountId);
        dest.writeLong(uid);
        dest.writeLong(folderId);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new FetchMailEmlTask(mAccountName, accountId, uid, folderId);
    }

    public static final Parcelable.Creator<FetchMailEmlCommand> CREATOR = new Parcelable.Creator<FetchMailEmlCommand>() {
        @Override
        public FetchMailEmlCommand createFromParcel(Parcel source) {
            return new FetchMailEmlCommand(source);
        }

        @Override
        public FetchMailEmlCommand[] newArray(int size) {
            return new FetchMailEmlCommand[size];
        }
    };

    private FetchMailEmlCommand(Parcel source) {
        super.buildFromParcel(source);
        accountId = source.readLong();
        uid = source.readLong();
        folderId = source.readLong();
    }
}
