/*
 * Serves as the handler that EptPolicyFactory returns for EncryptPolicy.Encrypt. It receives the
 * encryptor, key, draft and source messages, attachments and result callback through the shared
 * handle signature. EptConvert never produces Encrypt, so this handler is reached only when a
 * caller passes that constant to the factory directly.
 */
package com.alibaba.alimei.sdk.task.update.encrypt.policy.impl;

import core.mail.sdk.internal.encrypt.EncryptKey;
import core.mail.sdk.internal.encrypt.EncryptedMailContent;
import core.mail.sdk.internal.encrypt.MailEncryptor;

import com.alibaba.alimei.framework.DataCallback;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.task.update.encrypt.policy.IHandleEncryptMailPolicy;

import java.util.List;

/**
 * 发送密邮策略
 */
public class HandleEptNewMailPolicy implements IHandleEncryptMailPolicy {
    private static final String TAG = "HandleEptNewMailPolicy";

    @Override
    public void handle(MailEncryptor mailEncryptor,
                       String accountName, Message draftMessage, EncryptKey encryptKey,
                       Message srcMessage, List<AttachmentModel> attachmentlist,
                       boolean saveThirdEml,DataCallback<EncryptedMailContent> dataCallback) {
    }
}
