/*
 * Queues a FetchMailSummaryTask for one mail of a folder as a parcelable task command. Account
 * name, account id, uid and folder id are kept in fields and written to a parcel after the
 * parent's data. The private constructor behind CREATOR restores them, and buildCommandTask passes
 * them to the task.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.sync.FetchRequest;
import app.mail.task.FetchMailSummaryTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * Command that loads the body of one mail of a folder (FetchMailSummaryTask); the request's key is
 * the account name.
 */
public class FetchMailSummaryCommand extends AbstractTaskCommand {

    private long accountId;
    private long uid;
    private long folderId;

    public FetchMailSummaryCommand(FetchRequest request) {
        // The FetchRequest's key doubles as the account name.
        this(request.key, request.accountId, request.uid, request.folderId);
    }

    public FetchMailSummaryCommand(String accountName, long accountId, long uid, long folderId) {
        super(accountName);
        this.accountId = accountId;
        this.uid = uid;
        this.folderId = folderId;
    }

    @Override
    public String genBizUUID(Context context) {
        // Same shape as the EML command's key but with its own prefix, so a summary fetch and an
        // EML fetch of one mail get different keys; accountId is left out.
        return "FetchMailSummaryCommand:" + mAccountName + ":" + folderId + ":" + uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeLong(accountId);
        dest.writeLong(uid);
        dest.writeLong(folderId);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new FetchMailSummaryTask(mAccountName, accountId, uid, folderId);
    }

    public static final Parcelable.Creator<FetchMailSummaryCommand> CREATOR = new Parcelable.Creator<FetchMailSummaryCommand>() {
        @Override
        public FetchMailSummaryCommand createFromParcel(Parcel source) {
            return new FetchMailSummaryCommand(source);
        }

        @Override
        public FetchMailSummaryCommand[] newArray(int size) {
            return new FetchMailSummaryCommand[size];
        }
    };

    private FetchMailSummaryCommand(Parcel source) {
        // Reads in the order writeToParcel wrote: the parent's part, then accountId, uid and
        // folderId; any mismatch would swap the ids.
        super.buildFromParcel(source);
        accountId = source.readLong();
        uid = source.readLong();
        folderId = source.readLong();
    }
}
