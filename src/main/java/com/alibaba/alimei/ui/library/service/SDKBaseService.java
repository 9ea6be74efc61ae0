/*
 * Base class for SDK services, giving subclasses one helper that passes a runnable and its
 * Callback2 straight to ApiAsyncUtils.executeAsync unless an IpChange dispatch takes the call.
 * SDKServiceFactory builds only subclasses of this type.
 */
package com.alibaba.alimei.ui.library.service;

import com.alibaba.alimei.framework.api.ApiResultRunnable;
import com.alibaba.alimei.ui.library.utils.ApiAsyncUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.Callback2;

public class SDKBaseService {
    private static transient IpChange $ipChange;

    protected <T> void executeInAnAsyncTask(ApiResultRunnable<T> runnable, Callback2<T> callBack) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-875564641")) {
            change.ipc$dispatch("-875564641", new Object[]{this, runnable, callBack});
        } else {
            ApiAsyncUtils.executeAsync(runnable, callBack);
        }
    }
}
