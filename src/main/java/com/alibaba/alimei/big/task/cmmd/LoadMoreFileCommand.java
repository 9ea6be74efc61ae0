/*
 * Requests the next batch of a project's files, starting after a given oldest item, as a
 * Parcelable task command. buildCommandTask passes the project id and oldest item id to
 * FileLoadMoreTask. genBizUUID keys the request on account, project and oldest item, so each
 * paging position gets its own key.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.file.FileLoadMoreTask;

/**
 * 项目文件加载更多
 */

public class LoadMoreFileCommand extends AbstractTaskCommand {

    private static final String TAG = "SyncFileCommand";

    private String oldestItemId;
    private String projectId;
    private String accountName;

    /**
     * The default account name is captured here, when the command is constructed.
     */
    public LoadMoreFileCommand(String projectId, String oldestItemId) {
        this.projectId = projectId;
        this.oldestItemId = oldestItemId;

        this.accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
    }

    public static final Creator<LoadMoreFileCommand> CREATOR = new Creator<LoadMoreFileCommand>() {
        @Override
        public LoadMoreFileCommand createFromParcel(Parcel source) {
            return new LoadMoreFileCommand(source);
        }

        @Override
        public LoadMoreFileCommand[] newArray(int size) {
            return new LoadMoreFileCommand[size];
        }
    };

    /**
     * After the parent state, projectId is written before oldestItemId, and the Parcel constructor
     * reads them in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(projectId);
        dest.writeString(oldestItemId);
    }

    private LoadMoreFileCommand(Parcel in) {
        super.buildFromParcel(in);
        projectId = in.readString();
        oldestItemId = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new FileLoadMoreTask(projectId, oldestItemId);
    }

    /**
     * With project P, oldestItemId X and account u, the key is
     * SyncFileCommand:u:projectPoldestItemId:X. It differs from SyncFileCommand's key for the same
     * project only by the oldestItemId suffix.
     */
    @Override
    public String genBizUUID(Context context) {
        return "SyncFileCommand:" + accountName + ":project" + projectId + "oldestItemId:" + oldestItemId;
    }
}
