package settingpresenter;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.UserSelfContactModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;

/**
 * Loads and saves the sender nickname of one account (the "account_name" extra): the nickname is
 * the display name of the account's own contact.
 */
public class SendNickPresenter {

    private final SendNickCallback callback;

    private String accountName;

    public SendNickPresenter(SendNickCallback callback) {
        this.callback = callback;
    }

    /** False when the intent names no account. */
    public boolean parseIntent(Intent intent) {
        accountName = intent == null ? null : intent.getStringExtra("account_name");
        return !TextUtils.isEmpty(accountName);
    }

    public void loadData() {
        ContactApi api = AlimeiSdkProxy.getContactApi(accountName);
        if (api == null) {
            callback.onNickLoaded(accountName, null);
            return;
        }
        api.getUserSelfContact(new Callback2<UserSelfContactModel>() {
            @Override
            public void onSuccess(UserSelfContactModel model) {
                if (!callback.isAlive()) {
                    return;
                }
                String nick = null;
                if (model != null) {
                    nick = TextUtils.isEmpty(model.mailDisplayName) ? model.name : model.mailDisplayName;
                }
                callback.onNickLoaded(accountName, nick);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (callback.isAlive()) {
                    callback.onNickLoaded(accountName, null);
                }
            }
        });
    }

    /** Sends the nickname to the account's own contact and closes the screen. */
    public void saveNick(String nick) {
        ContactApi api = AlimeiSdkProxy.getContactApi(accountName);
        if (api != null) {
            api.updateUserSelf(nick);
        }
        callback.close();
    }
}
