/*
 * Asks for all files of one workspace, named by its project id, as a Parcelable task command.
 * buildCommandTask returns a SyncFileTask for that project, and genBizUUID keys the request on the
 * default account name and the project id.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncFileTask;

/**
 * 拉取一个工作空间下的所有文件
 */

public class SyncFileCommand extends AbstractTaskCommand {

    private static final String TAG = "SyncFileCommand";

    private String projectId;
    private String accountName;

    /**
     * The account name is taken from the default account when the command is built.
     */
    public SyncFileCommand(String projectId) {
        this.projectId = projectId;

        this.accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
    }

    public static final Creator<SyncFileCommand> CREATOR = new Creator<SyncFileCommand>() {
        @Override
        public SyncFileCommand createFromParcel(Parcel source) {
            return new SyncFileCommand(source);
        }

        @Override
        public SyncFileCommand[] newArray(int size) {
            return new SyncFileCommand[size];
        }
    };

    /**
     * Only projectId follows the parent state in the parcel, and the Parcel constructor reads it
     * after buildFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(projectId);
    }

    private SyncFileCommand(Parcel in) {
        super.buildFromParcel(in);
        projectId = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncFileTask(projectId);
    }

    /**
     * With account u and project P, the key is SyncFileCommand:u:projectP.
     */
    @Override
    public String genBizUUID(Context context) {
        return "SyncFileCommand:" + accountName + ":project" + projectId;
    }
}
