package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.upload.UpdateTodoCategoryTask;

public class UpdateTodoCategoryCommand extends AbstractTaskCommand {

    private static final String TAG = "UpdateTodoCategoryCommand";

    private long mAccountId;

    private String mSpaceId;

    public UpdateTodoCategoryCommand(String aAccountName, long aAccountId, String spaceId) {
        super(aAccountName);
        mAccountId = aAccountId;
        mSpaceId = spaceId;
    }

    @Override
    public String genBizUUID(Context context) {
        // The key ends with the current time in milliseconds, so account "a", id 7 and space "s"
        // at time 1000 give "UpdateTodoCategoryCommand:a:7:s:1000", and calls at different
        // milliseconds produce different keys.
        return TAG + ":" + mAccountName + ":" + mAccountId + ":" + mSpaceId + ":" + System.currentTimeMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeString(mSpaceId);
        dest.writeLong(mAccountId);
    }

    private UpdateTodoCategoryCommand(Parcel dest) {
        mAccountName = dest.readString();
        mSpaceId = dest.readString();
        mAccountId = dest.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateTodoCategoryTask(mAccountName, mAccountId, mSpaceId);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<UpdateTodoCategoryCommand> CREATOR = new Creator<UpdateTodoCategoryCommand>() {

        @Override
        public UpdateTodoCategoryCommand createFromParcel(Parcel in) {
            return new UpdateTodoCategoryCommand(in);
        }

        @Override
        public UpdateTodoCategoryCommand[] newArray(int size) {
            return new UpdateTodoCategoryCommand[size];
        }
    };
}
