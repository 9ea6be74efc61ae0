/*
 * Lazily creates one background HandlerThread and a Handler bound to its Looper, shared through a
 * single process-wide instance. getInstance returns that instance, and getHandler builds the
 * thread and handler on first use and returns the same Handler on every later call. Each method
 * first asks AndroidInstantRuntime whether $ipChange handles its key; if it does, the result of
 * ipc$dispatch is returned instead.
 */
package app.anr2;

import android.os.Handler;
import android.os.HandlerThread;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class HandlerProvider implements HandlerSource {
    private static transient IpChange $ipChange;
    /**
     * The holder class is initialised only when instance is first read, so the JVM's
     * class-initialisation locking gives lazy, thread-safe creation without explicit locks.
     */
    private static class InstanceHolder {
        private static final HandlerProvider instance = new HandlerProvider();
    }

    /**
     * Both fields are volatile so the unlocked null check in getHandler sees values written by
     * another thread inside the lock.
     */
    private volatile HandlerThread handlerThread;
    private volatile Handler handler;

    @Override
    public Handler getHandler() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1075284518")) {
            return (Handler) ipChange.ipc$dispatch("-1075284518", new Object[]{this});
        }
        if (handlerThread == null || handler == null) {
            // double-check lock
            synchronized (this) {
                // Checked again under the lock so two threads that both passed the first check do
                // not start two threads.
                if (handlerThread == null || handler == null) {
                    handlerThread = new HandlerThread("LandaNor-HandleThread");
                    handlerThread.start();
                    // getLooper waits until the started thread has prepared its Looper, so the
                    // Handler is always bound to a live looper.
                    handler = new Handler(handlerThread.getLooper());
                }
            }
        }
        return handler;
    }

    public static HandlerProvider getInstance() {
        IpChange ipChange = $ipChange;
        return AndroidInstantRuntime.support(ipChange, "-1157226319") ? (HandlerProvider) ipChange.ipc$dispatch("-1157226319", new Object[0]) : InstanceHolder.instance;
    }

    private HandlerProvider() {
    }
}
