/*
 * Sends a new name and default sender for the user's own contact entry on one account.
 * writeToParcel lets the parent write its state first and then adds the three strings. The Parcel
 * constructor restores the parent state first and reads the strings back in the same order.
 * buildCommandTask then passes them to UpdateUserSelfContactTask.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.UpdateUserSelfContactTask;

public class UpdateUserSelfContactCommand extends AbstractTaskCommand {

    private static final String TAG = "UpdateUserSelfContactCommand";

    /**
     * A separate copy of the account name beside the inherited mAccountName; the constructor sets
     * both, the task receives this one and the key uses the inherited one.
     */
    private String accountName;

    private String name;

    private String defSenderMail;

    public UpdateUserSelfContactCommand(String accountName, String name, String defSender) {
        this.mAccountName = accountName;
        this.accountName = accountName;
        this.name = name;
        this.defSenderMail = defSender;
    }

    /**
     * buildFromParcel must run before these reads, since writeToParcel puts the parent state ahead
     * of the three strings.
     */
    private UpdateUserSelfContactCommand(Parcel in) {
        super.buildFromParcel(in);
        accountName = in.readString();
        name = in.readString();
        defSenderMail = in.readString();
    }

    public static final Parcelable.Creator<UpdateUserSelfContactCommand> CREATOR = new Parcelable.Creator<UpdateUserSelfContactCommand>() {

        @Override
        public UpdateUserSelfContactCommand createFromParcel(Parcel source) {
            return new UpdateUserSelfContactCommand(source);
        }

        @Override
        public UpdateUserSelfContactCommand[] newArray(int size) {
            return new UpdateUserSelfContactCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(this.accountName);
        dest.writeString(this.name);
        dest.writeString(this.defSenderMail);
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateUserSelfContactTask(accountName, name, defSenderMail);
    }

    /**
     * Name and sender are not part of the key, so any two commands for account "acct" both give
     * "UpdateUserSelfContactCommand:acct:2".
     */
    @Override
    public String genBizUUID(Context context) {
        StringBuilder uuid = new StringBuilder();
        uuid.append(TAG).append(":");
        uuid.append(mAccountName).append(":");
        uuid.append(2);
        return uuid.toString();
    }

}
