/*
 * Passes stack elements through unchanged, for input that already consists of StackTraceElement
 * objects.
 */
package com.alibaba.android.dingtalk.anrcanary.base.aggre;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Plain版本
 *
 */
public class PlainElementConverter implements StackElementConverter {
    private static transient IpChange $ipChange;

    PlainElementConverter() {
    }

    @Override
    public StackTraceElement toStackTraceElement(Object element) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-125310081")) {
            return (StackTraceElement) ipChange.ipc$dispatch("-125310081", new Object[]{this, element});
        }
        return (StackTraceElement) element;
    }
}
