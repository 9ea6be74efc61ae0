package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncTodoTask;

public class SyncTodoCommand extends AbstractTaskCommand {

    private static final String TAG = "SyncTodoCommand";

    private boolean mForceFullSync;

    private long mAccountId;

    private String mSpaceId;

    private String mSyncKey;

    @Override
    public String genBizUUID(Context context) {
        // Because of the millisecond timestamp at the end, two commands with identical fields
        // still get distinct keys when their keys are generated at different times.
        return TAG + ":" + mAccountName + ":" + getIntValue(mForceFullSync) + ":" + mSpaceId + ":" + mSyncKey + ":"
                + System.currentTimeMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeInt(getIntValue(mForceFullSync));
        dest.writeLong(mAccountId);
        dest.writeString(mSpaceId);
        dest.writeString(mSyncKey);
    }

    public SyncTodoCommand(String aSyncKey, String aAccountName, long aAccountId, String spaceId, boolean aForceSync) {
        super(aAccountName);
        mForceFullSync = aForceSync;
        mAccountId = aAccountId;
        mSpaceId = spaceId;
        mSyncKey = aSyncKey;
    }

    private SyncTodoCommand(Parcel dest) {
        buildFromParcel(dest);
        mForceFullSync = getBooleanValue(dest.readInt());
        mAccountId = dest.readLong();
        mSpaceId = dest.readString();
        mSyncKey = dest.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncTodoTask(mSyncKey, mAccountName, mAccountId, mSpaceId);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<SyncTodoCommand> CREATOR = new Creator<SyncTodoCommand>() {

        @Override
        public SyncTodoCommand createFromParcel(Parcel in) {
            return new SyncTodoCommand(in);
        }

        @Override
        public SyncTodoCommand[] newArray(int size) {
            return new SyncTodoCommand[size];
        }
    };
}
