/*
 * Finds the account's current default sender, lists the addresses it may send from, and saves a
 * new choice. loadData reads the account's own contact, keeps it in self and passes the current
 * sender to loadSenders. loadSenders asks MailUtils for the alias list and hands both to the
 * callback. saveDefaultSender compares against that same kept contact, so it expects loadData to
 * have run first.
 */
package settingpresenter;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.List;

import app.account.api.Callback2;
import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;

/**
 * The default sender is kept on the account's own contact (defSendMail, the account itself when
 * unset); the choices are the account and its aliases.
 */
public class DefaultSenderPresenterImpl implements DefaultSenderPresenter {

    private final DefaultSenderCallback callback;

    private String accountName;

    /**
     * Set only when getUserSelfContact succeeds and stays null otherwise; saveDefaultSender then
     * treats the account name as the current sender and sends a null nickname.
     */
    private UserSelfContactModel self;

    public DefaultSenderPresenterImpl(DefaultSenderCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean parseIntent(Intent intent) {
        accountName = intent == null ? null : intent.getStringExtra("account_name");
        return !TextUtils.isEmpty(accountName);
    }

    @Override
    public void loadData() {
        ContactApi api = AlimeiSdkProxy.getContactApi(accountName);
        // Without a contact API the list still loads, with the account itself as the current
        // sender.
        if (api == null) {
            loadSenders(accountName);
            return;
        }
        api.getUserSelfContact(new Callback2<UserSelfContactModel>() {
            @Override
            public void onSuccess(UserSelfContactModel model) {
                self = model;
                loadSenders(model == null || TextUtils.isEmpty(model.defSendMail) ? accountName : model.defSendMail);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                loadSenders(accountName);
            }
        });
    }

    private void loadSenders(final String current) {
        MailUtils.getAliasMails(accountName, new Callback2<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                // The alias reply may arrive after the screen has gone, and nothing is delivered
                // then.
                if (callback.isAlive()) {
                    callback.onSendersLoaded(current, list);
                }
            }

            @Override
            public void onException(AlimeiSdkException e) {
            }
        });
    }

    /** Saves a changed choice only; the nickname on the contact stays as it is. */
    @Override
    public void saveDefaultSender(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // This follows the same rule as loading: with defSendMail empty, choosing the account name
        // again counts as no change and nothing is sent.
        String current = self == null || TextUtils.isEmpty(self.defSendMail) ? accountName : self.defSendMail;
        if (email.equals(current)) {
            return;
        }
        ContactApi api = AlimeiSdkProxy.getContactApi(accountName);
        if (api == null) {
            return;
        }
        // Passes the nickname back unchanged, preferring mailDisplayName over name.
        String name = self == null ? null : (TextUtils.isEmpty(self.mailDisplayName) ? self.name : self.mailDisplayName);
        api.updateUserSelf(name, email);
    }
}
