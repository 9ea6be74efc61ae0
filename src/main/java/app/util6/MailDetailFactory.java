/*
 * Builds a mail detail model from a server mail record. MessageDatasource first turns the mail
 * into a message, which is given the caller's local id and a load flag. That message is then
 * converted to a detail model, which gets the folder type, the attachments, and both bodies taken
 * straight from the mail. If the mail, account or mailbox is missing, a model holding only the
 * local id is returned instead.
 */
package app.util6;

import androidx.annotation.NonNull;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;

import java.util.ArrayList;
import java.util.List;

import mail.datasource.AttachmentDatasourceImpl;
import mail.datasource.MessageDatasource;

public class MailDetailFactory {
    public static MailDetailModel buildMailDetail(long localId, UserAccountModel accountModel, Mailbox mailbox, Mail mail) {
        if (mail == null || accountModel == null || mailbox == null) {
            return new MailDetailModel(localId);
        }
        Message msg = MessageDatasource.buildMessage(accountModel.getId(), mailbox.mId, mail);
        // The caller's local id replaces whatever id the built message carries, and this is done
        // before the conversion.
        msg.mId = localId;
        // load state: 5 for confidential mail, 1 when the HTML body is present, else 0
        if (!mail.isConfientialityMail()) {
            if (mail.getBodyHTML() != null) {
                msg.mFlagLoaded = 1;
            } else {
                msg.mFlagLoaded = 0;
            }
        } else {
            msg.mFlagLoaded = 5;
        }
        MailDetailModel result = MessageDatasource.buildMailDetailModel(msg);
        result.folderType = mailbox.mType;
        // Regular attachments (type 0) are added first, then resource attachments (type 1). When
        // neither flag is set, the attachment list is left as the built model has it.
        if (result.hasAttachment || result.hasResourceAttachment) {
            result.attachments = new ArrayList<>();
            result.attachments.addAll(buildAttachments(accountModel.getId(), localId, 0, mail.getAttachList()));
            result.attachments.addAll(buildAttachments(accountModel.getId(), localId, 1, mail.getResourceList()));
        }
        result.htmlContent = mail.getBodyHTML();
        result.textContent = mail.getBodyPlain();
        return result;
    }

    @NonNull
    public static List<AttachmentModel> buildAttachments(long accountId, long messageId, int flagAttachType, List<Attach> attachList) {
        List<AttachmentModel> attachmentList = new ArrayList<>();
        int attachmentId = 0;
        if (attachList != null && !attachList.isEmpty()) {
            for (Attach attach : attachList) {
                Attachment att = AttachmentDatasourceImpl.fromAttach(accountId, messageId, attach, flagAttachType);
                if (att == null) {
                    continue;
                }
                // attachments without an id get sequential local ids
                if (att.mId == -1) {
                    att.mId = attachmentId;
                    attachmentId++;
                }
                AttachmentModel model = AttachmentDatasourceImpl.toModel(att);
                attachmentList.add(model);
            }
        }
        return attachmentList;
    }
}
