/*
 * Carries a new display name and an optional email for the account's own contact, and builds an
 * UpdateUserSelfContactTask from them. Parent fields are written to and read from the Parcel
 * first, followed by the account name, the name and the email, always in that order. The key
 * ignores the name and the email, so every such command for one account gets the same key.
 */
package com.alibaba.alimei.contact.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.contact.task.UpdateUserSelfContactTask;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

/**
 * 用户自己的信息的更新
 *
 */
public class UpdateUserSelfContactCommand extends AbstractTaskCommand {
    private static final String TAG = "UpdateUserSelfContactCommand";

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

    private String accountName;
    private String name;
    private String email;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first, because the Parcel constructor calls
        // buildFromParcel before reading the three strings.
        writeToParcelParent(dest, flags);
        dest.writeString(this.accountName);
        dest.writeString(this.name);
        dest.writeString(this.email);
    }

    /**
     * The email stays null here. Parcel.writeString accepts null and readString returns it, so a
     * null email survives the round trip to the task.
     */
    public UpdateUserSelfContactCommand(String accountName, String name) {
        this.accountName = accountName;
        this.name = name;
        this.email = null;
    }

    public UpdateUserSelfContactCommand(String accountName, String name, String email){
    	this.accountName = accountName;
        this.name = name;
        this.email = email;
    }

    private UpdateUserSelfContactCommand(Parcel inParcel) {
        // The read order mirrors writeToParcel: parent fields, then account name, then name, then
        // email.
        buildFromParcel(inParcel);
        this.accountName = inParcel.readString();
        this.name = inParcel.readString();
        this.email = inParcel.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateUserSelfContactTask(this.accountName, this.name, this.email);
    }

    @Override
    public String genBizUUID(Context context) {
        // For example, account "a" gives "UpdateUserSelfContactCommand:a:2", whatever name or
        // email the command carries.
        return TAG + ":" + this.accountName + ":2";
    }
}
