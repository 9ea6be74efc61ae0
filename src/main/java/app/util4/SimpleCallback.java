/*
 * A Callback2 whose success, progress and exception handlers do nothing unless $ipChange takes
 * over the call, so it can be passed where no reaction is needed.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * @class: SimpleCallback
 * @description: 简单回调函数
 **/
public class SimpleCallback<T> implements Callback2<T> {
    private static transient IpChange $ipChange;

    /**
     * All three methods do nothing by default, so subclasses override only the events they need.
     */
    public void onProgress(T data, int progress) {
        // Overriding the interface's default method lets the hook reach progress calls as well.
        if (AndroidInstantRuntime.support($ipChange, "2143173087")) {
            $ipChange.ipc$dispatch("2143173087", new Object[]{this, data, Integer.valueOf(progress)});
        }
    }

    @Override
    public void onSuccess(T data) {
        if (AndroidInstantRuntime.support($ipChange, "373787214")) {
            $ipChange.ipc$dispatch("373787214", new Object[]{this, data});
        }
    }

    @Override
    public void onException(String message, String exception) {
        // Without a hook, failures are silently dropped; override this wherever errors must be
        // handled.
        if (AndroidInstantRuntime.support($ipChange, "665956666")) {
            $ipChange.ipc$dispatch("665956666", new Object[]{this, message, exception});
        }
    }
}
