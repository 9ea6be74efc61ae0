/*
 * Unwraps AnnotatedStackTraceElement entries so StackAggregator.hashElements can hash them like
 * plain frames.
 */
package com.alibaba.android.dingtalk.anrcanary.base.aggre;

import com.alibaba.android.dingtalk.anrcanary.base.stack.AnnotatedStackTraceElement;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

/**
 * Annotated版本
 *
 */
public class AnnotatedElementConverter implements StackElementConverter {
    private static transient IpChange $ipChange;

    AnnotatedElementConverter() {
    }

    @Override
    public StackTraceElement toStackTraceElement(Object element) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "14291847")) {
            return (StackTraceElement) ipChange.ipc$dispatch("14291847", new Object[]{this, element});
        }
        return element != null ? ((AnnotatedStackTraceElement) element).getStackTraceElement() : null;
    }
}
