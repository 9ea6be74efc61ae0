/*
 * Reports whether the current thread is the main thread by comparing the current thread's id with
 * the id of the thread that runs the main Looper.
 */
package app.util4;

import android.os.Looper;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * @class: ThreadUtils
 * @description: 线程辅助类
 **/

public class ThreadUtils {
    private static transient IpChange $ipChange;

    public static boolean isMainThread() {
        if (AndroidInstantRuntime.support($ipChange, "665653588")) {
            return ((Boolean) $ipChange.ipc$dispatch("665653588", new Object[0])).booleanValue();
        }
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }
}
