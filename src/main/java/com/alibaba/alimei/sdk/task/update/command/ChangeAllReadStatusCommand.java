/*
 * Packages the account id, mailbox id and read flag so they can cross an Android Parcel and later
 * become a MailChangeAllReadStatusTask. An instance comes from the public constructor or from
 * CREATOR. genBizUUID then gives a cached key, and buildCommandTask passes the three values and
 * the account name to the task.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailChangeAllReadStatusTask;

public class ChangeAllReadStatusCommand extends AbstractTaskCommand {
    private static final String TAG = ChangeAllReadStatusCommand.class.getSimpleName();

    private long accountId;
    private long mailboxId;
    private boolean readStatus;

    private String mUUID = null;

    /**
     * Builds the key once and caches it. For accountId 5 and mailboxId 7 it is
     * "ChangeAllReadStatusCommand:5: 7". readStatus is left out, so two commands that differ only
     * in the flag get the same key.
     */
    @Override
    public String genBizUUID(Context context) {
        if (mUUID == null) {
            mUUID = TAG + ":" + accountId + ": " + mailboxId;
        }
        return mUUID;
    }

    public ChangeAllReadStatusCommand(String accountName, long accountId,
            long mailboxId, boolean readStatus) {
        super(accountName);
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.readStatus = readStatus;
    }

    /**
     * Writes the parent's data first, then these fields in exactly the order the private
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.accountId);
        dest.writeLong(this.mailboxId);
        // The boolean is stored as an int in the parcel.
        dest.writeInt(this.getIntValue(this.readStatus));
    }

    /**
     * Reached only through CREATOR. mUUID is not parcelled, so it is rebuilt on the first
     * genBizUUID call.
     */
    private ChangeAllReadStatusCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
        this.mailboxId = source.readLong();
        this.readStatus = this.getBooleanValue(source.readInt());
    }

    public static final Parcelable.Creator<ChangeAllReadStatusCommand> CREATOR = new Parcelable.Creator<ChangeAllReadStatusCommand>() {

        @Override
        public ChangeAllReadStatusCommand createFromParcel(Parcel source) {
            return new ChangeAllReadStatusCommand(source);
        }

        @Override
        public ChangeAllReadStatusCommand[] newArray(int size) {
            return new ChangeAllReadStatusCommand[size];
        }
    };

    /**
     * Creates a new task on each call, unlike the account-only commands, which cache theirs.
     */
    @Override
    public AbsTask buildCommandTask(Context context) {
        return new MailChangeAllReadStatusTask(mAccountName, this.accountId, this.mailboxId, this.readStatus);
    }
}
