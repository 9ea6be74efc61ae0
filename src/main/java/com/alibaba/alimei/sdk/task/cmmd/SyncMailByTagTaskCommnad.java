/*
 * Holds an account, a tag and a time range as a parcelable task command. buildCommandTask turns
 * these into a MailByTagSyncTask, and genBizUUID names the work by the same four values.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import app.sync.MailByTagSyncTask;

/**
 * Starts the sync of the mails that carry one tag, between two times.
 */
public class SyncMailByTagTaskCommnad extends AbstractTaskCommand {

    private String mTag;
    private long mStartTime;
    private long mEndTime;

    public SyncMailByTagTaskCommnad(String accountName, String tag, long startTime, long endTime) {
        super(accountName);
        mTag = tag;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public static final Parcelable.Creator<SyncMailByTagTaskCommnad> CREATOR = new Parcelable.Creator<SyncMailByTagTaskCommnad>() {

        @Override
        public SyncMailByTagTaskCommnad createFromParcel(Parcel source) {
            return new SyncMailByTagTaskCommnad(source);
        }

        @Override
        public SyncMailByTagTaskCommnad[] newArray(int size) {
            return new SyncMailByTagTaskCommnad[size];
        }
    };

    /**
     * The parent's fields are read first because writeToParcel writes them first. Tag, start and
     * end follow in that order.
     */
    private SyncMailByTagTaskCommnad(Parcel in) {
        buildFromParcel(in);
        mTag = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The task is built fresh from the stored values on each call, and the times pass through
        // unchanged.
        return new MailByTagSyncTask(mAccountName, mTag, mStartTime, mEndTime);
    }

    /**
     * Equal inputs give equal ids: account "acc", tag "t1" and times 0 and 100 yield
     * "SyncMailByTagTaskCommnad : acc : t1 : 0 : 100".
     */
    @Override
    public String genBizUUID(Context context) {
        return "SyncMailByTagTaskCommnad : " + mAccountName + " : " + mTag + " : " + mStartTime + " : " + mEndTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeString(mTag);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
    }
}
