/*
 * Binds the detail-download task to MailFacade: it gets the mail API for the task's account name,
 * forwards each attachment download to MailFacade and reports its name as
 * "DownloadMailDetailTask".
 */
package mail.download;

import app.account4.MailFacade;

import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DownloadMailDetailTask
        extends AbsDownloadMailDetailTask {
    private static transient IpChange $ipChange;

    public DownloadMailDetailTask(String accountName) {
        super(accountName);
    }

    @Override
    protected MailApi getMailApi() {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "-486945294");
        if (_isFetch) {
            return (MailApi) _ipChange.ipc$dispatch("-486945294", new Object[]{this});
        }
        return MailFacade.getMailApi(this.accountName);
    }

    @Override
    protected String getTaskName() {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "1544875006");
        if (_isFetch) {
            return (String) _ipChange.ipc$dispatch("1544875006", new Object[]{this});
        }
        return "DownloadMailDetailTask";
    }

    @Override
    protected void downloadAttachment(String accountName, AttachmentModel attachment) {
        IpChange _ipChange = $ipChange;
        boolean _isFetch = AndroidInstantRuntime.support(_ipChange, "1453567204");
        if (_isFetch) {
            _ipChange.ipc$dispatch("1453567204",
                    new Object[]{this, accountName, attachment});
            return;
        }
        MailFacade.downloadAttachment(accountName, attachment);
    }
}
