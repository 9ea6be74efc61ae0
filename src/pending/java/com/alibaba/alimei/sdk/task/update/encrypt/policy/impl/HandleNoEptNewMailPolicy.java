/*
 * Serves as the handler that EptPolicyFactory returns for EncryptPolicy.NoEncrypt. EptConvert
 * never produces that constant, so this handler is reached only when a caller passes NoEncrypt to
 * the factory directly. It takes the shared handle arguments, including the result callback.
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
 * 非加密新邮件策略
 */
public class HandleNoEptNewMailPolicy implements IHandleEncryptMailPolicy {

    @Override
    public void handle(MailEncryptor mailEncryptor,
                       String accountName, Message draftMessage, EncryptKey encryptKey,
                       Message srcMessage, List<AttachmentModel> attachmentlist,
                       boolean saveThirdEml,DataCallback<EncryptedMailContent> dataCallback) {
    }
}
