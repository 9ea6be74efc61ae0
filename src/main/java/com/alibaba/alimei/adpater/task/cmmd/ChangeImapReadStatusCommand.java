/*
 * Wraps a read-status change for one account, known by both its name and numeric id, as a
 * parcelable command that runs a ChangeImapReadStatusTask. The task and the business key are each
 * built on first request and then cached on the instance. Only the parent's fields and the account
 * id go through a Parcel, in that order, and the private Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.task.ChangeImapReadStatusTask;

public class ChangeImapReadStatusCommand extends AbstractTaskCommand {
    private static transient IpChange $ipChange;
    /**
     * Simple class name, used as the prefix of the business key.
     */
    private static final String TAG = ChangeImapReadStatusCommand.class.getSimpleName();
    public static final Parcelable.Creator<ChangeImapReadStatusCommand> CREATOR = new Parcelable.Creator<ChangeImapReadStatusCommand>() {
        private static transient IpChange $ipChange;

        @Override
        public ChangeImapReadStatusCommand createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-222332222")) {
                return (ChangeImapReadStatusCommand) change.ipc$dispatch("-222332222", new Object[]{this, parcel});
            }
            return new ChangeImapReadStatusCommand(parcel);
        }

        @Override
        public ChangeImapReadStatusCommand[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "1440123321")) {
                return (ChangeImapReadStatusCommand[]) change.ipc$dispatch("1440123321", new Object[]{this, size});
            }
            return new ChangeImapReadStatusCommand[size];
        }
    };
    private long accountId;
    /**
     * Cached business key; null means not yet built. It is not written to the Parcel.
     */
    private String mUUID = null;
    /**
     * Cached task; not parcelled, so an unparcelled command creates its own on first request.
     */
    private AbsTask task;

    @Override
    public AbsTask buildCommandTask(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1294017795")) {
            return (AbsTask) change.ipc$dispatch("-1294017795", new Object[]{this, context});
        }
        if (this.task == null) {
            this.task = new ChangeImapReadStatusTask(this.mAccountName, this.accountId);
        }
        return this.task;
    }

    @Override
    public String genBizUUID(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-848479713")) {
            return (String) change.ipc$dispatch("-848479713", new Object[]{this, context});
        }
        if (this.mUUID == null) {
            // Example: account id 7 gives "ChangeImapReadStatusCommand:7"; the account name is not
            // included, so two commands with the same id share a key.
            this.mUUID = TAG + ":" + this.accountId;
        }
        return this.mUUID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "628819640")) {
            change.ipc$dispatch("628819640", new Object[]{this, dest, flags});
            return;
        }
        writeToParcelParent(dest, flags);
        // Must follow writeToParcelParent, because the Parcel constructor reads the long only
        // after buildFromParcel.
        dest.writeLong(this.accountId);
    }

    public ChangeImapReadStatusCommand(String accountName, long accountId) {
        super(accountName);
        this.accountId = accountId;
    }

    /**
     * Private, so outside code rebuilds instances only through CREATOR.
     */
    private ChangeImapReadStatusCommand(Parcel source) {
        buildFromParcel(source);
        this.accountId = source.readLong();
    }
}
