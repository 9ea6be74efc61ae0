/*
 * Wraps a change to one flag on one IMAP message of an account as a parcelable command the task
 * framework can rebuild from a Parcel. buildCommandTask creates a ChangeImapFlagTask once from the
 * account name, server id and flag, and returns that same instance afterward. genBizUUID likewise
 * builds and caches a key from the account, the server id and a fixed suffix. writeToParcel and
 * the Parcel constructor must keep the same order: parent fields, server id, then the flag as one
 * byte.
 */
package com.alibaba.alimei.adpater.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.log3.StringConcat;

import app.mail.task.ChangeImapFlagTask;

public class ChangeImapMailFlagCommand extends AbstractTaskCommand {
    private static transient IpChange $ipChange;
    /**
     * Lets Android recreate the command from a Parcel by calling the Parcel constructor.
     */
    public static final Parcelable.Creator<ChangeImapMailFlagCommand> CREATOR = new Parcelable.Creator<ChangeImapMailFlagCommand>() {
        private static transient IpChange $ipChange;

        @Override
        public ChangeImapMailFlagCommand createFromParcel(Parcel parcel) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "523805304")) {
                return (ChangeImapMailFlagCommand) change.ipc$dispatch("523805304", new Object[]{this, parcel});
            }
            return new ChangeImapMailFlagCommand(parcel);
        }

        @Override
        public ChangeImapMailFlagCommand[] newArray(int size) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-533875815")) {
                return (ChangeImapMailFlagCommand[]) change.ipc$dispatch("-533875815", new Object[]{this, size});
            }
            return new ChangeImapMailFlagCommand[size];
        }
    };
    /**
     * Cached business key; it is not written to the Parcel, so it is rebuilt after unparcelling.
     */
    private String bizId;
    private boolean mFlag;
    private String mMailServerId;
    /**
     * Cached task; not parcelled, so a rebuilt command makes a new task on its first request.
     */
    private AbsTask task;

    public ChangeImapMailFlagCommand(String accountName, String mailServerId, boolean flag) {
        super(accountName);
        this.mMailServerId = mailServerId;
        this.mFlag = flag;
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1106193922")) {
            return (AbsTask) change.ipc$dispatch("1106193922", new Object[]{this, context});
        }
        // Created once, so repeated calls hand back the same task object.
        if (this.task == null) {
            this.task = new ChangeImapFlagTask(this.mAccountName, this.mMailServerId, this.mFlag);
        }
        return this.task;
    }

    @Override
    public String genBizUUID(Context context) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1578339398")) {
            return (String) change.ipc$dispatch("-1578339398", new Object[]{this, context});
        }
        if (TextUtils.isEmpty(this.bizId)) {
            // Example: account "a" and server id "42" give "a-42-ImapChangeFlag"; the flag is not
            // part of the key, so setting and clearing it on one message share a key.
            this.bizId = StringConcat.concat(this.mAccountName, "-", this.mMailServerId, "-ImapChangeFlag");
        }
        return this.bizId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-165948163")) {
            change.ipc$dispatch("-165948163", new Object[]{this, dest, flags});
            return;
        }
        writeToParcelParent(dest, flags);
        dest.writeString(this.mMailServerId);
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte(this.mFlag ? (byte) 1 : (byte) 0);
    }

    public ChangeImapMailFlagCommand(Parcel source) {
        // Parent fields are read first, matching writeToParcelParent being called first on the
        // write side.
        buildFromParcel(source);
        this.mMailServerId = source.readString();
        boolean z = false;
        // Any byte above zero reads back as true.
        if (source.readByte() > (byte) 0) {
            z = true;
        }
        this.mFlag = z;
    }
}
