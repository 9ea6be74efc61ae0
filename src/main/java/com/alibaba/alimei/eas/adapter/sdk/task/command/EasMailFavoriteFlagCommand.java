/*
 * Wraps a mail flag change for one account as a Parcelable command, which is rebuilt from a Parcel
 * and turned into a MailFlagTask. Only the account id is added to the account name kept by the
 * parent class.
 */
package com.alibaba.alimei.eas.adapter.sdk.task.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import app.eas.task.MailFlagTask;

public class EasMailFavoriteFlagCommand extends AbstractTaskCommand {


    private long mAccountId;

    public EasMailFavoriteFlagCommand(String accountName, long accountId) {
        super(accountName);
        this.mAccountId = accountId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeToParcelParent(out, flags);
        out.writeLong(this.mAccountId);
    }

    public EasMailFavoriteFlagCommand(Parcel in){
        // Reads mirror writeToParcel: parent state first through buildFromParcel, then the id as a
        // long.
        this.buildFromParcel(in);
        this.mAccountId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new MailFlagTask(super.mAccountName, this.mAccountId);
    }

    @Override
    public String genBizUUID(Context context) {
        // Uses the literal prefix "EasMailChangeFlagCommand" rather than this class's simple name,
        // so the key for id 7 is "EasMailChangeFlagCommand7".
        return "EasMailChangeFlagCommand" + mAccountId;
    }

    public static final Parcelable.Creator<EasMailFavoriteFlagCommand> CREATOR = new Parcelable.Creator<EasMailFavoriteFlagCommand>() {
        @Override
        public EasMailFavoriteFlagCommand createFromParcel(Parcel source) {
            return new EasMailFavoriteFlagCommand(source);
        }

        @Override
        public EasMailFavoriteFlagCommand[] newArray(int size) {
            return new EasMailFavoriteFlagCommand[size];
        }
    };

}
