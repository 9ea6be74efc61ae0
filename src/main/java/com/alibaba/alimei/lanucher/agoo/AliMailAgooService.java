/*
 * Receives push-service callbacks. An incoming message is passed with its context and intent to
 * AgooUtils.handleAgooPushMsg, while the error, registration and unregistration callbacks only
 * write the received string to the log. Each callback first reads the static $ipChange hook. When
 * the runtime supports that method's key, the arguments are forwarded there and the body below is
 * skipped.
 */
package com.alibaba.alimei.lanucher.agoo;

import android.content.Context;
import android.content.Intent;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.TaobaoBaseIntentService;

public class AliMailAgooService extends TaobaoBaseIntentService {
    /**
     * Static patch hook read at the start of every method; support(...) decides per method key
     * whether the body is replaced.
     */
    private static transient IpChange $ipChange;

    private static final String TAG = "AliMailAgooService";

    @Override
    protected void onError(Context context, String s) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-146315849")) {
            change.ipc$dispatch("-146315849", new Object[]{this, context, s});
            return;
        }
        ALog.i("AliMailAgooService", "onError", "errorId", s);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1491260905")) {
            change.ipc$dispatch("1491260905", new Object[]{this, context, intent});
            return;
        }
        // All parsing and handling of the push payload happens in AgooUtils; the service keeps no
        // message state of its own.
        AgooUtils.handleAgooPushMsg(context, intent);
    }

    @Override
    protected void onRegistered(Context context, String s) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1505768819")) {
            change.ipc$dispatch("-1505768819", new Object[]{this, context, s});
            return;
        }
        ALog.i("AliMailAgooService", "onError", "registrationId", s);
    }

    @Override
    protected void onUnregistered(Context context, String s) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-306065754")) {
            change.ipc$dispatch("-306065754", new Object[]{this, context, s});
            return;
        }
        ALog.i("AliMailAgooService", "onError", "registrationId", s);
    }
}
