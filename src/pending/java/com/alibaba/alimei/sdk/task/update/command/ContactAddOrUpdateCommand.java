/*
 * Wraps adding or updating one contact for an account as a parcelable command. The account name,
 * account id and contact id are written to a Parcel and read back, then used to build a
 * ContactAddOrUpdateTask. The same three values are joined into a key by genBizUUID.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.sdk.task.update.ContactAddOrUpdateTask;

import util.CacheKeys;

public class ContactAddOrUpdateCommand extends AbstractTaskCommand {

    /**
     * This class's own field; the constructors here assign it directly and never call
     * super(accountName).
     */
    private String mAccountName;
    private long mAccountId;
    private long mContactId;

    public static final Parcelable.Creator<ContactAddOrUpdateCommand> CREATOR =
            new Parcelable.Creator<ContactAddOrUpdateCommand>() {
                @Override
                public ContactAddOrUpdateCommand createFromParcel(Parcel source) {
                    return new ContactAddOrUpdateCommand(source);
                }

                @Override
                public ContactAddOrUpdateCommand[] newArray(int size) {
                    return new ContactAddOrUpdateCommand[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountName);
        dest.writeLong(mAccountId);
        dest.writeLong(mContactId);
    }

    public ContactAddOrUpdateCommand(String accountName, long accountId, long contactId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mContactId = contactId;
    }

    /**
     * Private, so only CREATOR rebuilds instances; it reads string, long, long in writeToParcel's
     * order.
     */
    private ContactAddOrUpdateCommand(Parcel in) {
        mAccountName = in.readString();
        mAccountId = in.readLong();
        mContactId = in.readLong();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new ContactAddOrUpdateTask(mAccountName, mAccountId, mContactId);
    }

    /**
     * The key has no command-type prefix: account "acct", id 7 and contact 99 pass "acct", ":", 7,
     * ":", 99 to CacheKeys.concat, the same arguments ContactDeleteCommand passes for that
     * contact.
     */
    @Override
    public String genBizUUID(Context context) {
        return CacheKeys.concat(mAccountName, ":", mAccountId, ":", mContactId);
    }
}
