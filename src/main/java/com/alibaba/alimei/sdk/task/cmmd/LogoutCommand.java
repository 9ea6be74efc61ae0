/*
 * Carries a logout request for one account, given either as a full account model or only as an
 * account name, plus a force-unbind flag. When run, it becomes a LogoutTask. It can be flattened
 * to a Parcel and rebuilt through CREATOR, with the parent's state written before its own fields.
 * Both buildCommandTask and genBizUUID choose between name and model by whether the name is empty.
 */
package com.alibaba.alimei.sdk.task.cmmd;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AbsTask;

import mail.logout.LogoutTask;

public class LogoutCommand extends AbstractTaskCommand {
    public static final Parcelable.Creator<LogoutCommand> CREATOR = new Parcelable.Creator<LogoutCommand>() {
        @Override
        public LogoutCommand createFromParcel(Parcel source) {
            return new LogoutCommand(source);
        }

        @Override
        public LogoutCommand[] newArray(int size) {
            return new LogoutCommand[size];
        }
    };
    /**
     * Set only by the model constructors, and comes back null after unparceling a name-based
     * command.
     */
    private UserAccountModel mAccountModel;
    private String mAccountName;
    /**
     * Stays false when a constructor without the flag is used.
     */
    private boolean mForceUnbind;

    public LogoutCommand(UserAccountModel accountModel) {
        // The account name is read from the model, so a null model throws NullPointerException
        // here.
        super(accountModel.accountName);
        this.mAccountModel = accountModel;
    }

    public LogoutCommand(UserAccountModel accountModel, boolean forceUnbind) {
        super(accountModel.accountName);
        this.mAccountModel = accountModel;
        this.mForceUnbind = forceUnbind;
    }

    public LogoutCommand(String accountName) {
        super(accountName);
        this.mAccountName = accountName;
    }

    public LogoutCommand(String accountName, boolean forceUnbind) {
        super(accountName);
        this.mAccountName = accountName;
        this.mForceUnbind = forceUnbind;
    }

    /**
     * Reads parent state first, then the model, the name and the flag, in the same order
     * writeToParcel writes them. Changing one side without the other misreads every later field.
     */
    public LogoutCommand(Parcel src) {
        buildFromParcel(src);
        this.mAccountModel = (UserAccountModel) src.readParcelable(UserAccountModel.class.getClassLoader());
        this.mAccountName = src.readString();
        this.mForceUnbind = getBooleanValue(src.readInt());
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        // A non-empty name wins; otherwise the task is built from the model, which may itself be
        // null.
        if (TextUtils.isEmpty(this.mAccountName)) {
            return new LogoutTask(this.mAccountModel, this.mForceUnbind);
        }
        return new LogoutTask(this.mAccountName, this.mForceUnbind);
    }

    @Override
    public String genBizUUID(Context context) {
        // Model-based commands have a null name here, so the model's account name is used instead.
        String accountName = this.mAccountName;
        if (TextUtils.isEmpty(accountName) && this.mAccountModel != null) {
            accountName = this.mAccountModel.accountName;
        }
        // For example, account acct1 with forceUnbind true gives "LogoutCommand: accountName:
        // acct1, forceUnbind: true".
        return "LogoutCommand: accountName: " + accountName + ", forceUnbind: " + this.mForceUnbind;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelParent(dest, flags);
        dest.writeParcelable(this.mAccountModel, flags);
        dest.writeString(this.mAccountName);
        dest.writeInt(getIntValue(this.mForceUnbind));
    }
}
