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

    /**
     * The host calls this once its views exist; the presenter's own start work is onActivityCreate.
     */
    public void start() {
        onActivityCreate();
    }

    public void onActivityCreate() {
    }

    /**
     * Reloads the presenter's data (pull to refresh).
     */
    public void refresh() {
    }

    /**
     * The host calls this when it goes away; the presenter's own teardown is onDestroy.
     */
    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }
}
