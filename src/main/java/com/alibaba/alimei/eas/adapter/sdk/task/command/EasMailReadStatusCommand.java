/*
 * Wraps a read-status change for one account as a Parcelable command that is rebuilt from a Parcel
 * and turned into a ReadStatusTask. The parent class keeps the account name, and this class adds
 * only the account id.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.ReadStatusTask;

public class EasMailReadStatusCommand extends AbstractTaskCommand {

    private long mAccountId;

    public EasMailReadStatusCommand(String accountName, long accountId) {
        super(accountName);
        this.mAccountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order, parent fields then the long id, must stay in step with the Parcel
        // constructor's reads.
        writeToParcelParent(out, flags);
        out.writeLong(this.mAccountId);
    }

    public EasMailReadStatusCommand(Parcel in){
        this.buildFromParcel(in);
        this.mAccountId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new ReadStatusTask(super.mAccountName,this.mAccountId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key for id 5 is "EasMailReadStatusCommand5", so every read-status command for the
        // same account gets the same key.
        return EasMailReadStatusCommand.class.getSimpleName() + mAccountId;
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<EasMailReadStatusCommand> CREATOR = new Parcelable.Creator<EasMailReadStatusCommand>() {
        @Override
        public EasMailReadStatusCommand createFromParcel(Parcel source) {
            return new EasMailReadStatusCommand(source);
        }

        @Override
        public EasMailReadStatusCommand[] newArray(int size) {
            return new EasMailReadStatusCommand[size];
        }
    };

}
