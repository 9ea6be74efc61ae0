/*
 * A Parcelable command for one account that creates a MailContactBuildTask when built. The account
 * name is the task argument and also part of its business UUID.
 */
package com.alibaba.alimei.sdk.lookup;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

public class MailContactBuildCommand extends AbstractTaskCommand {

    private static final String TAG = "MailContactBuildCommand";

    public MailContactBuildCommand(String mAccountName) {
        super(mAccountName);
    }

    @Override
    public String genBizUUID(Context context) {
        // For account name a the id is MailContactBuildCommand_a, so every command for the same
        // account yields the same id.
        return TAG + "_" + mAccountName;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new MailContactBuildTask(mAccountName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first and the account name last; the Parcel constructor reads in this
        // same order and must keep matching it.
        writeToParcelParent(dest, flags);
        dest.writeString(mAccountName);
    }

    public MailContactBuildCommand(Parcel in) {
        buildFromParcel(in);
        mAccountName = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild the command through the Parcel constructor.
     */
    public static final Parcelable.Creator<MailContactBuildCommand> CREATOR = new Parcelable.Creator<MailContactBuildCommand>() {

        @Override
        public MailContactBuildCommand createFromParcel(Parcel in) {
            return new MailContactBuildCommand(in);
        }

        @Override
        public MailContactBuildCommand[] newArray(int size) {
            return new MailContactBuildCommand[size];
        }
    };
}
