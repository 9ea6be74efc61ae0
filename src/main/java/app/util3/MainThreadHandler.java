/*
 * Lazily creates a single Handler bound to the main looper. The holder class is initialized on the
 * first getInstance call, and class initialization runs it only once even with concurrent callers.
 */
package app.util3;

import android.os.Handler;
import android.os.Looper;

class MainThreadHandler extends Handler {
    protected MainThreadHandler(Looper looper) {
        super(looper);
    }

    public static MainThreadHandler getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static MainThreadHandler instance = new MainThreadHandler(Looper.getMainLooper());
    }
}
