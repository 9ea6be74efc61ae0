/*
 * Wraps sending one mail into a task, choosing a plain send task or an encrypted V2 send task from
 * the session encryption flag and the account's end-to-end setting. The task is cached on the
 * first build, but a reset flag set at construction zeroes its try count on every buildCommandTask
 * call. The business UUID combines the class name, account id and message id. Parceling writes
 * parent fields, messageId, accountId, srcServerId and the reset flag as an int, and the Parcel
 * constructor reads them in that order.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.task.update.SingleMailSendTask;
import com.alibaba.alimei.sdk.task.update.encrypt.SendEptSingMailV2Task;

import app.account4.MailFacade;

public class SingleMailSendTaskCommand extends AbstractTaskCommand {

    private static final String TAG = SingleMailSendTaskCommand.class.getSimpleName();

    private long messageId;

    private long accountId;

    private String srcServerId;

    /**
     * Carried through the Parcel as 0 or 1 via getIntValue and getBooleanValue, so a restored
     * command keeps the reset behaviour.
     */
    private boolean mIsResetTaskTryCount = false;

    private AutoTryTask task;

    private String mUUID = null;

    public SingleMailSendTaskCommand(String accountName, long accountId, long messageId, String srcServerId, boolean
            isResetTaskTryCount) {
        super(accountName);
        this.messageId = messageId;
        this.accountId = accountId;
        this.srcServerId = srcServerId;
        this.mIsResetTaskTryCount = isResetTaskTryCount;
    }

    @Override
    public AbsTask buildCommandTask(final Context context) {
        if (task == null) {
            // Either encryption switch being on routes the send to the encrypted V2 task.
            if (!MailFacade.getSession().isEncryptEnabled()
                    && !CustomFeatureConfigHelper.isEnd2EndEncryptEnable(mAccountName)) {
                // srcServerId reaches only the plain task; the encrypted V2 task gets just the
                // account name, account id and message id.
                task = new SingleMailSendTask(mAccountName, accountId, messageId, srcServerId);
            } else {
                task = new SendEptSingMailV2Task(mAccountName, accountId, messageId);
            }
        }

        // This check sits outside the null check, so each build with the flag set restarts the
        // same cached task's try counter at 0, not only the first build.
        if (mIsResetTaskTryCount) {
            task.setCurrentTryCount(0);
        }

        return task;
    }

    @Override
    public String genBizUUID(final Context context) {
        if (mUUID == null) {
            // Example: accountId 7 and messageId 100 give "SingleMailSendTaskCommand:7:100";
            // srcServerId and the reset flag play no part.
            mUUID = TAG + ":" + accountId + ":" + messageId;
        }

        return mUUID;
    }

    public static final Parcelable.Creator<SingleMailSendTaskCommand> CREATOR = new Parcelable.Creator<SingleMailSendTaskCommand>() {
        @Override
        public SingleMailSendTaskCommand createFromParcel(final Parcel in) {
            return new SingleMailSendTaskCommand(in);
        }

        @Override
        public SingleMailSendTaskCommand[] newArray(final int size) {
            return new SingleMailSendTaskCommand[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        writeToParcelParent(dest, flags);
        dest.writeLong(messageId);
        dest.writeLong(accountId);
        dest.writeString(srcServerId);
        // The boolean is stored as an int and must stay last, matching the read order in the
        // Parcel constructor.
        dest.writeInt(getIntValue(mIsResetTaskTryCount));
    }

    protected SingleMailSendTaskCommand(Parcel in) {
        buildFromParcel(in);
        messageId = in.readLong();
        accountId = in.readLong();
        srcServerId = in.readString();
        mIsResetTaskTryCount = getBooleanValue(in.readInt());
    }
}
