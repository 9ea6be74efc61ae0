/*
 * Packages one contact of one account into a command that can be sent in a Parcel and that builds
 * a DeleteContactTask for that contact when run. It has the same fields and Parcel layout as the
 * add-or-update command: the name string, then the account id, then the contact id. The read side
 * and the write side must keep that order.
 */
package com.alibaba.alimei.contact.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.contact.task.DeleteContactTask;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import app.util4.StringUtils2;

/**
 * 删除联系人command
 *
 */
public class ContactDeleteCommand extends AbstractTaskCommand {

    public static final Parcelable.Creator<ContactDeleteCommand> CREATOR = new Parcelable.Creator<ContactDeleteCommand>() {
        @Override
        public ContactDeleteCommand createFromParcel(Parcel inParcel) {
            return new ContactDeleteCommand(inParcel);
        }

        @Override
        public ContactDeleteCommand[] newArray(int size) {
            return new ContactDeleteCommand[size];
        }
    };

    private String mAccountName;

    private long mAccountId;

    private long mContactId;

    public ContactDeleteCommand(String accountName, long accountId, long contactId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mContactId = contactId;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. If the two long reads get out of
     * step, the account id and the contact id swap without any error.
     */
    private ContactDeleteCommand(Parcel inParcel) {
        this.mAccountName = inParcel.readString();
        this.mAccountId = inParcel.readLong();
        this.mContactId = inParcel.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new DeleteContactTask(this.mAccountName, this.mAccountId, this.mContactId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAccountName);
        dest.writeLong(this.mAccountId);
        dest.writeLong(this.mContactId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key is built from exactly the same values as the add-or-update command's key, with
        // no prefix naming the delete operation.
        return StringUtils2.concatObjects(this.mAccountName, ":", this.mAccountId, ":", this.mContactId);
    }
}
