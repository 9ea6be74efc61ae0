package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.task.SaveDraftTaskV2;
import app.mail.task.SmtpSendTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

/**
 * Saves a local mail of an IMAP account as a draft on the server (SaveDraftTaskV2), or sends it
 * over SMTP (SmtpSendTask), copying it to the sent folder when copySent is set.
 */
public class SaveDraftOrSmtpSendMailCommand extends AbstractTaskCommand {

    private final long mAccountId;
    private final long mMessageId;
    private final long mSourceId;
    private final boolean mDraft;
    /** Second flag of the callers (true for a saved draft and for a send by id); no task reads it. */
    private final boolean mExisting;
    private final boolean mCopySent;

    public SaveDraftOrSmtpSendMailCommand(String accountName, long accountId, long messageId, long sourceId,
                                          boolean draft, boolean existing, boolean copySent) {
        super(accountName);
        this.mAccountId = accountId;
        this.mMessageId = messageId;
        this.mSourceId = sourceId;
        this.mDraft = draft;
        this.mExisting = existing;
        this.mCopySent = copySent;
    }

    private SaveDraftOrSmtpSendMailCommand(Parcel in) {
        buildFromParcel(in);
        this.mAccountId = in.readLong();
        this.mMessageId = in.readLong();
        this.mSourceId = in.readLong();
        this.mDraft = getBooleanValue(in.readInt());
        this.mExisting = getBooleanValue(in.readInt());
        this.mCopySent = getBooleanValue(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcelParent(out, flags);
        out.writeLong(mAccountId);
        out.writeLong(mMessageId);
        out.writeLong(mSourceId);
        out.writeInt(getIntValue(mDraft));
        out.writeInt(getIntValue(mExisting));
        out.writeInt(getIntValue(mCopySent));
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        if (mDraft) {
            return new SaveDraftTaskV2(mAccountName, mAccountId, mMessageId, mSourceId);
        }
        SmtpSendTask task = new SmtpSendTask(mAccountName, mAccountId, mMessageId, mSourceId);
        task.setNeedCopySent(mCopySent);
        return task;
    }

    /** One key per mail and kind (draft or send). */
    @Override
    public String genBizUUID(Context context) {
        return SaveDraftOrSmtpSendMailCommand.class.getSimpleName() + ":" + mAccountName + ":" + mMessageId
                + (mDraft ? ":draft" : ":send");
    }

    public static final Parcelable.Creator<SaveDraftOrSmtpSendMailCommand> CREATOR =
            new Parcelable.Creator<SaveDraftOrSmtpSendMailCommand>() {
        @Override
        public SaveDraftOrSmtpSendMailCommand createFromParcel(Parcel source) {
            return new SaveDraftOrSmtpSendMailCommand(source);
        }

        @Override
        public SaveDraftOrSmtpSendMailCommand[] newArray(int size) {
            return new SaveDraftOrSmtpSendMailCommand[size];
        }
    };
}
