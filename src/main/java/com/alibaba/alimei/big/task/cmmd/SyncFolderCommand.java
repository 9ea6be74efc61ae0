/*
 * Fetches the folder list for a project under a given business type, as a Parcelable task command.
 * buildCommandTask creates a SyncFolderTask with bizType first and projectId second. genBizUUID
 * keys on account, project and business type, so the same project synced under two business types
 * gets two different keys.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.sync.SyncFolderTask;

/**
 * 拉所有folder信息
 */

public class SyncFolderCommand extends AbstractTaskCommand {

    public static final String TAG = "SyncFolderCommand";

    private String projectId;
    private String accountName;
    private String bizType;

    /**
     * The default account name is captured at construction for use in the key.
     */
    public SyncFolderCommand(String bizType, String projectId) {
        this.bizType = bizType;
        this.projectId = projectId;

        this.accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
    }

    public static final Creator<SyncFolderCommand> CREATOR = new Creator<SyncFolderCommand>() {
        @Override
        public SyncFolderCommand createFromParcel(Parcel source) {
            return new SyncFolderCommand(source);
        }

        @Override
        public SyncFolderCommand[] newArray(int size) {
            return new SyncFolderCommand[size];
        }
    };

    /**
     * The parcel order is projectId then bizType, the reverse of the constructor's arguments; the
     * Parcel constructor reads them in this parcel order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(projectId);
        dest.writeString(bizType);
    }

    private SyncFolderCommand(Parcel in) {
        super.buildFromParcel(in);
        projectId = in.readString();
        bizType = in.readString();
    }

    @Override
    public AbsTask buildCommandTask(Context context) {
        return new SyncFolderTask(bizType, projectId);
    }

    /**
     * With account u, project P and bizType B, the key is SyncFolderCommand:u:folder:P:B.
     */
    @Override
    public String genBizUUID(Context context) {
        return "SyncFolderCommand:" + accountName + ":folder:" + projectId + ":" + bizType;
    }
}
