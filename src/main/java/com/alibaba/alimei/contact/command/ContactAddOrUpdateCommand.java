/*
 * Packages one contact of one account into a command that can be sent in a Parcel and that builds
 * an UpdateContactTask for that contact when run. The public constructor and the Parcel
 * constructor both fill the same three fields. writeToParcel and the Parcel constructor must agree
 * on the field order: the name string, then the account id, then the contact id. genBizUUID builds
 * its key from the same three values.
 */
package com.alibaba.alimei.contact.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.contact.task.UpdateContactTask;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import app.util4.StringUtils2;

/**
 * 更新联系人command
 *
 */
public class ContactAddOrUpdateCommand extends AbstractTaskCommand {

    public static final Parcelable.Creator<ContactAddOrUpdateCommand> CREATOR = new Parcelable.Creator<ContactAddOrUpdateCommand>() {
        @Override
        public ContactAddOrUpdateCommand createFromParcel(Parcel inParcel) {
            return new ContactAddOrUpdateCommand(inParcel);
        }

        @Override
        public ContactAddOrUpdateCommand[] newArray(int size) {
            return new ContactAddOrUpdateCommand[size];
        }
    };

    private String mAccountName;

    private long mAccountId;

    private long mContactId;

    public ContactAddOrUpdateCommand(String accountName, long accountId, long contactId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mContactId = contactId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping the two long reads
     * would silently exchange the account id and the contact id.
     */
    private ContactAddOrUpdateCommand(Parcel inParcel) {
        this.mAccountName = inParcel.readString();
        this.mAccountId = inParcel.readLong();
        this.mContactId = inParcel.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // The task gets the same three values, so the task's behaviour depends only on what was
        // set in a constructor.
        return new UpdateContactTask(this.mAccountName, this.mAccountId, this.mContactId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAccountName);
        dest.writeLong(this.mAccountId);
        dest.writeLong(this.mContactId);
    }

    @Override
    public String genBizUUID(Context context) {
        // The key uses the account name, account id and contact id separated by colons, with no
        // command-specific prefix.
        return StringUtils2.concatObjects(this.mAccountName, ":", this.mAccountId, ":", this.mContactId);
    }
}
