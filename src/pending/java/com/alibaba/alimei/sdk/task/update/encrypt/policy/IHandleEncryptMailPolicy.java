/*
 * Declares the single strategy method that every encryption-transition handler implements.
 * Handlers are chosen by EptPolicyFactory and give their result through a DataCallback of
 * EncryptedMailContent rather than a return value.
 */
package com.alibaba.alimei.sdk.task.update.encrypt.policy;

import core.mail.sdk.internal.encrypt.EncryptKey;
import core.mail.sdk.internal.encrypt.EncryptedMailContent;
import core.mail.sdk.internal.encrypt.MailEncryptor;

import com.alibaba.alimei.framework.DataCallback;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.List;

@FunctionalInterface
public interface IHandleEncryptMailPolicy {
    /**
     * Takes the encryptor, account name, draft and source messages, key, attachment list and the
     * saveThirdEml flag, and delivers its outcome through dataCallback.
     */
    void handle(MailEncryptor mailEncryptor, String accountName, Message draftMessage, EncryptKey encryptKey,
                Message srcMessage, List<AttachmentModel> attachmentlist,
                boolean saveThirdEml, DataCallback<EncryptedMailContent> dataCallback);
}
