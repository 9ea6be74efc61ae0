/*
 * Serves as the handler that EptPolicyFactory returns for Encrypt_To_NoEncrypt. EptConvert
 * produces that constant when the previous flag is true and the current flag is false. The handler
 * takes the shared handle arguments, including the result callback.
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

public class HandleEptToNoEptMailPolicy implements IHandleEncryptMailPolicy {

    @Override
    public void handle(MailEncryptor mailEncryptor, String accountName, Message draftMessage, EncryptKey encryptKey, Message srcMessage, List<AttachmentModel> attachmentlist, boolean saveThirdEml, DataCallback<EncryptedMailContent> dataCallback) {
    }

}
