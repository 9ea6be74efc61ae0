package com.alibaba.cloudmail;

import android.os.Handler;

import com.alibaba.alimei.SController;
import com.android.emailcommon.mail.MessagingException;

/**
 * Hands the controller's callbacks to an observer on the handler's thread (a screen passes a
 * handler of its main thread, so the observer may touch views).
 */
public class ObserverAdapter<T extends SController.Callback> extends SController.Callback {
    private final Handler handler;
    private final T observer;

    public ObserverAdapter(Handler handler, T observer) {
        this.handler = handler;
        this.observer = observer;
    }

    @Override
    public void loadAttachmentCallback(final MessagingException result, final long messageId,
            final long attachmentId, final long accountId, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.loadAttachmentCallback(result, messageId, attachmentId, accountId, progress);
            }
        });
    }
}
