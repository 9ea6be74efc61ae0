package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.task.MailMoveImapFolderTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * Runs MailMoveImapFolderTask for one IMAP account: it moves on the server the mails marked for it locally.
 */
public class MailMoveImapCommand extends AbstractTaskCommand {

    private final long mAccountId;

    public MailMoveImapCommand(String accountName, long accountId) {
        super(accountName);
        this.mAccountId = accountId;
    }

    private MailMoveImapCommand(Parcel in) {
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
        return new MailMoveImapFolderTask(mAccountName, mAccountId);
    }

    /** One key per account: a waiting command of the same account covers a new one. */
    @Override
    public String genBizUUID(Context context) {
        return MailMoveImapCommand.class.getSimpleName() + mAccountId;
    }

    public static final Parcelable.Creator<MailMoveImapCommand> CREATOR = new Parcelable.Creator<MailMoveImapCommand>() {
        @Override
        public MailMoveImapCommand createFromParcel(Parcel source) {
            return new MailMoveImapCommand(source);
        }

        @Override
        public MailMoveImapCommand[] newArray(int size) {
            return new MailMoveImapCommand[size];
        }
    };
}
