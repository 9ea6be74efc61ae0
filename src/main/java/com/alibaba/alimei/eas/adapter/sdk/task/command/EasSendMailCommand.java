/*
 * A task command that travels as a Parcel and, when run, builds an EasSendMailTaskV2 for one mail.
 * writeToParcel writes the parent's fields first, then its own in a fixed order, and the private
 * Parcel constructor reads them back in that same order. genBizUUID gives the key that tells two
 * commands apart.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.EasSendMailTaskV2;

/**
 * Sends one local mail of an Exchange account through EasSendMailTaskV2. extra is the server id
 * of the mail it answers or forwards (null for a new mail).
 */
public class EasSendMailCommand extends AbstractTaskCommand {

    private final long mAccountId;
    private final long mMailId;
    private final String mExtra;
    private final boolean mSend;

    public EasSendMailCommand(String accountName, long accountId, long mailId, String extra, boolean send) {
        super(accountName);
        this.mAccountId = accountId;
        this.mMailId = mailId;
        this.mExtra = extra;
        this.mSend = send;
    }

    /**
     * The read order must match writeToParcel exactly, parent fields first; a mismatch would shift
     * every later value.
     */
    private EasSendMailCommand(Parcel in) {
        buildFromParcel(in);
        this.mAccountId = in.readLong();
        this.mMailId = in.readLong();
        this.mExtra = in.readString();
        // The boolean travels as an int through getIntValue and getBooleanValue.
        this.mSend = getBooleanValue(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcelParent(out, flags);
        out.writeLong(mAccountId);
        out.writeLong(mMailId);
        out.writeString(mExtra);
        out.writeInt(getIntValue(mSend));
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The task gets the account name and id, the local mail id and extra.
        return new EasSendMailTaskV2(mAccountName, mAccountId, mMailId, mExtra);
    }

    /** One send per mail. */
    @Override
    public String genBizUUID(Context context) {
        // The key takes the form EasSendMailCommand:accountName:mailId, for example
        // EasSendMailCommand:name:42. extra and send are not part of it.
        return EasSendMailCommand.class.getSimpleName() + ":" + mAccountName + ":" + mMailId;
    }

    /**
     * Parcelable requires this CREATOR to rebuild the command from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<EasSendMailCommand> CREATOR = new Parcelable.Creator<EasSendMailCommand>() {
        @Override
        public EasSendMailCommand createFromParcel(Parcel source) {
            return new EasSendMailCommand(source);
        }

        @Override
        public EasSendMailCommand[] newArray(int size) {
            return new EasSendMailCommand[size];
        }
    };
}
