/*
 * Builds an UpdateBlackContactTask for an account name and one long id, and can be sent through a
 * Parcel as a string followed by a long. Its key starts with the class tag, so it is kept apart
 * from commands whose keys use the same account values.
 */
package com.alibaba.alimei.contact.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.contact.task.UpdateBlackContactTask;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import app.util4.StringUtils2;

public class UpdateBlackContactCommand extends AbstractTaskCommand {

    /**
     * Used only as the key prefix in genBizUUID.
     */
    private static final String TAG = "UpdateBlackContactCommand";

    public static final Parcelable.Creator<UpdateBlackContactCommand> CREATOR = new Parcelable.Creator<UpdateBlackContactCommand>() {

        @Override
        public UpdateBlackContactCommand createFromParcel(Parcel source) {
            return new UpdateBlackContactCommand(source);
        }

        @Override
        public UpdateBlackContactCommand[] newArray(int size) {
            return new UpdateBlackContactCommand[size];
        }
    };

    private String mAccountName;

    private long mAccountId;

    /**
     * The second argument is stored as mAccountId and is handed to the task unchanged as its
     * second argument.
     */
    public UpdateBlackContactCommand(String accountName, long id) {
        this.mAccountName = accountName;
        this.mAccountId = id;
    }

    /**
     * The read order mirrors writeToParcel: the string first, then the long. Adding a field means
     * changing both places in the same position.
     */
    private UpdateBlackContactCommand(Parcel inParcel) {
        this.mAccountName = inParcel.readString();
        this.mAccountId = inParcel.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new UpdateBlackContactTask(this.mAccountName, this.mAccountId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAccountName);
        dest.writeLong(this.mAccountId);
    }

    @Override
    public String genBizUUID(Context context) {
        // Unlike the contact add, update and delete keys, this key begins with the tag. The id is
        // part of the key, so different ids for one account give distinct keys.
        return StringUtils2.concatObjects(TAG, ":", this.mAccountName, ":", this.mAccountId);
    }
}
