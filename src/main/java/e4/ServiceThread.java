package e4;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs posted work in order.
 */
public final class ServiceThread {

    private final Handler mHandler;

    ServiceThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
