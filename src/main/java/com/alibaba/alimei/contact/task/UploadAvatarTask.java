/*
 * Uploads a local image file as the account's avatar at a given index through the attachment
 * service. It then publishes a "basic_UpdateUserAvatar" event with status 1 on success or 2 on
 * failure. Success needs a non-null result that carries a non-null file id. execute returns
 * according to error, which only the network and service failure callbacks set.
 */
package com.alibaba.alimei.contact.task;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AvatarUploadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import java.io.File;

import app.account4.MailFacade;
import app.log3.AlimeilLogger;

public class UploadAvatarTask extends AbsTask {

    /**
     * A null result or a null file id reports status 2 but leaves this null.
     */
    private AlimeiSdkException error = null;

    private String accountName;

    private String filePath;

    private int avatarIndex;

    public UploadAvatarTask(String accountName, String filePath, int avatarIndex) {
        this.accountName = accountName;
        this.avatarIndex = avatarIndex;
        this.filePath = filePath;
    }

    @Override
    protected boolean execute() {

        // The path is wrapped in a File as given, and avatarIndex is passed through unchanged.
        AlimeiResfulApi.getAttachmentService(accountName, false).uploadAvatar(new File(filePath), avatarIndex, new RpcCallback<AvatarUploadResult>() {
            @Override
            public void onSuccess(AvatarUploadResult result) {
                // For example, a result whose getFileId() returns null sends status 2 and returns
                // before the success event, so each outcome sends exactly one event.
                if(result == null || result.getFileId() == null) {
                    // 如果接口返回fileId为null，则默认上传失败
                    reportResult(2);
                    return;
                }
                reportResult(1);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                error = AlimeiSdkException.buildSdkException(e);

                AlimeilLogger.logDebugThrowable("sync upload contact network error--->>", e);

                reportResult(2);
            }

            @Override
            public void onServiceException(ServiceException e) {
                error = AlimeiSdkException.buildSdkException(e);

                AlimeilLogger.logDebugThrowable("sync upload contact service error--->>", e);

                reportResult(2);
            }

            // status: 1 成功, 2 失败
            private void reportResult(int status) {
                MailFacade.getStorage().sendEvent(
                        "basic_UpdateUserAvatar",
                        accountName,
                        status);
            }

            @Override
            public void onPostExecute(AvatarUploadResult result) {
            }
        });

        // True unless a failure callback has set error before this point.
        return error == null;
    }

    @Override
    protected String getTaskName() {
        return "UploadAvatarTask";
    }
}
