/*
 * Packages an account id, a tag id and a read flag for a MailTagChangeAllReadStatusTask, in a form
 * that can be sent through an Android Parcel. The constructor or CREATOR fills the fields.
 * genBizUUID keys the command by account and tag, and buildCommandTask creates a new task from the
 * stored values on every call.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.task.update.MailTagChangeAllReadStatusTask;

public class ChangeMailTagAllReadStatusCommand extends AbstractTaskCommand {
    /**
     * A fixed literal rather than getSimpleName, so the key text does not follow a rename of the
     * class.
     */
    private static final String TAG = "ChangeMailTagAllReadStatusCommand";

    private long accountId;
    private String tagId;
    private boolean readStatus;

    private String mUUID = null;

    /**
     * Cached after the first call. For accountId 3 and tagId "t1" the key is
     * "ChangeMailTagAllReadStatusCommand:3: t1". A null tagId becomes the text "null". readStatus
     * is not part of the key.
     */
    @Override
    public String genBizUUID(Context context) {
        if (mUUID == null) {
            mUUID = TAG + ":" + accountId + ": " + tagId;
        }
        return mUUID;
    }

    public ChangeMailTagAllReadStatusCommand(String accountName, long accountId,
            String tagId, boolean readStatus) {
        super(accountName);
        this.accountId = accountId;
        this.tagId = tagId;
        this.readStatus = readStatus;
    }

    /**
     * The order written here (parent data, account id, tag id, flag as an int) must match the
     * private constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(this.accountId);
        // Parcel.writeString accepts null, and readString then returns null on the other side.
        dest.writeString(this.tagId);
        dest.writeInt(this.getIntValue(this.readStatus));
    }

    /**
     * Used only by CREATOR. mUUID is not restored and is recomputed when it is next needed.
     */
    private ChangeMailTagAllReadStatusCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
        this.tagId = source.readString();
        this.readStatus = this.getBooleanValue(source.readInt());
    }

    public static final Parcelable.Creator<ChangeMailTagAllReadStatusCommand> CREATOR = new Parcelable.Creator<ChangeMailTagAllReadStatusCommand>() {

        @Override
        public ChangeMailTagAllReadStatusCommand createFromParcel(Parcel source) {
            return new ChangeMailTagAllReadStatusCommand(source);
        }

        @Override
        public ChangeMailTagAllReadStatusCommand[] newArray(int size) {
            return new ChangeMailTagAllReadStatusCommand[size];
        }
    };

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new MailTagChangeAllReadStatusTask(mAccountName, this.accountId, this.tagId, this.readStatus);
    }
}
