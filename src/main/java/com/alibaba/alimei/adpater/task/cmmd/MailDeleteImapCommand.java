package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.task.MailDeleteImapTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * Runs MailDeleteImapTask for one IMAP account: it deletes on the server the mails marked for it locally.
 */
public class MailDeleteImapCommand extends AbstractTaskCommand {

    private final long mAccountId;

    public MailDeleteImapCommand(String accountName, long accountId) {
        super(accountName);
        this.mAccountId = accountId;
    }

    private MailDeleteImapCommand(Parcel in) {
        buildFromParcel(in);
        this.mAccountId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcelParent(out, flags);
        out.writeLong(mAccountId);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new MailDeleteImapTask(mAccountName, mAccountId);
    }

    /** One key per account: a waiting command of the same account covers a new one. */
    @Override
    public String genBizUUID(Context context) {
        return MailDeleteImapCommand.class.getSimpleName() + mAccountId;
    }

    public static final Parcelable.Creator<MailDeleteImapCommand> CREATOR = new Parcelable.Creator<MailDeleteImapCommand>() {
        @Override
        public MailDeleteImapCommand createFromParcel(Parcel source) {
            return new MailDeleteImapCommand(source);
        }

        @Override
        public MailDeleteImapCommand[] newArray(int size) {
            return new MailDeleteImapCommand[size];
        }
    };
}
