/*
 * Wraps deleting one contact as a parcelable command. It holds an account name, an account id and
 * a contact id, which are parceled, restored, passed to ContactDeleteTask and combined into the
 * genBizUUID key.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.ContactDeleteTask;

import util.CacheKeys;

public class ContactDeleteCommand extends AbstractTaskCommand {

    /**
     * Own field of this class, set by its constructors without calling super(accountName).
     */
    private String mAccountName;
    private long mAccountId;
    private long mContactId;

    public static final Parcelable.Creator<ContactDeleteCommand> CREATOR = new Parcelable.Creator<ContactDeleteCommand>() {
        @Override
        public ContactDeleteCommand createFromParcel(Parcel source) {
            return new ContactDeleteCommand(source);
        }

        @Override
        public ContactDeleteCommand[] newArray(int size) {
            return new ContactDeleteCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeLong(mAccountId);
        dest.writeLong(mContactId);
    }

    public ContactDeleteCommand(String accountName, long accountId, long contactId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mContactId = contactId;
    }

    /**
     * Reads the three values in the order writeToParcel writes them: string, long, long.
     */
    private ContactDeleteCommand(Parcel in) {
        mAccountName = in.readString();
        mAccountId = in.readLong();
        mContactId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new ContactDeleteTask(mAccountName, mAccountId, mContactId);
    }

    /**
     * Passes the same arguments as ContactAddOrUpdateCommand's key for the same account and
     * contact, since neither adds a type prefix.
     */
    @Override
    public String genBizUUID(Context context) {
        return CacheKeys.concat(mAccountName, ":", mAccountId, ":", mContactId);
    }
}
