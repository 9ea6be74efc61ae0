/*
 * Runs the folder mail sync of SyncMailsTask, then starts downloads for attachments of newly added
 * mails. execute dispatches a "sync_mail_signature" event with value 0 before the sync.
 * onSyncModelReady dispatches the same event with value 1 once the superclass has handled the
 * model. It then walks the added mails and downloads each of their attachments that has no content
 * URI yet.
 */
package app.sync;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.List;

import app.account4.MailFacade;
import app.event.EventMessage;
import app.mail.api.DatasourceManager;

public class SyncMailGroupTask extends SyncMailsTask {

    public SyncMailGroupTask(String accountName, int requestType, long folderId, boolean downLoad) {
        super(accountName, requestType, folderId, downLoad);
    }

    @Override
    protected int getSupportType() {
        return 1;
    }

    @Override
    protected void onSyncModelReady(MailGroupModel model) {
        // The superclass handling and the event dispatch run even when model is null. Only the
        // attachment walk is skipped in that case.
        super.onSyncModelReady(model);
        EventMessage message = new EventMessage("sync_mail_signature", accountName, 1);
        MailFacade.getStorage().dispatch(message);

        if(model == null){
            return;
        }

        List<MailSnippetModel> mails = model.getAllAddedMails();
        if(mails == null || mails.isEmpty()){
            return;
        }

        for (MailSnippetModel mail : mails) {
            if(mail == null){
                continue;
            }

            saveAttachments(mail);
        }
    }

    @Override
    protected boolean execute() {
        EventMessage message = new EventMessage("sync_mail_signature", accountName, 0);
        MailFacade.getStorage().dispatch(message);
        return super.execute();
    }

    private void saveAttachments(MailSnippetModel mail){
        if(mail == null){
            return;
        }
        // account is inherited state. Without it there is no account id to query attachments by,
        // so no download starts.
        if (account == null) {
            return;
        }
        long mailId = mail.getId();
        List<AttachmentModel> attachments = DatasourceManager.getAttachmentDatasource().queryAttachmentModels(account.mId, mailId, 1);
        if(attachments == null || attachments.isEmpty()){
            return;
        }
        for (AttachmentModel attachment : attachments) {
            if(attachment == null){
                continue;
            }
            // Attachments that already carry a contentUri are skipped. For example, if a mail has
            // three attachments and one has a contentUri, two downloads start for that mail.
            if(!TextUtils.isEmpty(attachment.contentUri)){
                continue;
            }
            MailFacade.downloadAttachment(accountName , attachment);
        }
    }
}
