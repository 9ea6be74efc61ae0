/*
 * Downloads one attachment for the default account into a per-account, per-space folder and
 * records the local path in the file table. It reports through a DownloadFile EventMessage that is
 * posted at start and again with the result. execute first checks the account and resolves a space
 * id through the space API: the user space for bizType when projectId is empty, otherwise that
 * project's space. It then calls downloadAttachment with a callback that writes the file and sets
 * localUrl, or sets throwable on error. After that call returns, status 1 with a FileModel is
 * posted when localUrl is set and no error was recorded; otherwise status 2 is posted. A failed
 * space lookup is only logged, and the download goes ahead with an empty space id.
 */
package com.alibaba.alimei.big.task.file;

import android.text.TextUtils;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FileDatasource;
import com.alibaba.alimei.big.event.BigEventMessageType;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.SpaceModel;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.SDKError;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AttachmentDownloadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import app.account4.MailFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownLoadTask extends AbsTask {

    /**
     * Appended after the account id and space id to build the download folder name.
     */
    private static final String ATTACHMENT_DIR_NAME = "disk";
    private String fileId = "";
    private String downloadId = "";
    private String contentId = "";
    private String bizType = "";
    private String projectId = "";
    private String fileName = "";
    /**
     * Set only once the written file exists; an empty value is how execute detects a failed write
     * or a rejected name.
     */
    private String localUrl = "";
    private AlimeiSdkException throwable = null;

    public DownLoadTask(String fileId, String downloadId, String fileName, String idProject, String contentId, String bizType) {
        this.fileId = fileId;
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.projectId = idProject;
        this.bizType = bizType;
        this.contentId = contentId;
    }

    @Override
    protected boolean execute() {
        String defaultAccountName = FrameworkFacade.getAccountApi().getDefaultAccountName();
        final EventMessage eventMessage = new EventMessage(BigEventMessageType.DownloadFile, defaultAccountName, 0);
        final EventBus eventCenter = FrameworkFacade.getSyncPolicy();
        eventCenter.postEvent(eventMessage);

        final UserAccountModel mAccount = FrameworkFacade.getDataStore().getAccountByName(defaultAccountName);

        // With no stored account, the message is posted again with AccountNotLogin and no download
        // is attempted.
        if (mAccount == null) {
            eventMessage.exception = AlimeiSdkException.buildSdkException(
                    SDKError.AccountNotLogin);
            eventCenter.postEvent(eventMessage);
            SDKLogger.e("download file for a not exist account: " + defaultAccountName);
            return true;
        }

        // Stays empty when the lookup throws or finds no space, which still yields a folder name
        // from the account id alone.
        String spaceId = "";
        try {
            SpaceModel space = null;
            if (TextUtils.isEmpty(projectId)) {
                space = AlimeiBig.getSpaceApi(defaultAccountName).queryUserSpaceByBizType(bizType, false);
            } else {
                space = AlimeiBig.getSpaceApi(defaultAccountName).queryProjectSpaceByBizType(projectId, bizType, false);
            }
            spaceId = space != null ? space.spaceId : "";
        } catch (AlimeiSdkException e) {
            e.printStackTrace();
            SDKLogger.d("download task getSpace exception = " + e.toString());
        }
        final FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();
        final String finalSpaceId = spaceId;
        AlimeiResfulApi.getAttachmentService(defaultAccountName, false)
                .downloadAttachment(fileId, downloadId, projectId, spaceId, null, new RpcCallback<AttachmentDownloadResult>() {
            @Override
            public void onSuccess(AttachmentDownloadResult data) {
                File folder;
                // Worked example: account id 7 and space id abc give the folder name 7abcdisk;
                // with no space it becomes 7disk.
                String realFileDirName = mAccount.getId() + finalSpaceId + ATTACHMENT_DIR_NAME;
                File externalPath = MailFacade.getSession().getAttachmentDownloadDir();
                // Without an external download directory from the session, the folder is created
                // under the app's private files area instead.
                if (externalPath == null) {
                    folder = FrameworkFacade.getContext().getFileStreamPath(realFileDirName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    // mkdirs results are not checked; if creation fails, the write in
                    // inputStreamToFile fails, the file does not exist, and status 2 is posted.
                    if (!externalPath.exists()) {
                        externalPath.mkdirs();
                    }

                    folder = new File(externalPath, realFileDirName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                }

                File currentFile = new File(folder, fileName);
                // A name such as ../x resolves outside the folder and is refused. localUrl then
                // stays empty, so execute posts status 2 with a null exception.
                if (!isInsideFolder(folder, currentFile)) {
                    SDKLogger.d("download file=" + fileId + " invalid file name: " + fileName);
                    return;
                }
                inputStreamToFile(data.getContent(), currentFile);
                // The existence check relies on inputStreamToFile deleting the file when the copy
                // fails.
                if (currentFile.exists()) {
                    localUrl = currentFile.getPath();
                    fileDatasource.updateFileLocalUrl(currentFile.getPath(), fileId,
                            downloadId);
                }

            }

            @Override
            public void onPostExecute(AttachmentDownloadResult data) {

            }

            @Override
            public void onServiceException(ServiceException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("download file=" + fileId + " downloadId=" + downloadId + " error--->>", exception);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                throwable = AlimeiSdkException.buildSdkException(exception);
                SDKLogger.d("download file=" + fileId + " downloadId=" + downloadId + " error--->>", exception);
            }
        });

        // Status 1 requires both that no error handler ran and that the file was written and
        // recorded.
        if (throwable == null && !TextUtils.isEmpty(localUrl)
                ) {
            FileModel data = new FileModel();
            data.fileId = fileId;
            data.downloadId = downloadId;
            data.localUrl = localUrl;
            data.contentId = contentId;
            eventMessage.data = data;
            eventMessage.status = 1;
            eventCenter.postEvent(eventMessage);
        } else {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEvent(eventMessage);
        }

        return true;
    }


    /**
     * Canonical paths resolve .. and symbolic links before the comparison. The trailing separator
     * stops a sibling such as /d/7abcdisk2/f from matching the base /d/7abcdisk. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks and closes both streams on every path. The copied flag stays
     * false on any exception, and then the partial file is deleted.
     */
    private void inputStreamToFile(InputStream in, File file) {
        OutputStream out = null;
        boolean copied = false;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf, 0, 1024)) != -1) {
                out.write(buf, 0, len);
            }
            // Closing inside the try means a failure while flushing on close is caught and leaves
            // copied false; setting out to null keeps the finally block from closing it again.
            out.close();
            out = null;
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(out);
            IOUtils.close(in);
            if (!copied) {
                file.delete();
            }
        }
    }
}
