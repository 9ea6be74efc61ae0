package com.alibaba.cloudmail;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.alimei.SController;
import com.alibaba.alimei.service.AttachmentDownloadService;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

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

    /** Stars or unstars the messages of the conversation in the provider. */
    public void setMessageFavorite(String conversationId, boolean favorite) {
        updateConversation(conversationId, "flagFavorite", favorite ? 1 : 0);
    }

    /** Marks the messages of the conversation read or unread in the provider. */
    public void setMessageRead(String conversationId, boolean read) {
        updateConversation(conversationId, "flagRead", read ? 1 : 0);
    }

    private void updateConversation(final String conversationId, String column, int value) {
        if (conversationId == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(column, value);
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().update(EmailContent.Message.CONTENT_URI, values, "conversationId=?",
                        new String[] {conversationId});
            }
        });
    }

    /** Deletes the message with this server id from the provider. */
    public void deleteMessage(final String serverId) {
        if (serverId == null) {
            return;
        }
        Utility.runAsync(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().delete(EmailContent.Message.CONTENT_URI, "serverId=?",
                        new String[] {serverId});
            }
        });
    }

    /** Keeps the answer (1 accept, 2 maybe, 3 decline) to the invitation on the conversation's messages. */
    public static void sendMeetingResponse(String conversationId, int response) {
        AccountObserverHub hub = instance;
        if (hub != null) {
            hub.updateConversation(conversationId, "meetingResponse", response);
        }
    }
}
