package com.alibaba.alimei.thirdpush.impl.huawei;

import android.text.TextUtils;

import com.alibaba.alimei.lanucher.agoo.AgooUtils;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.task.TaskRunnerFactory;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MailHuaweiPushService extends HmsMessageService {

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        System.out.println("onNewToken: " + token + ", thread id: " + Thread.currentThread().getId());
        // Empty tokens are dropped. A non-empty token is handed to AgooUtils.saveXPNToken on a NORMAL-priority pool
        // thread, not on the calling thread.
        if (!TextUtils.isEmpty(token)) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AgooUtils.saveXPNToken(MailHuaweiPushService.this, token);
                }
            };
            TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(runnable);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        System.out.println("onMessageReceived data: " + message.getData() + ", thread id: " + Thread.currentThread().getId());
        handleMessage(message);
    }

    /**
     * A null message is logged and dropped.
     */
    private void handleMessage(final RemoteMessage message) {
        if (null == message) {
            Logger2.d("MailHuaweiPushService", "receive message is null");
            return;
        }
        // The data is read and passed to AlimeiSdkProxy.handlePushMessage on a pool thread. Empty data is logged and skipped.
        // Any Throwable from it is caught and logged, not rethrown.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String msg = message.getData();
                if (TextUtils.isEmpty(msg)) {
                    Logger2.d("MailHuaweiPushService", "receive message data is null");
                    return;
                }
                try {
                    AlimeiSdkProxy.handlePushMessage(msg);
                } catch (Throwable error) {
                    Logger2.errorWithThrowable("AlimeiPush handle message error--->", error);
                }
            }
        };
        TaskRunnerFactory.createWithPriority(ThreadPriority.NORMAL).execute(runnable);
    }

}
