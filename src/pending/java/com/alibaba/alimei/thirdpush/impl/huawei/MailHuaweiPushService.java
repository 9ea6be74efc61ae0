package com.alibaba.alimei.thirdpush.impl.huawei;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.c_2;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alibaba.alimei.sdk.threadpool.b_2;
import com.alibaba.mail.base.g.a_2;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MailHuaweiPushService extends HmsMessageService {

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        System.out.println("onNewToken: " + token + ", thread id: " + Thread.currentThread().getId());
        // Empty tokens are dropped. A non-empty token is handed to a.a on a NORMAL-priority pool
        // thread, not on the calling thread.
        if (!TextUtils.isEmpty(token)) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    com.alibaba.alimei.thirdpush.impl.a.a.a(MailHuaweiPushService.this, token);
                }
            };
            b_2.a(ThreadPriority.NORMAL).a(runnable);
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
            a_2.d("MailHuaweiPushService", "receive message is null");
            return;
        }
        // The data is read and passed to c_2.a on a pool thread. Empty data is logged and skipped.
        // Any Throwable from c_2.a is caught and logged, not rethrown.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                String msg = message.getData();
                if (TextUtils.isEmpty(msg)) {
                    a_2.d("MailHuaweiPushService", "receive message data is null");
                    return;
                }
                try {
                    c_2.a(msg);
                } catch (Throwable error) {
                    a_2.a("AlimeiPush handle message error--->", error);
                }
            }
        };
        b_2.a(ThreadPriority.NORMAL).a(runnable);
    }

}
