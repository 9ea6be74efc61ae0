/*
 * Acts on system pushes, of which only the log-upload sub-code does anything: the log files are
 * zipped and uploaded as feedback on a background thread. The other sub-codes reach empty
 * branches. A single instance is created lazily through a holder class on the first call to
 * getSystemHandler.
 */
package com.alibaba.alimei.sdk.push.handler;

import android.content.Context;

import com.alibaba.alimei.framework.utils.FileLogUtils;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.FeedbackUploadResult;
import com.alibaba.alimei.restfulapi.service.RpcAttachmentService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.push.data.SystemData;
import com.alibaba.alimei.sdk.threadpool.AlimeiThread;
import com.alibaba.alimei.sdk.threadpool.AlimeiThreadFactory;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;

import java.io.File;

public class SystemHandler implements PushHandler<SystemData> {

    private static final String TAG = SystemHandler.class.getSimpleName();

    private static final boolean DEBUG = true;

    /**
     * The JVM initialises this holder only when getSystemHandler first reads it, and class
     * initialisation runs once, so every caller shares one handler.
     */
    private static class SystemHandlerHolder {
        private static final SystemHandler instance = new SystemHandler();
    }

    public static SystemHandler getSystemHandler() {
        return SystemHandlerHolder.instance;
    }

    @Override
    public void handlePushResult(Context context, String accountName, SystemData data) {
        // data is dereferenced without a null check, so the caller must pass a parsed SystemData.
        // Its type here is the sub-code read from the push body.
        String type = data.getType();
        if (SystemData.LOG_UPLOAD.equals(type)) {
            handleLogUpdate();
        } else if (SystemData.REMOTE_LOGOUT.equals(type)) {
        } else if (SystemData.VERSION_UPDATE.equals(type)) {
        } else if (SystemData.UPDATE_TYPE.equals(type)) {
        } else if (SystemData.SYSTEM_TIP.equals(type)) {
        }
    }

    private void handleLogUpdate() {
        // Zipping and uploading run on a new AlimeiThread at normal priority, keeping the file
        // work off the calling thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                          String zipFileAbsPath = FileLogUtils.zipFileLog();
                   File file = new File(zipFileAbsPath);
                // Stops with an error log when the zip path does not name an existing regular
                // file.
                if (file == null || !file.exists() || !file.isFile()) {
                    SDKLogger.e("zip file not exists, cannot feedback");
                    return;
                }

                RpcCallback<FeedbackUploadResult> callback = new RpcCallback<FeedbackUploadResult>() {

                    @Override
                    public void onSuccess(FeedbackUploadResult result) {
                        // Logs a result code of 200 as success and any other code as failure.
                        // Service and network errors reach the empty callbacks below and are not
                        // logged.
                        if (result.getResultCode() == 200) {
                            SDKLogger.v("feedback success");
                        }else {
                            SDKLogger.v("feedback fail");
                        }
                    }

                    @Override
                    public void onPostExecute(FeedbackUploadResult result) {

                    }

                    @Override
                    public void onServiceException(ServiceException exception) {

                    }

                    @Override
                    public void onNetworkException(NetworkException exception) {

                    }
                };
                // Uses the default account's attachment service, not the accountName passed to
                // handlePushResult.
                RpcAttachmentService service = AlimeiResfulApi.getAttachmentService(FrameworkFacade
                        .getAccountApi().getDefaultAccountName(), false);
                service.feedback("Server push upload", file.getAbsolutePath(), callback);

            }
        };
        AlimeiThread t = AlimeiThreadFactory.newThread(ThreadPriority.NORMAL);
        t.start(runnable);
    }

}
