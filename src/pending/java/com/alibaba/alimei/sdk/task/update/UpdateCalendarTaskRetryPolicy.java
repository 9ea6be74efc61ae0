package com.alibaba.alimei.sdk.task.update;

import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;

/**
 * Stores an AbsUpdateCalendarTask2 in a public final field, set once, as an
 * AutoTryTaskPolicy.AutoTryHandler.
 */
public final class UpdateCalendarTaskRetryPolicy implements AutoTryTaskPolicy.AutoTryHandler {

    public final AbsUpdateCalendarTask2 task;

    public UpdateCalendarTaskRetryPolicy(final AbsUpdateCalendarTask2 task) {
        this.task = task;
    }
}
