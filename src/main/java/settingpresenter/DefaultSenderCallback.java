package settingpresenter;

import java.util.List;

/**
 * What DefaultSenderPresenter tells the default-sender screen.
 */
public abstract class DefaultSenderCallback {

    /** The current default sender and every address the account may send from. */
    public abstract void onSendersLoaded(String email, List<String> list);

    public abstract boolean isAlive();
}
