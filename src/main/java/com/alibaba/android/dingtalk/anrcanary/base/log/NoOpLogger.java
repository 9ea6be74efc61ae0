/*
 * Logger that discards messages; ACLog falls back to it when no primary logger is set.
 */
package com.alibaba.android.dingtalk.anrcanary.base.log;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class NoOpLogger implements ACLog.Logger {
    private static transient IpChange $ipChange;

    @Override
    public void log(ACLog.Logger.LogLevel level, String text) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1491427383")) {
            ipChange.ipc$dispatch("-1491427383", new Object[]{this, level, text});
        }
    }

    @Override
    public void logWithThrowable(ACLog.Logger.LogLevel level, String text, Throwable throwable) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1871068108")) {
            ipChange.ipc$dispatch("1871068108", new Object[]{this, level, text, throwable});
        }
    }
}
