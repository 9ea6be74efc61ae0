/*
 * Reacts to push messages delivered to this service by uploading the app's logs as feedback. When
 * data arrives whose extension header names this service as its business type and carries a
 * non-empty user id, onData hands that account to a background task. The task zips the session's
 * log directory into log.zip beside it, uploads that file, and deletes it once the upload reports
 * any outcome. The bind, unbind, response and send callbacks only log their arguments.
 */
package com.alibaba.alimei.lanucher.accs;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.FeedbackUploadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.taobao.accs.base.TaoBaseService;

import java.io.File;
import java.io.IOException;

import app.log4.Logger2;

import app.util4.StringUtils2;
import app.util4.ZipUtils;

import app.task.TaskRunnerFactory;

import app.account4.MailFacade;

public class ALMLogPushService extends TaoBaseService {
    /**
     * Runs the zip and upload on a task runner at normal priority instead of on the thread that
     * called onData.
     */
    private void scheduleUpload(final String account) {
        Runnable uploadTask = () -> {
            uploadLog(account);
        };

        TaskRunnerFactory.create("ALMLogPushService", ThreadPriority.NORMAL).execute(uploadTask);
    }

    // Zips the log directory next to it as log.zip and uploads it as feedback for the given account.
    private void uploadLog(String account) {
        String logDir = MailFacade.getSession().getLogDirectory();
        final File zipPath = new File(logDir);
        // The archive goes in the log directory's parent rather than inside it, so it is not swept
        // into the directory it is zipping.
        File zipFile = new File(zipPath.getParent(), "log.zip");
        // Clears an archive left by an earlier run before a new one is written to the same path.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        // An IOException while zipping leaves this false, so control falls through to the "cannot
        // upload" log.
        boolean zipSuccessful = false;
        try {
            zipSuccessful = ZipUtils.zipPath(logDir, zipFile.getAbsolutePath());
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        // Uploads only when zipping reported success and a regular file really exists at the
        // archive path.
        if (zipSuccessful && zipFile.exists() && zipFile.isFile()) {
            // Each outcome callback deletes the archive, whether the upload succeeded or failed;
            // onPostExecute does nothing.
            RpcCallback<FeedbackUploadResult> callback = new RpcCallback<FeedbackUploadResult>() {
                @Override
                public void onSuccess(FeedbackUploadResult result) {
                    zipFile.delete();
                    // A callback can still report success with a non-200 result code, and that
                    // case is logged as a failure.
                    if (result.getResultCode() == 200) {
                        Logger2.notice("ALMLogPushService", "upload log success");
                    } else {
                        Logger2.notice("ALMLogPushService", "upload log fail");
                    }
                }

                @Override
                public void onNetworkException(NetworkException networkException) {
                    zipFile.delete();
                    Logger2.notice("ALMLogPushService", "upload log fail");
                }

                @Override
                public void onServiceException(ServiceException serviceException) {
                    zipFile.delete();
                    Logger2.notice("ALMLogPushService", "upload log fail");
                }

                @Override
                public void onPostExecute(FeedbackUploadResult result) {
                }
            };
            // The attachment service is taken for the default account name, while the feedback
            // itself is filed under the account from the push, and the two can differ.
            AlimeiResfulApi.getAttachmentService(MailFacade.getAccountApi().getDefaultAccountName(), false)
                    .feedback(account, zipFile.getAbsolutePath(), callback);
        } else {
            Logger2.verbose("ALMLogPushService", "zip file not exists, cannot upload");
        }
    }

    @Override
    public void onBind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        Logger2.warn("ALMLogPushService", StringUtils2.concatObjects("onBind, serviceId:", serviceId, ", errorCode:", errorCode, ", extra:", extraInfo));
    }

    @Override
    public void onData(String serviceId, String userId, String dataId, byte[] payload, ExtraInfo extraInfo) {
        // Pushes without an extension header carry no business type or user id, so they are
        // dropped.
        if (null == extraInfo || null == extraInfo.extHeader) {
            return;
        }
        // Pushes for any other business type are ignored without logging.
        if (TextUtils.equals(extraInfo.extHeader.get(ExtHeaderType.TYPE_BUSINESS), "ALMLogPushService")) {
            String account = extraInfo.extHeader.get(ExtHeaderType.TYPE_USERID);
            // A missing or empty user id gives no account to file the feedback under, so no upload
            // is scheduled.
            if (TextUtils.isEmpty(account)) {
                return;
            }

            Logger2.warn("ALMLogPushService", StringUtils2.concatStrings("onData, serviceId:", serviceId, ", userId:", userId, ", dataId:", dataId, ", account:", account));
            scheduleUpload(account);
        }
    }

    @Override
    public void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo) {
        Logger2.warn("ALMLogPushService", StringUtils2.concatObjects("onResponse, serviceId:", serviceId, "dataId:", dataId, ", errorCode:", errorCode, ", response:", response, ", extra:", extraInfo));
    }

    @Override
    public void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo) {
        Logger2.warn("ALMLogPushService", StringUtils2.concatObjects("onSendData, serviceId:", serviceId, "dataId:", dataId, ", errorCode:", errorCode, ", extra:", extraInfo));
    }

    @Override
    public void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        Logger2.warn("ALMLogPushService", StringUtils2.concatObjects("onUnbind, serviceId:", serviceId, ", errorCode:", errorCode, ", extra:", extraInfo));
    }
}
