package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.upload.UpdateTodoTask;

public class UpdateTodoCommand extends AbstractTaskCommand {

    private static final String TAG = "UpdateTodoCommand";

    private long mAccountId;

    private String mSpaceId;

    public UpdateTodoCommand(String aAccountName, long aAccountId, String spaceId) {
        super(aAccountName);
        mAccountId = aAccountId;
        mSpaceId = spaceId;
    }

    @Override
    public String genBizUUID(Context context) {
        // The timestamp suffix changes the key with each millisecond, so two identical requests
        // made at different times get distinct keys.
        return TAG + ":" + mAccountName + ":" + mAccountId + ":" + mSpaceId + ":" + System.currentTimeMillis();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeString(mSpaceId);
        dest.writeLong(mAccountId);
    }

    private UpdateTodoCommand(Parcel dest) {
        // The order here must mirror writeToParcel: two strings, then the long.
        mAccountName = dest.readString();
        mSpaceId = dest.readString();
        mAccountId = dest.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateTodoTask(mAccountName, mAccountId, mSpaceId);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<UpdateTodoCommand> CREATOR = new Creator<UpdateTodoCommand>() {

        @Override
        public UpdateTodoCommand createFromParcel(Parcel in) {
            return new UpdateTodoCommand(in);
        }

        @Override
        public UpdateTodoCommand[] newArray(int size) {
            return new UpdateTodoCommand[size];
        }
    };
}
