/*
 * Carries a note update request for one account as a parcelable command, which buildCommandTask
 * turns into a new UpdateNoteTask. Its only state is the inherited account name, and that is the
 * sole value written to and read from the parcel; no parent parcel state is written first, unlike
 * the commands that call writeToParcelParent.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.UpdateNoteTask;

public class UpdateNoteCommand extends AbstractTaskCommand {

    private static final String TAG = "UpdateNoteCommand";

    public UpdateNoteCommand(String aAccountName) {
        super(aAccountName);
    }

    @Override
    public String genBizUUID(Context context) {
        // There is one key per account, e.g. "UpdateNoteCommand:a" for account "a".
        return TAG + ":" + mAccountName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
    }

    private UpdateNoteCommand(Parcel dest) {
        mAccountName = dest.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateNoteTask(mAccountName);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<UpdateNoteCommand> CREATOR = new Creator<UpdateNoteCommand>() {

        @Override
        public UpdateNoteCommand createFromParcel(Parcel in) {
            return new UpdateNoteCommand(in);
        }

        @Override
        public UpdateNoteCommand[] newArray(int size) {
            return new UpdateNoteCommand[size];
        }
    };
}
