/*
 * Uploads one local file to the bucket and object key given in params. Files up to 1 MiB go
 * through a single blocking put, and larger files go through a resumable multipart upload. Both
 * paths turn cumulative progress into (current, delta, total) calls on the callback using
 * lastBytes. Both finish with a full-size progress call on success and map client and service
 * exceptions to SDK exceptions passed to onException. The multipart path starts an async task but
 * waits on it, so upload returns only when the transfer ends; the stored task is what a cancel
 * stops.
 */
package oss.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.attachment.upload.UploadCallback;
import app.context2.ArtifactRegistry;
import app.log4.Logger2;
import app.util4.StringUtils2;

import osscallback.CompletionCallback;
import ossclient.StorageClient;
import ossmodel.MultipartUploadRequest;
import ossmodel.MultipartUploadResult;
import ossmodel.SimpleUploadRequest;
import ossmodel.SimpleUploadResult;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.attachment.Cancelable2;
import com.alibaba.alimei.sdk.oss.model.OssParams;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;

import java.io.File;

/**
 * OSS上传任务
 *
 */
public class OssUploadTask extends AbsOssTask {

    /**
     * Log Tag
     */
    private static final String LOG_TAG = "OSSUploadTask";

    /**
     * Set only by the multipart path. Cancellation uses it, so a simple upload leaves nothing here
     * to cancel.
     */
    private OSSAsyncTask ossTask;

    /**
     * Holds the last reported byte count, used to turn cumulative progress into a per-event delta.
     */
    private long lastBytes;

    /**
     * 待上传文件路径
     */
    private File file;

    /**
     * 附件
     */
    private Cancelable2 attachment;

    private ProgressHolder progressHolder;

    /**
     * Written by the multipart failure callback and read after the wait. Null means the multipart
     * upload succeeded.
     */
    private Exception exception;

    /**
     * 创建任务
     *
     * @param accountName
     * @param file
     * @param params
     * @param attachment
     * @param callback
     */
    public OssUploadTask(String accountName, File file, @NonNull OssParams params, Cancelable2
            attachment, UploadCallback<Boolean> callback) {
        super(accountName, params, callback);
        this.file = file;
        this.attachment = attachment;
        this.progressHolder = new ProgressHolder(accountName);
    }

    /**
     * 分段上传进度回调
     *
     * @param token
     * @param currentSize
     * @param totalSize
     */
    private void onMultipartProgress(Object token, long currentSize, long totalSize) {
        // Once the task is cancelled, progress is no longer forwarded. The transfer itself is
        // stopped separately by handleTaskWhenCancel.
        if (isCancel()) {
            return;
        }

        // Example: with lastBytes at 0, reports of 300 and then 700 out of 1000 give deltas of 300
        // and then 400.
        long tmp = currentSize - lastBytes;
        lastBytes = currentSize;
        this.callback.onProgress(currentSize, tmp, totalSize);
    }

    /**
     * 分段上传
     * 采用Resume Upload进行分段上传，这里将上传进度写入应用沙盒文件夹
     *
     * @param client OSS Client
     * @return
     */
    private boolean multipartUpload(StorageClient client) {
        Logger2.verbose(LOG_TAG, "start multipartUpload");
        // Object名
        String objectName = params.objectKey;
        // Bucket名
        String bucketName = params.ossInfoModel.bucket;
        String filePath = file.getAbsolutePath();
        // The progress directory lets the client record finished parts, so an interrupted upload
        // of the same file can continue instead of restarting.
        MultipartUploadRequest request = new MultipartUploadRequest(bucketName,
                objectName, filePath, getProgressDir());

        //启用crc校验
        request.setCrc64(OSSRequest.CRC64Config.YES);
        //设置进度
        request.setProgressCallback((token, currentSize, totalSize) ->
                onMultipartProgress(token, currentSize, totalSize));

        // Parts already sent are kept on cancel, which keeps the recorded progress usable for a
        // later attempt.
        request.setDeleteUploadOnCancelling(false);
        //开启任务
        ossTask = client.asyncMultipartUpload(request, new CompletionCallback<MultipartUploadRequest, MultipartUploadResult>() {
            @Override
            public void onFailure(MultipartUploadRequest request, ClientException
                    clientException, ServiceException serviceException) {
                // 请求异常
                AlimeiSdkException ex = null;
                if (serviceException != null) {
                    // OSS返回对应的错误码以及相应的错误信息

                    Logger2.verbose(LOG_TAG, String.format(":asyncDDResumableUpload:serviceException:errorCode=%s,statusCode=%s,message=%s",
                            serviceException.getErrorCode(), serviceException.getStatusCode(), serviceException.getRawMessage()));
                    // The HTTP status is the fallback. If the service error code parses as an
                    // integer it replaces the status; otherwise the parse failure is only logged.
                    int statusCode = serviceException.getStatusCode();
                    try {
                        statusCode = Integer.parseInt(serviceException.getErrorCode());
                    } catch (Throwable error2) {
                        Logger2.error(LOG_TAG, "convert errorCode error: ", serviceException);
                    }
                    ex = AlimeiSdkException.buildSdkException(new com.alibaba.alimei.restfulapi.exception.ServiceException
                            (statusCode, serviceException.getRawMessage(), serviceException, false));
                } else if (clientException != null) {
                    // 本地异常，比如网络异常等
                    Logger2.verbose(LOG_TAG, String.format(":asyncDDResumableUpload:clientException: %s, cause: %s",
                            clientException.getMessage(), clientException.getCause()));
                    ex = AlimeiSdkException.buildSdkException(SDKError.OSS_CLIENT_EXCEPTION);
                }

                // Recorded so that multipartUpload returns false once the wait ends.
                exception = ex;

                callback.onException(ex);
            }

            @Override
            public void onSuccess(MultipartUploadRequest request, MultipartUploadResult result) {
                // 请求成功
                long fileSize = file.length();
                // On success the whole file size is passed as current, delta and total, marking
                // completion without relying on the last progress event.
                callback.onProgress(fileSize, fileSize, fileSize);
            }
        });

        // Blocks until the async upload completes, fails or is cancelled, which keeps upload
        // synchronous for execute.
        ossTask.waitUntilFinished();
        return exception == null;
    }

    /**
     * 直传
     *
     * @param client OSS Client
     * @return
     */
    private boolean simpleUpload(StorageClient client) {
        Logger2.verbose(LOG_TAG, "start simpleUpload");
        // Object名
        String objectName = params.objectKey;
        // Bucket名
        String bucketName = params.ossInfoModel.bucket;
        String filePath = file.getAbsolutePath();
        SimpleUploadRequest request = new SimpleUploadRequest(bucketName,
                objectName, filePath);
        //启用crc校验
        request.setCrc64(OSSRequest.CRC64Config.YES);
        //设置进度
        request.setProgressCallback((token, currentSize, totalSize) ->
                onSimpleProgress(token, currentSize, totalSize));
        //开启任务

        SimpleUploadResult result = null;
        try {
            // A synchronous put. Any progress arrives through onSimpleProgress while this call
            // runs.
            result = client.putObject(request);
        } catch (ClientException e) {
            Logger2.error(LOG_TAG, "OSS upload fail for clientException!!!", e);
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.OSS_CLIENT_EXCEPTION));
            return false;
        } catch (ServiceException e) {
            Logger2.error(LOG_TAG, "OSS upload fail for serviceException!!!", e);
            // Uses the same code mapping as the multipart path: the numeric error code wins over
            // the HTTP status when it parses.
            int statusCode = e.getStatusCode();
            try {
                statusCode = Integer.parseInt(e.getErrorCode());
            } catch (Throwable error2) {
                Logger2.error(LOG_TAG, "convert errorCode error: ", e);
            }
            callback.onException(AlimeiSdkException.buildSdkException(new com.alibaba.alimei.restfulapi.exception.ServiceException
                    (statusCode, e.getRawMessage(), e, false)));
            return false;
        }

        // A null result with no exception is still treated as failure and reported as a generic
        // storage error.
        if (result == null) {
            Logger2.verbose(LOG_TAG, "OSS simpleUpload result is null");
            callback.onException(AlimeiSdkException.buildSdkException(SDKError.OSS_OTHER_EXCEPTION));
            return false;
        }
        long fileSize = file.length();
        callback.onProgress(fileSize, fileSize, fileSize);
        return true;
    }

    @Override
    protected boolean checkFile() {
        // A null or nonexistent file is reported as a file-info error before any client is built,
        // since upload and both transfer paths read file.length().
        if (file == null || !file.exists()) {
            reportError(SDKError.DentryFileInfoError);
            return false;
        }
        if (attachment == null) {
            reportError(SDKError.ILLEGAL_ARGUMENT_ERROR);
            return false;
        }

        return true;
    }

    @Override
    protected boolean upload(StorageClient client) {
        // 不超过1MB的文件直传，其余分段上传
        if (file.length() <= 1048576L) {
            return simpleUpload(client);
        }

        return multipartUpload(client);
    }

    @Override
    protected void handleTaskWhenCancel() {
        // Only the stored multipart task is cancelled here. A simple put already in progress is
        // not interrupted by this method.
        super.handleTaskWhenCancel();
        if (ossTask != null) {
            ossTask.cancel();
        }
    }

    /**
     * The path is computed once and cached in progressPath. It points to a per-account directory
     * under the app's files directory, created if absent, so every task for the same account
     * shares it.
     */
    protected String getProgressDir() {
        if (!TextUtils.isEmpty(progressPath)) {
            return progressPath;
        }
        File progressDir = new File(ArtifactRegistry.getContext().getFilesDir(),
                StringUtils2.concatStrings(accountName, ":", "AliMail_OSSUploadProgressHolder"));

        if (!progressDir.exists()) {
            progressDir.mkdirs();
        }

        progressPath = progressDir.getAbsolutePath();
        return progressPath;
    }

    /**
     * 简单上传进度回调
     *
     * @param request
     * @param currentSize
     * @param totalSize
     */
    private void onSimpleProgress(SimpleUploadRequest request, long currentSize, long totalSize) {
        // Computes the delta from lastBytes the same way as onMultipartProgress, but without a
        // cancel check.
        long tmp = currentSize - lastBytes;
        lastBytes = currentSize;
        this.callback.onProgress(currentSize, tmp, totalSize);
    }
}
