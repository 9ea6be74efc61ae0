package settingpresenter;

import android.app.Activity;

/**
 * What SendNickPresenter tells the sender-nickname screen.
 */
public abstract class SendNickCallback {

    /** The account's address and its current sender nickname (may be empty). */
    public abstract void onNickLoaded(String name, String nick);

    /** The nickname was saved: the screen closes. */
    public abstract void close();

    public abstract Activity getActivity();

    public abstract boolean isAlive();
}
