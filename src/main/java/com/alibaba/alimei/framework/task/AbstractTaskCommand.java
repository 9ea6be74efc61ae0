/*
 * Describes a unit of work as a parcelable command bound to an account name, whose subclasses
 * supply the AbsTask to run through buildCommandTask. executeCommand hands the command itself to
 * the dispatcher together with the framework context. cancelCommand cancels by the business id
 * from genBizUUID, so a command must produce the same id when sent and when cancelled for the
 * match to work.
 */
package com.alibaba.alimei.framework.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.api.FrameworkFacade;
import app.log3.CMailLogger;

import com.alibaba.alimei.framework.AlimeiDispatcher;

public abstract class AbstractTaskCommand implements Parcelable {

    private static final String TAG = "AbstractTaskCommand";

    protected String mAccountName;

    protected AbstractTaskCommand() {}

    public AbstractTaskCommand(String pAccountName) {
        mAccountName = pAccountName;
    }
    
    /**
     * 构建可执行的Task
     * 
     * @param pContext 上下文
     * @return 可执行的task
     */
    public abstract AbsTask buildCommandTask(Context pContext);

    /**
     * 得到业务的唯一id，用于取消命令时通过业务id匹配
     * 
     * @param pContext 上下文
     * @return 业务id
     */
    public abstract String genBizUUID(Context pContext);

    public final void executeCommand() {
        CMailLogger.logInfoTagged(TAG, "[executeCommand] " + getClass().getName()
                + ", accountName: " + mAccountName);
        AlimeiDispatcher.sendTaskCommand(FrameworkFacade.getContext(), this);
    }

    public final void cancelCommand() {
        Context context = FrameworkFacade.getContext();
        String bizUUID = genBizUUID(context);
        AlimeiDispatcher.cancelCommandByBizUUID(context, bizUUID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses call this when writing and buildFromParcel when reading; a Parcel is read
     * sequentially, so the account name must be read back at the same position it was written.
     */
    protected void writeToParcelParent(Parcel out, int flags) {
        out.writeString(mAccountName);
    }

    protected void buildFromParcel(Parcel source) {
        mAccountName = source.readString();
    }

    /**
     * Decodes a boolean stored as an int in a Parcel; only 1 is true, so 0, 2 or -1 all give
     * false, and getIntValue is the inverse.
     */
    protected final boolean getBooleanValue(int pValue) {
        if (pValue == 1) {
            return true;
        }
        return false;
    }

    protected final int getIntValue(boolean pValue) {
        if (pValue) {
            return 1;
        }
        return 0;
    }
}
