/*
 * Base class for uploading a big attachment through a chain of filter steps. upload() checks that
 * the attachment exists and the file is on disk, then calls the subclass's performUpload and
 * returns the succeeded flag as it stands afterwards. The steps are nested UploadFilter subclasses
 * that share the outer instance's error, succeeded and finished fields. doNext continues the
 * FilterChain while error is null; otherwise abortUpload resets the chain and clears succeeded.
 * GenBigAttachmentFilter obtains or reuses an attachId, and UpdateProtocolTypeFilter persists the
 * protocol type. finished is set only by markCompleted, and onTaskSuccess is the only task
 * callback that calls it.
 */
package com.alibaba.alimei.sdk.attachment;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.task.TaskListener;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.BigAttachResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.sdk.db.mail.entry.BigAttachment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.BigAttachmentDatasource;
import app.mail.api.DatasourceManager;
import app.filter.Filter2;
import app.filter.FilterChain;
import app.log3.CMailLogger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public abstract class BaseBigAttachmentUploader implements UploadControl, TaskListener {
    private static transient IpChange $ipChange;
    protected String accountName;
    protected BigAttachment attachment;
    protected BigAttachmentDatasource database;
    /**
     * Set by the RPC callbacks in the filters. Once it is non-null, every later doNext aborts the
     * chain instead of proceeding.
     */
    protected AlimeiSdkException error;
    protected Object extra;
    protected OnProgressListener progressListener;
    protected File uploadFile;
    /**
     * Becomes true only through markCompleted; both isCompleted overrides report it.
     */
    protected boolean finished;
    /**
     * Written by the filters and abortUpload, and returned by upload(). A successful step sets it
     * to true, and an abort sets it back to false.
     */
    protected boolean succeeded;

    /**
     * upload() reads succeeded as soon as this returns, so whatever the steps have set by then is
     * the result the caller gets.
     */
    protected abstract void performUpload();

    protected BaseBigAttachmentUploader(String accountName, BigAttachment attachment, File uploadFile, OnProgressListener progressListener, Object extra) {
        this.accountName = accountName;
        this.attachment = attachment;
        this.uploadFile = uploadFile;
        this.progressListener = progressListener;
        this.extra = extra;
        // The datasource is fetched once here and used by every filter and callback to write
        // columns of the attachment row.
        this.database = DatasourceManager.getBigAttachmentDatasource();
    }

    /**
     * A null chain is tolerated; succeeded is forced to false even if an earlier step had set it
     * to true.
     */
    protected void abortUpload(FilterChain chain) {
        if (AndroidInstantRuntime.support($ipChange, "-560342352")) {
            $ipChange.ipc$dispatch("-560342352", new Object[]{this, chain});
            return;
        }
        if (chain != null) {
            chain.reset();
        }
        this.succeeded = false;
    }

    /**
     * Returns false without calling performUpload when the attachment is null or the file is null
     * or missing. Otherwise the result depends entirely on the chain run by the subclass.
     */
    public final boolean upload() {
        if (AndroidInstantRuntime.support($ipChange, "664435330")) {
            return ((Boolean) $ipChange.ipc$dispatch("664435330", new Object[]{this})).booleanValue();
        }
        if (this.attachment == null) {
            CMailLogger.logErrorTagged("BaseBigAttachmentUploader", "upload bigAttachment fail for bigAttachment is null");
            return false;
        }
        if (this.uploadFile == null || !this.uploadFile.exists()) {
            CMailLogger.logErrorTagged("BaseBigAttachmentUploader", "upload bigAttachment fail for uploadFile is null or not exisits");
            return false;
        }
        performUpload();
        return this.succeeded;
    }

    @Override
    public void onTaskSuccess(AbsTask task) {
        if (AndroidInstantRuntime.support($ipChange, "1541136610")) {
            $ipChange.ipc$dispatch("1541136610", new Object[]{this, task});
            return;
        }
        // A task success marks this uploader completed. The other task callbacks in this class
        // change no state.
        markCompleted();
    }

    @Override
    public boolean isCompleted() {
        return AndroidInstantRuntime.support($ipChange, "-784786721") ? ((Boolean) $ipChange.ipc$dispatch("-784786721", new Object[]{this})).booleanValue() : this.finished;
    }

    @Override
    public void onTaskError(AbsTask task) {
        if (AndroidInstantRuntime.support($ipChange, "600449640")) {
            $ipChange.ipc$dispatch("600449640", new Object[]{this, task});
        }
    }

    @Override
    public void onTaskStart(AbsTask task) {
        if (AndroidInstantRuntime.support($ipChange, "904074554")) {
            $ipChange.ipc$dispatch("904074554", new Object[]{this, task});
        }
    }

    @Override
    public void onTaskProgress(AbsTask task, int progress) {
        if (AndroidInstantRuntime.support($ipChange, "-1070998941")) {
            $ipChange.ipc$dispatch("-1070998941", new Object[]{this, task, Integer.valueOf(progress)});
        }
    }

    @Override
    public void onTaskCancel(AbsTask task) {
        if (AndroidInstantRuntime.support($ipChange, "-159982282")) {
            $ipChange.ipc$dispatch("-159982282", new Object[]{this, task});
        }
    }

    public void markCompleted() {
        if (AndroidInstantRuntime.support($ipChange, "-98083995")) {
            $ipChange.ipc$dispatch("-98083995", new Object[]{this});
            return;
        }
        this.finished = true;
    }

    public AlimeiSdkException getError() {
        return AndroidInstantRuntime.support($ipChange, "-1714874812") ? (AlimeiSdkException) $ipChange.ipc$dispatch("-1714874812", new Object[]{this}) : this.error;
    }

    public class GenBigAttachmentFilter extends UploadFilter {
        private static transient IpChange $ipChange;

        @Override
        public void doFilter(FilterChain chain) {
            if (AndroidInstantRuntime.support($ipChange, "969168570")) {
                $ipChange.ipc$dispatch("969168570", new Object[]{this, chain});
                return;
            }
            // An empty attachmentId ends this step without doNext, so the chain neither proceeds
            // nor aborts and succeeded keeps its previous value.
            if (TextUtils.isEmpty(BaseBigAttachmentUploader.this.attachment.attachmentId)) {
                CMailLogger.logErrorTagged("BaseBigAttachmentUploader", "genBigAttachment fail for itemId is empty");
                return;
            }
            // An attachId that is already set counts as success and skips the server call. This
            // step also returns without calling doNext.
            if (!TextUtils.isEmpty(BaseBigAttachmentUploader.this.attachment.attachId)) {
                BaseBigAttachmentUploader.this.succeeded = true;
                return;
            }
            RpcCallback<BigAttachResult> callback = new RpcCallback<BigAttachResult>() {
                private static transient IpChange $ipChange;

                @Override
                public void onSuccess(BigAttachResult result) {
                    if (AndroidInstantRuntime.support($ipChange, "-214229280")) {
                        $ipChange.ipc$dispatch("-214229280", new Object[]{this, result});
                        return;
                    }
                    // A null result only logs, leaving both succeeded and error unchanged.
                    if (result == null) {
                        CMailLogger.logErrorTagged("BaseBigAttachmentUploader", "genBigAttach fail for result is null");
                        return;
                    }
                    // A non-empty attachId is kept in memory and written to the attachId column of
                    // the row keyed by accountKey, messageKey and mId. An empty one is logged and
                    // leaves succeeded unchanged.
                    if (!TextUtils.isEmpty(result.getAttachId())) {
                        BaseBigAttachmentUploader.this.succeeded = true;
                        BaseBigAttachmentUploader.this.attachment.attachId = result.getAttachId();
                        BigAttachment attachment = BaseBigAttachmentUploader.this.attachment;
                        BaseBigAttachmentUploader.this.database.executeBigAttachmentCommand(attachment.accountKey, attachment.messageKey, attachment.mId, new String[]{"attachId"}, result.getAttachId());
                    } else {
                        CMailLogger.logErrorTagged("BaseBigAttachmentUploader", "genBigAttachment fail for attachId is empty");
                    }
                }

                @Override
                public void onNetworkException(NetworkException networkException) {
                    if (AndroidInstantRuntime.support($ipChange, "227019672")) {
                        $ipChange.ipc$dispatch("227019672", new Object[]{this, networkException});
                        return;
                    }
                    // Recording the error makes the following doNext abort the chain; the
                    // service-exception path does the same.
                    BaseBigAttachmentUploader.this.error = AlimeiSdkException.buildSdkException(networkException);
                    CMailLogger.logErrorTaggedThrowable("BaseBigAttachmentUploader", "createBigAttach onNetworkException", networkException);
                }

                @Override
                public void onServiceException(ServiceException serviceException) {
                    if (AndroidInstantRuntime.support($ipChange, "-2092050202")) {
                        $ipChange.ipc$dispatch("-2092050202", new Object[]{this, serviceException});
                        return;
                    }
                    BaseBigAttachmentUploader.this.error = AlimeiSdkException.buildSdkException(serviceException);
                    CMailLogger.logErrorTaggedThrowable("BaseBigAttachmentUploader", "createBigAttach onServiceException", serviceException);
                }

                @Override
                public void onPostExecute(BigAttachResult result) {
                    if (AndroidInstantRuntime.support($ipChange, "2061217042")) {
                        $ipChange.ipc$dispatch("2061217042", new Object[]{this, result});
                    }
                }

                @Override
                public void onPreExecute(String url, Map params) throws IOException {
                    RpcCallbackHelper.onPreExecute(this, url, params);
                }
            };
            // The request is sent with the false flag passed to getBigAttachmentService.
            AlimeiResfulApi.getBigAttachmentService(BaseBigAttachmentUploader.this.accountName, false).genBigAttachment(BaseBigAttachmentUploader.this.attachment.attachmentId, callback);
            // doNext checks error as it stands once genBigAttachment has returned. An exception
            // delivered after that point does not stop this step from proceeding.
            doNext(chain);
        }

        protected GenBigAttachmentFilter() {
            super();
        }
    }

    /**
     * Persists a fixed protocol type for the attachment row, then continues or aborts according to
     * any error left by earlier steps.
     */
    public class UpdateProtocolTypeFilter extends UploadFilter {
        private static transient IpChange $ipChange;
        private int protocolType;

        protected UpdateProtocolTypeFilter(int protocolType) {
            super();
            this.protocolType = protocolType;
        }

        @Override
        public void doFilter(FilterChain chain) {
            if (AndroidInstantRuntime.support($ipChange, "-1487184985")) {
                $ipChange.ipc$dispatch("-1487184985", new Object[]{this, chain});
                return;
            }
            BigAttachment attachment = BaseBigAttachmentUploader.this.attachment;
            // Only the protocolType column is written; the in-memory attachment.protocolType is
            // not updated here.
            BaseBigAttachmentUploader.this.database.executeBigAttachmentCommand(attachment.accountKey, attachment.messageKey, attachment.mId, new String[]{"protocolType"}, protocolType);
            doNext(chain);
        }
    }

    /**
     * Common base for the chain steps. Subclasses call doNext when they finish, and cancellation
     * state is reported from the outer uploader.
     */
    public abstract class UploadFilter implements Filter2, Cancelable2 {
        private static transient IpChange $ipChange;

        // Continues the chain while no error is recorded, otherwise aborts the upload
        protected void doNext(FilterChain chain) {
            if (AndroidInstantRuntime.support($ipChange, "261795029")) {
                $ipChange.ipc$dispatch("261795029", new Object[]{this, chain});
                return;
            }
            if (BaseBigAttachmentUploader.this.error == null) {
                chain.proceed();
            } else {
                BaseBigAttachmentUploader.this.abortUpload(chain);
            }
        }

        protected UploadFilter() {
        }

        @Override
        public boolean isCompleted() {
            // Reflects the outer uploader's finished flag, so all filters of one uploader report
            // the same value.
            return AndroidInstantRuntime.support($ipChange, "-1322637445") ? ((Boolean) $ipChange.ipc$dispatch("-1322637445", new Object[]{this})).booleanValue() : BaseBigAttachmentUploader.this.finished;
        }
    }
}
