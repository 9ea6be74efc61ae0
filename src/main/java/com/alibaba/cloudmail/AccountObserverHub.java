package com.alibaba.cloudmail;

import android.content.Context;

import com.alibaba.alimei.SController;
import com.alibaba.alimei.service.AttachmentDownloadService;
import com.android.emailcommon.mail.MessagingException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The oldest screens' controller: starts their mail operations and tells its observers how they go.
 */
public final class AccountObserverHub {
    private static AccountObserverHub instance;
    private final Context context;
    private final Set<SController.Callback> observers = new CopyOnWriteArraySet<SController.Callback>();

    private AccountObserverHub(Context context) {
        this.context = context;
    }

    public static synchronized AccountObserverHub getInstance(Context context) {
        if (instance == null) {
            instance = new AccountObserverHub(context.getApplicationContext());
        }
        return instance;
    }

    public void addObserver(SController.Callback observer) {
        observers.add(observer);
    }

    public void removeObserver(SController.Callback observer) {
        observers.remove(observer);
    }

    /** Downloads the attachment; the observers hear its progress or why it failed. */
    public void loadAttachment(long attachmentId, long messageId, long accountId) {
        AttachmentDownloadService.download(context, attachmentId, messageId, accountId, new SController.Callback() {
            @Override
            public void loadAttachmentCallback(MessagingException result, long messageId, long attachmentId,
                    long accountId, int progress) {
                for (SController.Callback observer : observers) {
                    observer.loadAttachmentCallback(result, messageId, attachmentId, accountId, progress);
                }
            }
        });
    }
}
