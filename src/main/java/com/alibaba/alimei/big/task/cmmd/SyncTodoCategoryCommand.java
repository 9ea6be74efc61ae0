package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncTodoCategoryTask;

public class SyncTodoCategoryCommand extends AbstractTaskCommand {

    private static final String TAG = "SyncTodoCategoryCommand";

    private boolean mForceFullSync;

    private long mAccountId;

    private String mSpaceId;

    private String mSyncKey;

    @Override
    public String genBizUUID(Context context) {
        // The trailing current time in milliseconds makes calls at different milliseconds give
        // different keys, even when every field is the same.
        return TAG + ":" + mAccountName + ":" + getIntValue(mForceFullSync) + ":" + mSpaceId + ":" + mSyncKey + ":"
                + System.currentTimeMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        // The boolean is parcelled as an int through getIntValue and restored with getBooleanValue
        // in the Parcel constructor.
        dest.writeInt(getIntValue(mForceFullSync));
        dest.writeLong(mAccountId);
        dest.writeString(mSpaceId);
        dest.writeString(mSyncKey);
    }

    public SyncTodoCategoryCommand(String aSyncKey, String aAccountName, long aAccountId, String spaceId,
                                   boolean aForceSync) {
        super(aAccountName);
        mForceFullSync = aForceSync;
        mAccountId = aAccountId;
        mSpaceId = spaceId;
        mSyncKey = aSyncKey;
    }

    private SyncTodoCategoryCommand(Parcel dest) {
        buildFromParcel(dest);
        mForceFullSync = getBooleanValue(dest.readInt());
        mAccountId = dest.readLong();
        mSpaceId = dest.readString();
        mSyncKey = dest.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncTodoCategoryTask(mSyncKey, mAccountName, mAccountId, mSpaceId);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<SyncTodoCategoryCommand> CREATOR = new Creator<SyncTodoCategoryCommand>() {

        @Override
        public SyncTodoCategoryCommand createFromParcel(Parcel in) {
            return new SyncTodoCategoryCommand(in);
        }

        @Override
        public SyncTodoCategoryCommand[] newArray(int size) {
            return new SyncTodoCategoryCommand[size];
        }
    };
}
