/*
 * Binds the shared mail-detail download flow to this account's mail API and hands attachments to
 * CommonAdapterFacade; the task name it reports differs from the class name.
 */
package app.mail.task;

import app.account3.CommonAdapterFacade;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import mail.download.AbsDownloadMailDetailTask;

public class DownloadMailDetailTask extends AbsDownloadMailDetailTask {

    public DownloadMailDetailTask(String accountName) {
        super(accountName);
    }

    @Override
    protected String getTaskName() {
        return "CommonDownloadMailDetailTask";
    }

    @Override
    protected MailApi getMailApi() {
        return CommonAdapterFacade.getMailApi(this.accountName);
    }

    @Override
    protected void downloadAttachment(String itemId, AttachmentModel attachmentLocalModel) {
        // Each attachment is passed with its item id to CommonAdapterFacade.
        CommonAdapterFacade.handleAttachment(itemId, attachmentLocalModel);
    }

}
