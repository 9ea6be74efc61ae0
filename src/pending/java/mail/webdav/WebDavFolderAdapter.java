/*
 * Presents a WebDAV store as a mail Folder for one account. The account's own store is reused when
 * it is already a WebDavStore; otherwise a new WebDavStore is created from the account. Refreshing
 * calls the store's refresh whatever fullRefresh is, closing does nothing, and appending wraps the
 * single message in a one-element array for the store.
 */
package mail.webdav;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.api.CommonEmailSdk;
import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.emailcommon.mail.Message;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.store.WebDavStore;

import app.mail.callback.MailOperationCallback;

public class WebDavFolderAdapter extends Folder {

    private WebDavStore store;

    public WebDavFolderAdapter(Account account) throws MessagingException {
        if(account.getStore() instanceof WebDavStore) {
            this.store = (WebDavStore) account.getStore();
        }else {
            this.store = new WebDavStore(account);
        }
        if(CommonEmailSdk.DEBUG) {
            boolean debug = CommonEmailSdk.DEBUG;
        }
    }

    @Override
    public void refresh(boolean fullRefresh) throws MessagingException {
        if(CommonEmailSdk.DEBUG) {
            boolean debug = CommonEmailSdk.DEBUG;
        }
        this.store.refresh();
    }


    @Override
    public void onClose() {

    }

    /* Hands the single message to the store. */
    @Override
    public void appendMessage(Account account,Message message, MailOperationCallback callback) throws MessagingException {
        Message[] messages = new Message[]{message};
        this.store.appendMessages(messages);
    }
}
