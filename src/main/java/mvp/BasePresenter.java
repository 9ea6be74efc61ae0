package mvp;

import android.content.Intent;

/**
 * Base of the screens' presenters: a screen hands its launch intent to parseIntent, then calls
 * init, and forwards its onStart and onStop.
 */
public class BasePresenter {

    /**
     * Reads the presenter's arguments from the launch intent; false when they are unusable.
     */
    public boolean parseIntent(Intent intent) {
        return true;
    }

    public void init() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
