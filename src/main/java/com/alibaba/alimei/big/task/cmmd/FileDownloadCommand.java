/*
 * Describes the download of one project attachment, given by file id, download id, name, project
 * id, content id and business type, as a Parcelable task command. buildCommandTask hands these
 * values to a DownLoadTask. genBizUUID builds a key from the default account name, project id,
 * download id, file id and file name; contentId and bizType are not part of the key.
 */
package com.alibaba.alimei.big.task.cmmd;

import android.content.Context;
import android.os.Parcel;

import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.AbstractTaskCommand;

import com.alibaba.alimei.big.task.file.DownLoadTask;

/**
 * 项目附件下载
 */

public class FileDownloadCommand extends AbstractTaskCommand {

    private static final String TAG = "FileDownloadCommand";

    private String accountName;
    private String fileId;
    private String downloadId;
    private String fileName;
    private String projectId;
    private String contentId;
    private String bizType;

    /**
     * The account name is read from the default account at construction, not passed in.
     */
    public FileDownloadCommand(String fileId, String downloadId, String fileName, String projectId, String contentId, String bizType) {
        this.fileId = fileId;
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.projectId = projectId;
        this.bizType = bizType;
        this.contentId = contentId;

        this.accountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
    }

    public static final Creator<FileDownloadCommand> CREATOR = new Creator<FileDownloadCommand>() {
        @Override
        public FileDownloadCommand createFromParcel(Parcel source) {
            return new FileDownloadCommand(source);
        }

        @Override
        public FileDownloadCommand[] newArray(int size) {
            return new FileDownloadCommand[size];
        }
    };

    /**
     * The parcel order is fileId, downloadId, projectId, bizType, fileName, contentId, which
     * differs from the constructor's argument order. The Parcel constructor must follow this
     * parcel order, not the constructor's.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelParent(dest, flags);
        dest.writeString(fileId);
        dest.writeString(downloadId);
        dest.writeString(projectId);
        dest.writeString(bizType);
        dest.writeString(fileName);
        dest.writeString(contentId);
    }

    private FileDownloadCommand(Parcel in) {
        super.buildFromParcel(in);
        fileId = in.readString();
        downloadId = in.readString();
        projectId = in.readString();
        bizType = in.readString();
        fileName = in.readString();
        contentId = in.readString();
    }

    /**
     * The values go to DownLoadTask in the same order as this class's public constructor.
     */
    @Override
    public AbsTask buildCommandTask(Context context) {
        return new DownLoadTask(fileId, downloadId, fileName, projectId, contentId, bizType);
    }

    /**
     * With projectId P, downloadId D, fileId F, fileName a.txt and account u, the key is
     * FileDownloadCommand:u:downloadFileP:D:F:a.txt; no colon comes between downloadFile and the
     * project id.
     */
    @Override
    public String genBizUUID(Context context) {
        return "FileDownloadCommand:" + accountName + ":downloadFile" + projectId + ":" + downloadId + ":" + fileId
                + ":" + fileName;
    }
}
