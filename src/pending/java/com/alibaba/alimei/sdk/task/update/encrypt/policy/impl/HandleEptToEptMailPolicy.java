/*
 * Handles the Encrypt_To_Encrypt transition, which EptConvert returns when both the previous and
 * current encryption flags are true. Besides the shared handle entry point, it has a private
 * helper that fills mSourceBody with the source message's HTML body. When the message is marked
 * loaded, the helper reads it from the local mail database; otherwise it builds a remote-call
 * callback.
 */
package com.alibaba.alimei.sdk.task.update.encrypt.policy.impl;

import core.mail.sdk.internal.db.MailDbManager;
import core.mail.sdk.internal.encrypt.EncryptKey;
import core.mail.sdk.internal.encrypt.EncryptedMailContent;
import core.mail.sdk.internal.encrypt.MailEncryptor;

import com.alibaba.alimei.framework.DataCallback;
import com.alibaba.alimei.framework.log.LogHelper;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.IHandleEncryptMailPolicy;

import java.util.List;

/**
 * 更新密邮策略
 */
public class HandleEptToEptMailPolicy implements IHandleEncryptMailPolicy {
    private static final String TAG = "HandleEptToEptMailPolicy";

    @Override
    public void handle(MailEncryptor mailEncryptor,
                       String accountName, Message draftMessage, EncryptKey encryptKey,
                       Message srcMessage, List<AttachmentModel> attachmentlist,
                       boolean saveThirdEml,DataCallback<EncryptedMailContent> dataCallback) {
    }

    /**
     * EptPolicyFactory keeps one instance of this class for all lookups, so this field is shared
     * by every caller of that instance rather than held per mail.
     */
    private String mSourceBody;

    /**
     * 获取源正文
     */
    private void obtainSourceBody(Message srcMessage) {
        // A null source message leaves mSourceBody unchanged.
        if (srcMessage == null) {
            return;
        }
        // Only a mFlagLoaded value of exactly 1 takes the local path. The body is looked up by
        // account key and message id, and only its HTML content is kept.
        if (1 == srcMessage.mFlagLoaded) {
            try {
                Body body = MailDbManager.getInstance().queryBody(srcMessage.mAccountKey, srcMessage.mId);
                if (body != null) {
                    mSourceBody = body.mHtmlContent;
                }
            } catch (Throwable e) {
                // Any Throwable is caught and logged, and mSourceBody keeps its previous value.
                LogHelper.error(TAG, e);
            }
        } else {
            // The callback is created but not handed to any request
            new RpcCallback<Mail>() {
                @Override
                public void onSuccess(Mail mail) {
                }

                @Override
                public void onPostExecute(Mail mail) {

                }

                // Both exception callbacks only log under TAG and do not change mSourceBody.
                @Override
                public void onServiceException(ServiceException e) {
                    LogHelper.error(TAG, e);
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    LogHelper.error(TAG, e);
                }
            };
        }
    }

}
