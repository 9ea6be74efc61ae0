/*
 * Wraps a request to sync one stored draft into a task for the task framework, choosing a plain
 * sync task or an encrypted V2 task by checking session encryption and the account's end-to-end
 * setting. The task is built on the first buildCommandTask call and that same instance is returned
 * afterwards. The business UUID is built from the class name, account id and message id, so it
 * does not depend on the Context. The command can cross a Parcel: writeToParcel writes parent
 * fields, then messageId, then accountId, and the Parcel constructor reads them back in that
 * order.
 */
package com.alibaba.alimei.sdk.task.update.command;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;
import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.sdk.task.update.SyncSingleDraftTask;
import com.alibaba.alimei.sdk.task.update.encrypt.SyncEptSingleDraftV2Task;

import app.account4.MailFacade;

public class SingleDraftTaskCommand extends AbstractTaskCommand{

    private static final String TAG = SingleDraftTaskCommand.class.getSimpleName();

    private long messageId;

    private long accountId;

    private AutoTryTask task;

    private String mUUID = null;

    public SingleDraftTaskCommand(String accountName, long accountId, long messageId) {
        super(accountName);
        this.messageId = messageId;
        this.accountId = accountId;
    }

    @Override
    public AbsTask buildCommandTask(final Context context) {
        // The encryption checks run only when the task is first built, so a later settings change
        // does not swap an already cached task.
        if (task == null) {
            // The plain task is chosen only when session encryption and this account's end-to-end
            // encryption are both off; if either is on, the encrypted V2 task is built.
            if (!MailFacade.getSession().isEncryptEnabled()
                    && !CustomFeatureConfigHelper.isEnd2EndEncryptEnable(mAccountName)) {
                task = new SyncSingleDraftTask(mAccountName, accountId, messageId);
            } else {
                task = new SyncEptSingleDraftV2Task(mAccountName, accountId, messageId);
            }
        }
        return task;
    }

    @Override
    public String genBizUUID(final Context context) {
        if (mUUID == null) {
            // Example: accountId 3 and messageId 42 give "SingleDraftTaskCommand:3:42".
            mUUID = TAG + ":" + accountId + ":" + messageId;
        }

        return mUUID;
    }

    public static final Parcelable.Creator<SingleDraftTaskCommand> CREATOR = new Parcelable.Creator<SingleDraftTaskCommand>() {
        @Override
        public SingleDraftTaskCommand createFromParcel(final Parcel in) {
            return new SingleDraftTaskCommand(in);
        }

        @Override
        public SingleDraftTaskCommand[] newArray(final int size) {
            return new SingleDraftTaskCommand[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        writeToParcelParent(dest, flags);
        // The cached task and mUUID are not written, so a restored command rebuilds both lazily.
        dest.writeLong(messageId);
        dest.writeLong(accountId);
    }

    protected SingleDraftTaskCommand(Parcel in) {
        // Parent fields come first because writeToParcelParent wrote them first; the two longs
        // must follow in written order.
        buildFromParcel(in);
        messageId = in.readLong();
        accountId = in.readLong();
    }
}
