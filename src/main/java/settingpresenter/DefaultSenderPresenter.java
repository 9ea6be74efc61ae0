package settingpresenter;

import android.content.Intent;

/**
 * Loads the addresses an account may send from and saves the one chosen as default sender.
 */
public interface DefaultSenderPresenter {

    /** False when the intent names no account. */
    boolean parseIntent(Intent intent);

    void loadData();

    void saveDefaultSender(String email);
}
