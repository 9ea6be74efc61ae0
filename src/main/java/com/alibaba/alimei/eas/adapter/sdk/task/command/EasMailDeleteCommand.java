/*
 * Wraps a mail delete for one account as a Parcelable command, which can be written to a Parcel,
 * rebuilt from it, and then turned into a DeleteMailTask. The parent class keeps the account name,
 * and this class adds only the numeric account id.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.DeleteMailTask;

public class EasMailDeleteCommand extends AbstractTaskCommand {

    private long mAccountId;

    public EasMailDeleteCommand(String accountName, long accountId) {
        super(accountName);
        this.mAccountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent fields are written first and the id last; the Parcel constructor reads in that
        // same order, so changing one side alone misaligns the data.
        writeToParcelParent(out, flags);
        out.writeLong(this.mAccountId);
    }

    public EasMailDeleteCommand(Parcel in){
        this.buildFromParcel(in);
        this.mAccountId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new DeleteMailTask(super.mAccountName, this.mAccountId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key is the class simple name plus the account id: id 42 gives
        // "EasMailDeleteCommand42", so every delete command for the same account yields the same
        // key.
        return EasMailDeleteCommand.class.getSimpleName() + mAccountId;
    }

    public static final Parcelable.Creator<EasMailDeleteCommand> CREATOR = new Parcelable.Creator<EasMailDeleteCommand>() {
        @Override
        public EasMailDeleteCommand createFromParcel(Parcel source) {
            return new EasMailDeleteCommand(source);
        }

        @Override
        public EasMailDeleteCommand[] newArray(int size) {
            return new EasMailDeleteCommand[size];
        }
    };

}
