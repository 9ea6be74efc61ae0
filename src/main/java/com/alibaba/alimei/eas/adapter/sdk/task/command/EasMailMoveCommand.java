/*
 * Wraps a mail move for one account as a Parcelable command that is rebuilt from a Parcel and
 * turned into a MoveMailTask. The parent class keeps the account name, and this class adds only
 * the account id.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.MoveMailTask;

public class EasMailMoveCommand extends AbstractTaskCommand {

    private long mAccountId;

    public EasMailMoveCommand(String accountName, long accountId) {
        super(accountName);
        this.mAccountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's state goes first and the id last, matching the read order in the Parcel
        // constructor.
        writeToParcelParent(out, flags);
        out.writeLong(this.mAccountId);
    }

    public EasMailMoveCommand(Parcel in){
        this.buildFromParcel(in);
        this.mAccountId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new MoveMailTask(super.mAccountName,this.mAccountId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key for id 3 is "EasMailMoveCommand3", so move commands for the same account share
        // one key.
        return EasMailMoveCommand.class.getSimpleName() + mAccountId;
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<EasMailMoveCommand> CREATOR = new Parcelable.Creator<EasMailMoveCommand>() {
        @Override
        public EasMailMoveCommand createFromParcel(Parcel source) {
            return new EasMailMoveCommand(source);
        }

        @Override
        public EasMailMoveCommand[] newArray(int size) {
            return new EasMailMoveCommand[size];
        }
    };

}
