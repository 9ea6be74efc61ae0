/*
 * Queues a SyncImapFlagsTask over the uid range startUid..endUid of one folder as a parcelable
 * task command. The folder and both bounds go into the parcel after the parent's data. They come
 * back in the same order through the private constructor behind CREATOR, and buildCommandTask
 * hands them to the task.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.task.SyncImapFlagsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * Command that reads the server flags of the mails with uids startUid..endUid of one folder
 * (SyncImapFlagsTask).
 */
public class SyncImapFlagsTaskCommand extends AbstractTaskCommand {

    private long folderId;
    private long startUid;
    private long endUid;

    public SyncImapFlagsTaskCommand(String accountName, long folderId, long startUid, long endUid) {
        super(accountName);
        this.folderId = folderId;
        this.startUid = startUid;
        this.endUid = endUid;
    }

    @Override
    public String genBizUUID(Context context) {
        return "SyncImapFlagsTaskCommand:" + mAccountName + ":" + folderId + ":" + startUid + ":" + endUid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        // Order is folder, start, end; the parcel constructor reads them back the same way.
        dest.writeLong(folderId);
        dest.writeLong(startUid);
        dest.writeLong(endUid);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The bounds reach the task exactly as given to the constructor.
        return new SyncImapFlagsTask(mAccountName, folderId, startUid, endUid);
    }

    public static final Parcelable.Creator<SyncImapFlagsTaskCommand> CREATOR = new Parcelable.Creator<SyncImapFlagsTaskCommand>() {
        @Override
        public SyncImapFlagsTaskCommand createFromParcel(Parcel source) {
            return new SyncImapFlagsTaskCommand(source);
        }

        @Override
        public SyncImapFlagsTaskCommand[] newArray(int size) {
            return new SyncImapFlagsTaskCommand[size];
        }
    };

    private SyncImapFlagsTaskCommand(Parcel source) {
        super.buildFromParcel(source);
        folderId = source.readLong();
        startUid = source.readLong();
        endUid = source.readLong();
    }
}
