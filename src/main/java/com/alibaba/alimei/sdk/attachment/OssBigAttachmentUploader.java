/*
 * Uploads a big mail attachment to OSS object storage by running a filter chain whose steps share
 * this uploader's state. The chain first sets a protocol type. It then obtains OSS parameters,
 * either reused from JSON saved on the attachment or requested fresh. Next it uploads the file
 * through an upload task, registers the uploaded object as a file, and hands off to a final
 * filter. The steps talk to each other through the ossParams field, the inherited error field and
 * the attachment record, whose ossInfo and attachmentId are also written to the database so a
 * later run can skip finished steps. markCompleted cancels any upload task the upload step
 * started.
 */
package com.alibaba.alimei.sdk.attachment;

import android.text.TextUtils;

import app.filter.FilterChain;
import app.account4.MailFacade;
import app.log3.CMailLogger;
import app.attachment.upload.AttachmentUploadTask;
import app.attachment.upload.UploadCallback;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.CreateFileRespData;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssCredential;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssCredentialsInfoResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssObjectInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssRefreshTokenResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.utils.StringUtils;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.alibaba.alimei.sdk.oss.model.OssInfoModel;
import com.alibaba.alimei.sdk.oss.model.OssParams;

import java.io.File;

/**
 * Only CreateOssTokenFilter assigns ossParams; the upload and create-file steps read it and abort
 * the chain when it is null or reports itself invalid.
 */
public class OssBigAttachmentUploader extends BaseBigAttachmentUploader {

    //oss info
    private OssParams ossParams;


    /**
     * Passes every argument to the base uploader; ossParams stays null until the token step of the
     * chain sets it.
     */
    public OssBigAttachmentUploader(String accountName, BigAttachment attachment, File uploadFile,
                                    OnProgressListener listener, Object tag) {
        super(accountName, attachment, uploadFile, listener, tag);
    }

    /**
     * Copies a credential into the model the upload task uses, putting the security token into
     * accessToken; a null credential gives a null model rather than one with empty keys.
     */
    private static OssInfoModel buildOssInfoModel(String bucket, String endPoint, OssCredential credential) {
        if (credential == null) {
            return null;
        } else {
            OssInfoModel ossInfoModel = new OssInfoModel();
            ossInfoModel.bucket = bucket;
            ossInfoModel.endPoint = endPoint;
            ossInfoModel.accessKeyId = credential.getAccessKeyId();
            ossInfoModel.accessKeySecret = credential.getAccessKeySecret();
            ossInfoModel.accessToken = credential.getSecurityToken();
            ossInfoModel.accessTokenExpiration = credential.getExpiration();
            return ossInfoModel;
        }
    }

    /**
     * Returns null when the result is null or reports itself invalid; otherwise the object key
     * comes from the object info, and the model from its bucket, endpoint and credentials, so the
     * model can still be null when the result carries no credentials.
     */
    private static OssParams buildOssParams(OssCredentialsInfoResult result) {
        if (result == null || !result.isValid()) {
            return null;
        } else {
            OssParams ossParam = new OssParams();
            ossParam.objectKey = result.getOssObjectInfo().getOssObject();
            ossParam.ossInfoModel = buildOssInfoModel(result.getOssObjectInfo().getOssBucket(),
                    result.getOssObjectInfo().getOssEndPoint(), result.getOssCredentials());
            return ossParam;
        }
    }

    @Override
    public void markCompleted() {
        super.markCompleted();
        // Cancelling here stops an upload in progress once the uploader is marked completed;
        // uploadTask is null until the upload step has started a task, hence the check.
        if (uploadTask != null) uploadTask.cancel();
    }

    @Override
    protected void performUpload() {
        CMailLogger.logInfoTagged("OSSBigAttachmentUploader", "---- upload oss big attachment begin------");
        // The order matters: the upload and create-file steps read ossParams set by the token
        // step, and create-file is reached only after the upload step proceeds, which it does only
        // when the upload returned true with no recorded error.
        FilterChain chain = FilterChain.create();
        chain.addFilter(new UpdateProtocolTypeFilter(2));
        chain.addFilter(new CreateOssTokenFilter());
        chain.addFilter(new OssUploadFilter());
        chain.addFilter(new CreateFileFilter());
        chain.addFilter(new GenBigAttachmentFilter());
        chain.proceed();
        CMailLogger.logInfoTagged("OSSBigAttachmentUploader", "---- upload oss big attachment end------");
    }

    /**
     * Assigned by OssUploadFilter just before it executes the task, so markCompleted can cancel
     * the transfer from outside the chain.
     */
    private AttachmentUploadTask uploadTask;

    /**
     * Uploads the local file to the OSS object, unless the attachment's stored ids show the work
     * is already done.
     */
    public class OssUploadFilter extends UploadFilter {

        /**
         * Written by the token-refresh callback and read right after the refresh request is
         * issued; both exception handlers clear it so a failed refresh hands the task a null
         * model.
         */
        private OssRefreshTokenResult refreshResult;

        public void doFilter(FilterChain chain) {
            // A completed uploader aborts the chain before doing any network work.
            if (this.isCompleted()) {
                CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                        "OSSUploadFilter fail for isCancel");
                abortUpload(chain);
            } else {
                // Without valid parameters there is no bucket, endpoint or key to upload to; the
                // return is needed so the code below does not run after the abort.
                if (ossParams == null || !ossParams.isValid()) {
                    abortUpload(chain);
                    CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                            "OSSUploadFilter fail for ossParams is null or invalide");
                    return;
                }

                // attachmentId is what the create-file step stores and persists, so a non-empty
                // value means the object was already registered; the upload is skipped and the
                // chain moves on.
                if (!TextUtils.isEmpty(attachment.attachmentId)) {
                    CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                            "OSSUploadFilter ignore for big attachmentId is not empty");
                    doNext(chain);
                } else {
                    // A non-empty attachId counts as success: succeeded is set and the chain is
                    // reset instead of continuing to the next step.
                    if (!TextUtils.isEmpty(attachment.attachId)) {
                        succeeded = true;
                        CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                                "OSSUploadFilter ignore for big attachment attachid not empty");
                        chain.reset();
                    } else {
                        // Bridges the upload task to this uploader: it refreshes credentials when
                        // the task asks, records failures in error and forwards progress to the
                        // listener.
                        UploadCallback<Boolean> callback = new UploadCallback<Boolean>() {
                            @Override
                            public OssInfoModel requestOssInfo(String accountName, String ossObjectKey,
                                                               String bucket, String endPoint) {
                                RpcCallback<OssRefreshTokenResult> callback = new RpcCallback<OssRefreshTokenResult>() {
                                    public void onSuccess(OssRefreshTokenResult result) {
                                        refreshResult = result;
                                        CMailLogger.logInfoTagged("OSSBigAttachmentUploader",
                                                StringUtils.getAppendString("OSSUploadFilter refreshOss token success: ",
                                                        String.valueOf(result != null)));
                                    }

                                    public void onNetworkException(NetworkException exception) {
                                        CMailLogger.logErrorTaggedThrowable("OSSBigAttachmentUploader",
                                                "OSSUploadFilter refresh oss token fail for networkException",
                                                exception);
                                        refreshResult = null;
                                    }

                                    public void onServiceException(ServiceException exception) {
                                        CMailLogger.logErrorTaggedThrowable("OSSBigAttachmentUploader",
                                                "OSSUploadFilter refresh oss token fail for serviceException",
                                                exception);
                                        refreshResult = null;
                                    }

                                    @Override
                                    public void onPostExecute(OssRefreshTokenResult result) {
                                    }
                                };
                                // The refresh asks for a new token for the same bucket, endpoint
                                // and object key the task is already using.
                                OssObjectInfo refreshParam = new OssObjectInfo();
                                refreshParam.setOssBucket(bucket);
                                refreshParam.setOssEndPoint(endPoint);
                                refreshParam.setOssObject(ossObjectKey);
                                AlimeiResfulApi.getBigAttachmentService(accountName, false)
                                        .refreshOssToken("alimail_mt_tempfilespace", refreshParam, callback);
                                // When the refresh failed, refreshResult is null, the credential
                                // passed is null, and buildOssInfoModel returns null to the task.
                                return buildOssInfoModel(bucket, endPoint, (refreshResult == null) ?
                                        null : refreshResult.getOssCredentials());
                            }

                            public void onSuccess(Boolean result) {
                                CMailLogger.logInfoTagged("OSSBigAttachmentUploader",
                                        StringUtils.getAppendString("OSSUploadFilter success result: ", String.valueOf(result)));
                            }

                            public void onException(AlimeiSdkException exception) {
                                // Recording the error lets the check after execute abort the chain
                                // even if execute itself returns true.
                                error = exception;
                                CMailLogger.logErrorTaggedThrowable("OSSBigAttachmentUploader",
                                        "OSSUploadFilter upload file fail", exception);
                            }

                            public void onProgress(long totalSize, long writeSize, long start) {
                                if (progressListener != null) {
                                    progressListener.onProgress(totalSize, writeSize, start);
                                }

                            }
                        };
                        AttachmentUploadTask task = MailFacade.getCacheHolder().startUpload(accountName,
                                uploadFile, ossParams, this, callback);
                        // Stored in the field before executing, so markCompleted can cancel it
                        // while execute is still running.
                        uploadTask = task;
                        boolean result = uploadTask.execute();
                        // The chain proceeds only when execute returned true and no error was
                        // recorded; either failure aborts it.
                        if (error != null || !result) {
                            abortUpload(chain);
                        } else {
                            chain.proceed();
                        }
                    }
                }
            }
        }

        /**
         * Private, so only this uploader creates the filter.
         */
        private OssUploadFilter() {
            super();
        }
    }

    public class CreateOssTokenFilter extends UploadFilter {

        /**
         * Private, so only this uploader creates the filter.
         */
        private CreateOssTokenFilter() {
            super();
        }

        public void doFilter(FilterChain chain) {
            // Parameters saved as JSON on the attachment are reused when they parse and report
            // valid, which avoids a token request.
            if (!TextUtils.isEmpty(attachment.ossInfo)) {
                ossParams = GsonTools.getGsonInstance().fromJson(attachment.ossInfo, OssParams.class);
                if (ossParams != null && ossParams.isValid()) {
                    doNext(chain);
                    return;
                }
            }
            // On success the new parameters are saved both on the attachment and in its ossInfo
            // database column, the value the reuse check above reads on a later run.
            RpcCallback<OssCredentialsInfoResult> callback = new RpcCallback<OssCredentialsInfoResult>() {
                @Override
                public void onSuccess(OssCredentialsInfoResult result) {
                    ossParams = buildOssParams(result);
                    if (ossParams != null && ossParams.isValid()) {
                        String ossInfoJson = GsonTools.getGsonInstance().toJson(ossParams);
                        attachment.ossInfo = ossInfoJson;
                        database.executeBigAttachmentCommand(attachment.accountKey,
                                attachment.messageKey, attachment.mId, new String[]{"ossInfo"}, ossInfoJson);
                    } else {
                        CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                                "CreateOssTokenFilter fail for OssCredentialsInfoResult empty or invalid");
                    }
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    // Failures only set error and log; ossParams is not replaced with valid
                    // parameters, so the upload step's validity check aborts the chain.
                    error = AlimeiSdkException.buildSdkException(exception);
                    CMailLogger.logErrorTaggedThrowable("OSSBigAttachmentUploader",
                            "CreateOssTokenFilter fail for networkException", exception);
                }

                @Override
                public void onServiceException(ServiceException exception) {
                    error = AlimeiSdkException.buildSdkException(exception);
                    CMailLogger.logErrorTaggedThrowable("OSSBigAttachmentUploader",
                            "CreateOssTokenFilter fail for serviceExcpeiotn", exception);
                }

                @Override
                public void onPostExecute(OssCredentialsInfoResult result) {
                }
            };
            AlimeiResfulApi.getBigAttachmentService(accountName, false)
                    .createOssToken("alimail_mt_tempfilespace", callback);
            // The chain continues whatever the request produced; the next step checks ossParams
            // and aborts if they are null or invalid.
            doNext(chain);
        }
    }


    /**
     * Registers the uploaded OSS object as a file under the given folder path and saves the
     * returned item id as attachmentId.
     */
    public class CreateFileFilter extends UploadFilter {

        public void doFilter(FilterChain chain) {
            // Rechecked here because markCompleted may have run while the upload was in progress.
            if (this.isCompleted()) {
                abortUpload(chain);
                CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                        "CreateFileFilter fail for user cancel");
            } else {
                if (ossParams == null || !ossParams.isValid()) {
                    CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                            "CreateFileFilter fail for ossParams is null or invalid");
                    abortUpload(chain);
                } else {
                    // Already registered, so a second create call is skipped and the chain moves
                    // on.
                    if (!TextUtils.isEmpty(attachment.attachmentId)) {
                        CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                                "CreateFileFilter ignore for big attachmentId is not empty");
                        doNext(chain);
                    } else {
                        RpcCallback<CreateFileRespData> callback = new RpcCallback<CreateFileRespData>() {
                            public void onSuccess(CreateFileRespData result) {
                                if (result != null) {
                                    // The item id becomes attachmentId both in memory and in the
                                    // database, which makes the upload and create-file steps skip
                                    // on a later run.
                                    attachment.attachmentId = result.getItemId();
                                    database.executeBigAttachmentCommand(attachment.accountKey, attachment.messageKey, attachment.mId, new String[]{"attachmentId"}, result.getItemId());
                                } else {
                                    CMailLogger.logErrorTagged("OSSBigAttachmentUploader",
                                            "CreateFileFilter fail for result is empty");

                                }
                            }

                            public void onNetworkException(NetworkException exception) {
                                CMailLogger.logErrorTaggedThrowable("OSSBigAttachmentUploader",
                                        "CreateFileFilter createFileWithOSS fail for networkException", exception);
                                // The error is kept for later steps, while attachmentId stays
                                // empty.
                                error = AlimeiSdkException.buildSdkException(exception);
                            }

                            public void onServiceException(ServiceException exception) {
                                CMailLogger.logErrorTaggedThrowable("OSSBigAttachmentUploader",
                                        "CreateFileFilter createFileWithOSS fail for serviceException", exception);
                                error = AlimeiSdkException.buildSdkException(exception);
                            }

                            @Override
                            public void onPostExecute(CreateFileRespData result) {
                            }
                        };
                        // The object is named by the key, endpoint and bucket from ossParams, and
                        // the file name and byte length come from the local upload file.
                        OssObjectInfo param = new OssObjectInfo();
                        param.setOssObject(ossParams.objectKey);
                        param.setOssEndPoint(ossParams.ossInfoModel.endPoint);
                        param.setOssBucket(ossParams.ossInfoModel.bucket);
                        AlimeiResfulApi.getBigAttachmentService(accountName, false)
                                .createFileWithOss("alimail_mt_tempfilespace", "/#user/", param,
                                        uploadFile.getName(), uploadFile.length(), callback);
                        // As in the token step, the chain continues whatever the request's
                        // outcome; error and attachmentId carry that outcome onward.
                        doNext(chain);

                    }
                }
            }
        }

        /**
         * Private, so only this uploader creates the filter.
         */
        private CreateFileFilter() {
            super();
        }
    }
}
