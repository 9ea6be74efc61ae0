/*
 * Uploads the file at a local path as the account's avatar, sending the given size along with it.
 * The callback posts a status message keyed "basic_UpdateUserAvatar" with 1 for success or 2 for
 * failure. Exceptions are also kept in a field that execute checks for its result.
 */
package com.alibaba.alimei.sdk.task.update;

import logging.Logger2;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.AvatarUploadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;

import java.io.File;

import account.AccountManager;

public class UploadAvatarTask extends AbsTask {
    private String accountName;

    private int avatarSize;

    private String avatarUrl;

    /**
     * Set only by the two exception callbacks; execute treats null as success.
     */
    private AlimeiSdkException throwable = null;

    public UploadAvatarTask(String accountName, String avatarUrl, int avatarSize) {
        this.accountName = accountName;
        this.avatarSize = avatarSize;
        this.avatarUrl = avatarUrl;
    }

    @Override
    protected boolean execute() {
        RpcCallback<AvatarUploadResult> uploadCallback = new RpcCallback<AvatarUploadResult>() {
            @Override
            public void onNetworkException(NetworkException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                Logger2.logException("sync upload contact network error--->>", e);
                sendMessage(2);
            }

            @Override
            public void onServiceException(ServiceException e) {
                throwable = AlimeiSdkException.buildSdkException(e);
                Logger2.logException("sync upload contact service error--->>", e);
                sendMessage(2);
            }

            @Override
            public void onSuccess(AvatarUploadResult avatarUploadResult) {
                // A response without a file id counts as failure for the posted message, but it
                // leaves throwable null, so execute's return value does not change.
                if (avatarUploadResult != null && avatarUploadResult.getFileId() != null) {
                    sendMessage(1);
                } else {
                    sendMessage(2);
                }
            }

            @Override
            public void onPostExecute(AvatarUploadResult avatarUploadResult) {
            }

            // 1: success, 2: failure
            private void sendMessage(int status) {
                AccountManager
                        .getInstance()
                        .postTaskMessage("basic_UpdateUserAvatar",
                                accountName, status);
            }
        };
        // avatarUrl is used as a filesystem path to build the File that is uploaded.
        AlimeiResfulApi.getAttachmentService(accountName, false)
                .uploadAvatar(new File(avatarUrl), avatarSize, uploadCallback);
        // Reports failure only if an exception callback has run by the time uploadAvatar returns.
        return throwable == null;
    }
}
