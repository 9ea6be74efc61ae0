/*
 * Uploads a big attachment by running a filter chain in which each step reads and fills fields of
 * the shared BigAttachment record. Precreate obtains an upload id, the file upload turns that id
 * into file info, and create file turns the file info into an attachment id; uploadId and
 * attachmentId are also written to the database. Every filter shown here calls doNext whatever its
 * outcome, so a failed step leaves its field empty and the steps that need it skip their work. RPC
 * failures are kept in the uploader's error field instead of stopping the chain.
 */
package com.alibaba.alimei.sdk.attachment;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.CreateFileRespData;
import com.alibaba.alimei.restfulapi.response.data.FileUploadResult;
import com.alibaba.alimei.restfulapi.response.data.PrecreateFileResult;
import com.alibaba.alimei.restfulapi.service.RpcBigAttachmentService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import app.filter.FilterChain;
import app.log3.CMailLogger;
import app.file.download.DownloadConfig;
import app.file.download.FileUploader;

public class ServerBigAttachmentUploader extends BaseBigAttachmentUploader {
    private static transient IpChange $ipChange;

    @Override
    protected void performUpload() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1836723531")) {
            change.ipc$dispatch("-1836723531", new Object[]{this});
            return;
        }
        CMailLogger.info("NormalBigAttachmentUploader", "---- upload normal big attachment begin------");
        // Filters run in the order added, and each later filter depends on fields set by the ones
        // before it, so reordering them breaks the upload.
        FilterChain chain = FilterChain.create();
        chain.addFilter(new UpdateProtocolTypeFilter(1));
        chain.addFilter(new PrecreateFilter());
        chain.addFilter(new UploadFileFilter());
        chain.addFilter(new CreateFileFilter());
        chain.addFilter(new GenBigAttachmentFilter());
        // proceed starts the chain; the end line below is logged only after it returns.
        chain.proceed();
        CMailLogger.info("NormalBigAttachmentUploader", "---- upload normal big attachment end------");
    }

    /**
     * Obtains an upload id for the attachment's size, or passes straight through when one is
     * already set, so an existing id is reused.
     */
    public class PrecreateFilter extends UploadFilter {
        private static transient IpChange $ipChange;

        protected PrecreateFilter() {
            super();
        }

        @Override
        public void doFilter(FilterChain filterChain) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1855073170")) {
                ipChange.ipc$dispatch("1855073170", new Object[]{this, filterChain});
                return;
            }
            if (!TextUtils.isEmpty(ServerBigAttachmentUploader.this.attachment.uploadId)) {
                CMailLogger.warn("NormalBigAttachmentUploader", "PrecreateFilter finish for uploadId exists");
                doNext(filterChain);
                return;
            }
            CMailLogger.info("NormalBigAttachmentUploader", "PrecreateFilter obtain uploadId");
            RpcCallback<PrecreateFileResult> callback = new RpcCallback<PrecreateFileResult>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(PrecreateFileResult precreateFileResult) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-955538766")) {
                        ipChange.ipc$dispatch("-955538766", new Object[]{this, precreateFileResult});
                    } else if (precreateFileResult == null) {
                        CMailLogger.warn("NormalBigAttachmentUploader", "PrecreateFilter fail for result is null");
                    } else {
                        BaseBigAttachmentUploader bigAttachmentUploader = ServerBigAttachmentUploader.this;
                        // The id is written to the database row keyed by account, message and
                        // attachment id, then copied to the in-memory record, so both hold the
                        // same value.
                        bigAttachmentUploader.database.executeBigAttachmentCommand(bigAttachmentUploader.attachment.accountKey, bigAttachmentUploader.attachment.messageKey, bigAttachmentUploader.attachment.mId, new String[]{"uploadId"}, precreateFileResult.getUploadid());
                        ServerBigAttachmentUploader.this.attachment.uploadId = precreateFileResult.getUploadid();
                    }
                }

                @Override
                public void onNetworkException(NetworkException networkException) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1200763328")) {
                        ipChange.ipc$dispatch("1200763328", new Object[]{this, networkException});
                        return;
                    }
                    // Network and service failures only record the error and log it; uploadId
                    // stays empty for the following filters.
                    ServerBigAttachmentUploader.this.error = AlimeiSdkException.buildSdkException(networkException);
                    CMailLogger.error("NormalBigAttachmentUploader", "PrecreateFilter onNetworkException", networkException);
                }

                @Override
                public void onServiceException(ServiceException serviceException) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1118306546")) {
                        ipChange.ipc$dispatch("-1118306546", new Object[]{this, serviceException});
                        return;
                    }
                    ServerBigAttachmentUploader.this.error = AlimeiSdkException.buildSdkException(serviceException);
                    CMailLogger.error("NormalBigAttachmentUploader", "PrecreateFilter onServiceException", serviceException);
                }

                @Override
                public void onPostExecute(PrecreateFileResult precreateFileResult) {
                    IpChange ipChange = $ipChange;
                    // Nothing runs after execution beyond the dispatch guard.
                    if (AndroidInstantRuntime.support(ipChange, "-480152604")) {
                        ipChange.ipc$dispatch("-480152604", new Object[]{this, precreateFileResult});
                    }
                }

                @Override
                public void onPreExecute(String url, Map headers) throws IOException {
                    // Request preparation is left to the shared RPC helper.
                    RpcCallbackHelper.preExecute(this, url, headers);
                }
            };
            // doNext is called as soon as precreateFile returns, so the next filter sees uploadId
            // only if the callback has already run by then.
            AlimeiResfulApi.getBigAttachmentService(ServerBigAttachmentUploader.this.accountName, false).precreateFile("1", ServerBigAttachmentUploader.this.attachment.size, callback);
            doNext(filterChain);
        }
    }

    /**
     * Sends the file contents when no fileInfo is recorded yet and an upload id exists; the file
     * info it gets back is kept only on the in-memory record, not in the database.
     */
    public class UploadFileFilter extends UploadFilter {
        private static transient IpChange $ipChange;

        private UploadFileFilter() {
            super();
        }

        @Override
        public void doFilter(FilterChain filterChain) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1772928254")) {
                ipChange.ipc$dispatch("1772928254", new Object[]{this, filterChain});
                return;
            }
            // A non-empty fileInfo means the contents were already sent, so the upload is skipped
            // and the chain moves on.
            if (TextUtils.isEmpty(ServerBigAttachmentUploader.this.attachment.fileInfo)) {
                if (!TextUtils.isEmpty(ServerBigAttachmentUploader.this.attachment.uploadId)) {
                    // The file uploader is limited to a single thread.
                    DownloadConfig config = new DownloadConfig.ConfigBuilder().setMaxThreads(1).build();
                    BaseBigAttachmentUploader bigAttachmentUploader = ServerBigAttachmentUploader.this;
                    // The slice handler receives the account, this filter, the attachment record,
                    // true and the progress listener; result is the file uploader's final answer.
                    FileUploadResult result = new FileUploader(bigAttachmentUploader.uploadFile).upload(new BigAttachmentSliceFileHandler(bigAttachmentUploader.accountName, this, bigAttachmentUploader.attachment, true, bigAttachmentUploader.progressListener), config);
                    // A null result or empty file info leaves fileInfo empty, so the create file
                    // step will skip.
                    if (result == null || TextUtils.isEmpty(result.getFileInfo())) {
                        CMailLogger.warn("NormalBigAttachmentUploader", "uploadFilter fail for fileInfo is empty");
                    } else {
                        ServerBigAttachmentUploader.this.attachment.fileInfo = result.getFileInfo();
                    }
                } else {
                    CMailLogger.warn("NormalBigAttachmentUploader", "uploadAttachment fail for uploadId is null");
                }
            }
            // The chain continues in every case, including when fileInfo was already present or
            // the upload failed.
            doNext(filterChain);
        }
    }

    /**
     * Registers the uploaded file under its name and records the returned item id as the
     * attachment id.
     */
    public class CreateFileFilter extends UploadFilter {
        private static transient IpChange $ipChange;

        private CreateFileFilter() {
            super();
        }

        @Override
        public void doFilter(FilterChain filterChain) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-670337003")) {
                ipChange.ipc$dispatch("-670337003", new Object[]{this, filterChain});
                return;
            }
            // Runs when attachmentId is empty and the upload has produced a fileInfo.
            if (TextUtils.isEmpty(ServerBigAttachmentUploader.this.attachment.attachmentId) && !TextUtils.isEmpty(ServerBigAttachmentUploader.this.attachment.fileInfo)) {
                RpcCallback<CreateFileRespData> callback = new RpcCallback<CreateFileRespData>() {
                    private static transient IpChange $ipChange;

                    @Override
                    public void onSuccess(CreateFileRespData createFileRespData) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1689936937")) {
                            ipChange.ipc$dispatch("-1689936937", new Object[]{this, createFileRespData});
                        } else if (createFileRespData != null) {
                            String itemId = createFileRespData.getItemId();
                            if (!TextUtils.isEmpty(itemId)) {
                                // Here the in-memory field is set before the database write, the
                                // reverse of the precreate step's order.
                                ServerBigAttachmentUploader.this.attachment.attachmentId = itemId;
                                BaseBigAttachmentUploader bigAttachmentUploader = ServerBigAttachmentUploader.this;
                                bigAttachmentUploader.database.executeBigAttachmentCommand(bigAttachmentUploader.attachment.accountKey, bigAttachmentUploader.attachment.messageKey, bigAttachmentUploader.attachment.mId, new String[]{"attachmentId"}, createFileRespData.getItemId());
                            }
                        } else {
                            CMailLogger.warn("NormalBigAttachmentUploader", "create file fail for result is null");
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1723056541")) {
                            ipChange.ipc$dispatch("1723056541", new Object[]{this, networkException});
                            return;
                        }
                        CMailLogger.error("NormalBigAttachmentUploader", "createFile onNetworkException", networkException);
                        // Failures record the error and leave attachmentId unset for the remaining
                        // filters.
                        ServerBigAttachmentUploader.this.error = AlimeiSdkException.buildSdkException(networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-596013333")) {
                            ipChange.ipc$dispatch("-596013333", new Object[]{this, serviceException});
                            return;
                        }
                        CMailLogger.error("NormalBigAttachmentUploader", "createFile onServiceException", serviceException);
                        ServerBigAttachmentUploader.this.error = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    @Override
                    public void onPostExecute(CreateFileRespData createFileRespData) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1677558501")) {
                            ipChange.ipc$dispatch("1677558501", new Object[]{this, createFileRespData});
                        }
                    }

                    @Override
                    public void onPreExecute(String url, Map headers) throws IOException {
                        RpcCallbackHelper.preExecute(this, url, headers);
                    }
                };
                RpcBigAttachmentService bigAttachmentService = AlimeiResfulApi.getBigAttachmentService(ServerBigAttachmentUploader.this.accountName, false);
                BigAttachment bigAttachment = ServerBigAttachmentUploader.this.attachment;
                // Sends the file info and file name; the callback fills attachmentId on success.
                bigAttachmentService.createFile(bigAttachment.fileInfo, bigAttachment.fileName, callback);
            }
            // As in the other filters, the next step runs once createFile returns, whatever it
            // reported.
            doNext(filterChain);
        }
    }

    /**
     * Arguments pass unchanged to the base uploader.
     */
    public ServerBigAttachmentUploader(String accountName, BigAttachment bigAttachment, File file, OnProgressListener onProgressListener, Object extra) {
        super(accountName, bigAttachment, file, onProgressListener, extra);
    }
}
