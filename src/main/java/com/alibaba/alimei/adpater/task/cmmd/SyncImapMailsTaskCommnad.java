/*
 * Carries an account name and a folder id as a parcelable task command whose buildCommandTask
 * creates a SyncMailsTask for that folder. The folder id is written as a long after the parent's
 * fields and read back in the same order by the private Parcel constructor.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.task.SyncMailsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

public class SyncImapMailsTaskCommnad extends AbstractTaskCommand {

    private static final String TAG = SyncImapMailsTaskCommnad.class.getSimpleName();

    private final long mFolderId;

    @Override
    public String genBizUUID(Context context) {
        // Including the folder id keeps keys apart per folder: account "a" with folder 7 gives
        // "SyncImapMailsTaskCommnad:a:7".
        return "SyncImapMailsTaskCommnad:" + mAccountName + ":" + mFolderId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeLong(mFolderId);
    }

    public SyncImapMailsTaskCommnad(String accountName, long folderId) {
        super(accountName);
        this.mFolderId = folderId;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncMailsTask(mAccountName, mFolderId);
    }

    public static final Parcelable.Creator<SyncImapMailsTaskCommnad> CREATOR = new Parcelable.Creator<SyncImapMailsTaskCommnad>() {
        public SyncImapMailsTaskCommnad createFromParcel(Parcel source) {
            return new SyncImapMailsTaskCommnad(source);
        }

        public SyncImapMailsTaskCommnad[] newArray(int size) {
            return new SyncImapMailsTaskCommnad[size];
        }
    };

    private SyncImapMailsTaskCommnad(Parcel source) {
        super.buildFromParcel(source);
        // mFolderId is final, so this constructor must assign it exactly once, after the parent
        // fields are consumed.
        mFolderId = source.readLong();
    }

}
