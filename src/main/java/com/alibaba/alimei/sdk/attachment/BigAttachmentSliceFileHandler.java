/*
 * Handles one block-based transfer by uploading each requested byte range of a file to the
 * big-attachment service under the attachment's uploadId. A successful slice whose response
 * carries fileInfo updates the in-memory attachment and the stored result. When saveToDb is set,
 * that fileInfo and the block state passed to onMessage are also written to the attachment row.
 * getUrl returns the attachment's blockInfos, progress is forwarded to the optional listener, and
 * RPC failures are kept in error and passed to the block callback.
 */
package com.alibaba.alimei.sdk.attachment;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.FileUploadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;
import app.mail.api.BigAttachmentDatasource;
import app.mail.api.DatasourceManager;
import app.file.download.DownloadBlockRequest;
import app.file.download.DownloadListener;
import app.log3.CMailLogger;

import java.io.IOException;
import java.util.Map;

public class BigAttachmentSliceFileHandler implements DownloadListener<FileUploadResult> {
    private static transient IpChange $ipChange;
    private String accountName;
    private BigAttachment attachment;
    private BigAttachmentDatasource database;
    /**
     * The latest response that carried non-empty fileInfo; getResult returns it. It stays null
     * until such a response arrives.
     */
    private FileUploadResult result;
    /**
     * Controls whether fileInfo and blockInfos are persisted. With it false, onMessage also drops
     * blockInfos from memory.
     */
    private boolean saveToDb;
    private UploadControl uploader;
    private OnProgressListener progressListener;
    /**
     * Replaced on each failed slice, so it holds only the most recent exception.
     */
    private AlimeiSdkException error;

    public BigAttachmentSliceFileHandler(String accountName, UploadControl uploader, BigAttachment attachment, boolean saveToDb, OnProgressListener progressListener) {
        this.accountName = accountName;
        this.uploader = uploader;
        this.attachment = attachment;
        this.progressListener = progressListener;
        this.database = DatasourceManager.getBigAttachmentDatasource();
        this.saveToDb = saveToDb;
    }

    @Override
    public void handleRequest(DownloadBlockRequest request, final Callback2<Boolean> callback) {
        if (AndroidInstantRuntime.support($ipChange, "-1860467015")) {
            $ipChange.ipc$dispatch("-1860467015", new Object[]{this, request, callback});
            return;
        }
        // Sends bytes from request.getStart() to request.getEnd() of request.getFile() under the
        // attachment's uploadId. The false flag and the trailing null are passed as they are.
        AlimeiResfulApi.getBigAttachmentService(this.accountName, false).uploadFile(request.getFile(), request.getStart(), request.getEnd(), this.attachment.uploadId, new RpcCallback<FileUploadResult>() {
            private static transient IpChange $ipChange;

            @Override
            public void onSuccess(FileUploadResult result) {
                if (AndroidInstantRuntime.support($ipChange, "1828191855")) {
                    $ipChange.ipc$dispatch("1828191855", new Object[]{this, result});
                    return;
                }
                // Any non-null result counts as success for the block. A result with empty
                // fileInfo still reports true but leaves fileInfo, the stored result and the
                // database unchanged, so getResult keeps the earlier value.
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getFileInfo())) {
                        BigAttachmentSliceFileHandler.this.attachment.fileInfo = result.getFileInfo();
                        BigAttachmentSliceFileHandler.this.result = result;
                        if (BigAttachmentSliceFileHandler.this.saveToDb) {
                            BigAttachmentSliceFileHandler.this.database.executeBigAttachmentCommand(BigAttachmentSliceFileHandler.this.attachment.accountKey, BigAttachmentSliceFileHandler.this.attachment.messageKey, BigAttachmentSliceFileHandler.this.attachment.mId, new String[]{"fileInfo"}, result.getFileInfo());
                        }
                    }
                } else {
                    CMailLogger.logErrorTagged("BigAttachmentSliceFileHandler", "upload file fail for result is null");
                }
                if (callback != null) {
                    // Reports true for a non-null result and false for null. The callback may be
                    // null, in which case the outcome is only logged or stored.
                    callback.onSuccess(Boolean.valueOf(result != null));
                }
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                if (AndroidInstantRuntime.support($ipChange, "-381389443")) {
                    $ipChange.ipc$dispatch("-381389443", new Object[]{this, networkException});
                    return;
                }
                // The exception is wrapped as an SDK exception, stored, then passed to the block
                // callback; the service-exception path below does the same.
                BigAttachmentSliceFileHandler.this.error = AlimeiSdkException.buildSdkException(networkException);
                CMailLogger.logErrorTaggedThrowable("BigAttachmentSliceFileHandler", "upload onNetworkException", networkException);
                if (callback != null) {
                    callback.onException(BigAttachmentSliceFileHandler.this.error);
                }
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                if (AndroidInstantRuntime.support($ipChange, "1594507979")) {
                    $ipChange.ipc$dispatch("1594507979", new Object[]{this, serviceException});
                    return;
                }
                BigAttachmentSliceFileHandler.this.error = AlimeiSdkException.buildSdkException(serviceException);
                CMailLogger.logErrorTaggedThrowable("BigAttachmentSliceFileHandler", "upload onServiceException", serviceException);
                if (callback != null) {
                    callback.onException(BigAttachmentSliceFileHandler.this.error);
                }
            }

            @Override
            public void onPostExecute(FileUploadResult result) {
                if (AndroidInstantRuntime.support($ipChange, "-2071117571")) {
                    $ipChange.ipc$dispatch("-2071117571", new Object[]{this, result});
                }
            }

            @Override
            public void onPreExecute(String url, Map params) throws IOException {
                RpcCallbackHelper.onPreExecute(this, url, params);
            }
        }, null);
    }

    @Override
    public void onMessage(String blockInfos) {
        if (AndroidInstantRuntime.support($ipChange, "-821752020")) {
            $ipChange.ipc$dispatch("-821752020", new Object[]{this, blockInfos});
            return;
        }
        // blockInfos is kept in memory and written to the blockInfos column only when saveToDb is
        // set. Otherwise the message is ignored and getUrl keeps returning the previous value.
        if (this.saveToDb) {
            this.attachment.blockInfos = blockInfos;
            this.database.executeBigAttachmentCommand(this.attachment.accountKey, this.attachment.messageKey, this.attachment.mId, new String[]{"blockInfos"}, blockInfos);
        }
    }

    /**
     * Synchronized so that progress reports from concurrent slices reach the listener one at a
     * time. Without a listener nothing happens.
     */
    @Override
    public synchronized void onProgress(long total, long finished, long completed) {
        if (AndroidInstantRuntime.support($ipChange, "1658311737")) {
            $ipChange.ipc$dispatch("1658311737", new Object[]{this, Long.valueOf(total), Long.valueOf(finished), Long.valueOf(completed)});
        } else if (this.progressListener != null) {
            this.progressListener.onProgress(total, finished, completed);
        }
    }

    @Override
    public String getUrl() {
        // Returns the block state held in attachment.blockInfos, which onMessage updates when
        // saveToDb is set.
        return AndroidInstantRuntime.support($ipChange, "-851673999") ? (String) $ipChange.ipc$dispatch("-851673999", new Object[]{this}) : this.attachment.blockInfos;
    }

    @Override
    public void onRetry(int retryCount) {
        if (AndroidInstantRuntime.support($ipChange, "-1911123400")) {
            $ipChange.ipc$dispatch("-1911123400", new Object[]{this, Integer.valueOf(retryCount)});
        }
    }

    @Override
    public void onStart() {
        if (AndroidInstantRuntime.support($ipChange, "1198355545")) {
            $ipChange.ipc$dispatch("1198355545", new Object[]{this});
        }
    }

    @Override
    public void onFinish(boolean result) {
        if (AndroidInstantRuntime.support($ipChange, "1698943801")) {
            $ipChange.ipc$dispatch("1698943801", new Object[]{this, Boolean.valueOf(result)});
        }
    }

    @Override
    public boolean isCancelled() {
        return AndroidInstantRuntime.support($ipChange, "-1335539502") ? ((Boolean) $ipChange.ipc$dispatch("-1335539502", new Object[]{this})).booleanValue() : this.uploader == null || !this.uploader.isCompleted();
    }

    @Override
    public FileUploadResult getResult() {
        return AndroidInstantRuntime.support($ipChange, "570211193") ? (FileUploadResult) $ipChange.ipc$dispatch("570211193", new Object[]{this}) : this.result;
    }
}
