/*
 * Uploads one file for either a mail attachment or a calendar event attachment through the
 * attachment service, and records the outcome in instance state. upload() passes the file, the
 * progress listener and the callback field to the service. The callback sets uploaded on success
 * or sdkException on failure. When saveTempLocation is set, a success also stores the server's
 * temp location: on the calendar model, or for a mail attachment on the entity and its row in
 * EmailProvider.db.
 */
package com.alibaba.alimei.sdk.attachment;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AttachmentUploadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;
import com.alibaba.alimei.restfulapi.utils.VipAlarmUtils;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.model.CalendarAttachmentModel;

import app.debug.MailLogUtils;
import app.log3.CMailLogger;
import app.log3.StringConcat;

import java.io.File;

/**
 * 上传附件实体类
 */
public class AttachmentUploader {
    private static final String LOG_TAG = "AttachmentUploader";

    /**
     * Each constructor sets exactly one of attachment and calendarAttachment, and
     * updateTempLocation takes the calendar path whenever calendarAttachment is non-null.
     */
    private final Attachment attachment;
    private final CalendarAttachmentModel calendarAttachment;
    private final boolean saveTempLocation;
    private final File file;
    private OnProgressListener progressListener;
    private final String accountName;
    /**
     * Only the callback writes this flag and the exception, and neither is reset, so a second
     * upload on the same instance keeps the earlier values.
     */
    private boolean uploaded = false;
    private AlimeiSdkException sdkException;

    public AttachmentUploader(String accountName, boolean saveTempLocation, File file, Attachment attachment, OnProgressListener progressListener) {
        this.saveTempLocation = saveTempLocation;
        this.attachment = attachment;
        this.calendarAttachment = null;
        this.accountName = accountName;
        this.file = file;
        this.progressListener = progressListener;
    }

    /**
     * An event's attachment (calendar update task): the server's temp location is kept on the
     * model, which the task then sends with the event (calendar.db has no column for it).
     */
    public AttachmentUploader(String accountName, boolean saveTempLocation, File file, CalendarAttachmentModel attachment, OnProgressListener progressListener) {
        this.saveTempLocation = saveTempLocation;
        this.attachment = null;
        this.calendarAttachment = attachment;
        this.accountName = accountName;
        this.file = file;
        this.progressListener = progressListener;
    }

    /**
     * 更新附件本地数据库临时路径
     */
    private void updateTempLocation(AttachmentUploadResult result) {
        if (result == null) {
            return;
        }
        if (calendarAttachment != null) {
            calendarAttachment.mTempLocation = result.getTempLocation();
            return;
        }

        attachment.mTempLoaction = result.getTempLocation();
        MailLogUtils.logMail("AttachmentUploader", StringConcat.concat(new String[]{"local path:",
                file == null ? "null" : file.getAbsolutePath(), ", mTempLoaction:", result.getTempLocation()}));

        // The row is matched on all three keys of the in-memory attachment, and only the
        // temp_loaction column is written.
        Update update = new Update(Attachment.class, "EmailProvider.db", "Attachment");
        update.addUpdateColumn("temp_loaction", attachment.mTempLoaction);
        update.columnAnd("_id", attachment.mId);
        update.columnAnd("accountKey", attachment.mAccountKey);
        update.columnAnd("messageKey", attachment.mMessageKey);
        update.execute();
    }

    /**
     * Returns the flag as it stands once uploadAttachment returns, so the result is true only if
     * onSuccess ran before then; after a failure, getSdkException gives the cause.
     */
    public boolean upload() {
        AlimeiResfulApi.getAttachmentService(accountName, false).uploadAttachment(file, progressListener, callback);
        return uploaded;
    }

    private RpcCallback<AttachmentUploadResult> callback = new RpcCallback<AttachmentUploadResult>() {
        @Override
        public void onNetworkException(NetworkException e) {
            CMailLogger.logErrorThrowable(LOG_TAG, e);
            sdkException = AlimeiSdkException.buildSdkException(e);
            CMailLogger.logErrorTaggedThrowable(LOG_TAG, "upload attachment fail for network exception", e);
        }

        @Override
        public void onServiceException(ServiceException e) {
            CMailLogger.logErrorThrowable(LOG_TAG, e);
            sdkException = AlimeiSdkException.buildSdkException(e);
            CMailLogger.logErrorTaggedThrowable(LOG_TAG, "upload attachment fail for service exception", e);
            // Service failures also raise an alarm with the server's result code and message;
            // network failures do not.
            VipAlarmUtils.alarm("sdk.mail.uploadattachment", String.valueOf(e.getResultCode()), e.getResultMsg(), "");
        }

        @Override
        public void onPostExecute(AttachmentUploadResult result) {
        }

        @Override
        public void onSuccess(AttachmentUploadResult result) {
            uploaded = true;

            // A null result still counts as uploaded, and updateTempLocation then returns without
            // writing anything.
            if (saveTempLocation) {
                updateTempLocation(result);
            }
        }
    };

    /**
     * Null while no failure callback has run.
     */
    public AlimeiSdkException getSdkException() {
        return sdkException;
    }
}
