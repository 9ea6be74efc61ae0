/*
 * Wraps a push for one account into a SyncPushDataTask. The push is either a set of changed
 * folders to sync or a request to handle mail send status, which carries no folders. Instances
 * come only from the two static factories or from a Parcel, and each records its creation time.
 * That time is parceled and forms part of the key, so an unparceled copy keeps its original key.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.sdk.push.data.ChangedFolders;

import app.sync.SyncPushDataTask;

public class PushDataCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<PushDataCommand> CREATOR = new Parcelable.Creator<PushDataCommand>() {
        @Override
        public PushDataCommand createFromParcel(Parcel source) {
            return new PushDataCommand(source);
        }

        @Override
        public PushDataCommand[] newArray(int size) {
            return new PushDataCommand[size];
        }
    };
    private String mBizUUID;
    private final String mAccountName;
    /**
     * Milliseconds since the epoch at construction, carried through parceling unchanged.
     */
    private final long mCurrentTime;
    private final ChangedFolders mFolders;
    private final boolean mIsHandleSendStatus;

    /**
     * Returns null instead of a command when the account name is empty or folders is null, so
     * callers must check the result.
     */
    public static PushDataCommand buildPushCommand(String accountName, ChangedFolders folders) {
        if (TextUtils.isEmpty(accountName) || folders == null) {
            return null;
        }
        return new PushDataCommand(accountName, folders, false);
    }

    public static PushDataCommand buildPushMailSendStatusCommand(String accountName) {

        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        return new PushDataCommand(accountName, null, true);
    }

    @Override
    public String genBizUUID(Context context) {

        if (this.mBizUUID == null) {
            // Built once and cached. For example, acct1 created at time 1000 and handling send
            // status gives "PUSHCMMD:acct1:1000:true".
            this.mBizUUID = "PUSHCMMD:" + this.mAccountName + ":" + this.mCurrentTime + ":" + this.mIsHandleSendStatus;
        }
        return this.mBizUUID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only these four fields, with no parent state, and the private Parcel constructor
        // reads them back in the same order.
        dest.writeString(this.mAccountName);
        dest.writeParcelable(this.mFolders, flags);
        dest.writeLong(this.mCurrentTime);
        dest.writeInt(getIntValue(this.mIsHandleSendStatus));
    }

    private PushDataCommand(String accountName, ChangedFolders folders, boolean isHandleSendStatus) {
        super(accountName);
        this.mBizUUID = null;
        this.mAccountName = accountName;
        this.mFolders = folders;
        this.mCurrentTime = System.currentTimeMillis();
        this.mIsHandleSendStatus = isHandleSendStatus;
    }

    private PushDataCommand(Parcel source) {
        this.mBizUUID = null;
        this.mAccountName = source.readString();
        this.mFolders = (ChangedFolders) source.readParcelable(ChangedFolders.class.getClassLoader());
        this.mCurrentTime = source.readLong();
        this.mIsHandleSendStatus = getBooleanValue(source.readInt());
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncPushDataTask(this.mAccountName, this.mFolders, this.mIsHandleSendStatus);
    }
}
