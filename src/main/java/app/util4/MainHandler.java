/*
 * Supplies one shared Handler bound to the main thread's Looper, so any work posted to it runs on
 * the main thread.
 */
package app.util4;

import android.os.Handler;
import android.os.Looper;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MainHandler extends Handler {
    private static transient IpChange $ipChange;

    private static class MainHandlerHolder {
        /**
         * The holder class is initialised on the first getInstance call. JVM class initialisation
         * builds INSTANCE exactly once, even under concurrent callers.
         */
        static MainHandler INSTANCE = new MainHandler(Looper.getMainLooper());

        private MainHandlerHolder() {
        }
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain a MainHandler.
     */
    private MainHandler(Looper looper) {
        super(looper);
    }

    public static MainHandler getInstance() {
        IpChange $ipChange = MainHandler.$ipChange;
        if (AndroidInstantRuntime.support($ipChange, "1884419519")) {
            return (MainHandler) $ipChange.ipc$dispatch("1884419519", new Object[0]);
        }
        return MainHandlerHolder.INSTANCE;
    }
}
