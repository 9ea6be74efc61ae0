/*
 * Downloads an attachment over EAS by fetching the detail of its whole message, addressed by
 * mailbox sync key, mailbox server id, message server id and mail size. run resolves the
 * attachment URI, finds the message and its mailbox, posts a start event, then calls
 * fetchMailDetailV2. A feature switch decides whether that call gets a shared callback or one
 * built per call. Both callbacks unregister the task through the listener and post ERROR on cancel
 * or failure, or HTTP_STREAM otherwise. The event message and bus are created in run before either
 * callback can use them.
 */
package attachment.download;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alimei.eas.jni.AliEasSDK;
import com.alibaba.alimei.eas.jni.EasRpcMailDetailCallbackV2;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.sdk.attachment.AttachmentFileUtils2;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import app.mail.api.DatasourceManager;
import app.event.EventBus;
import app.event.EventMessage;
import mail.provider.FeatureSwitch;
import app.account.api.FrameworkFacade;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.util6.MailUtils;

public class EasAttachmentDownloaderV2 implements Runnable {


    protected final String accountKey;


    private EasRpcMailDetailCallbackV2 progressCallback = null;


    /**
     * Reset to false at the start of run, so a cancel issued before the task runs is discarded;
     * only a cancel during the fetch takes effect.
     */
    private boolean cancelled = false;
    private final AttachmentModel attachment;
    private String serverId;
    private EventBus queue;
    private Uri downloadUri;
    private EventMessage task;
    private long mailboxKey;


    private EasAttachmentDownloader.DownloadListener listener = null;


    public EasAttachmentDownloaderV2(String accountKey, AttachmentModel attachment) {
        this.attachment = attachment;
        this.accountKey = accountKey;
    }

    /**
     * Same lookup as the V1 downloader: by messageId and accountId, setting serverId only when a
     * row is found.
     */
    private Message queryMessage() {
        Select select = new Select(Message.class, "EmailProvider.db", "Message");

        select.where(new StringBuilder("_id=?")
                .toString(), new Object[]{attachment.messageId});

        select.and("accountKey=?", new Object[]{attachment.accountId});

        Message message = (Message) select.executeSingle();
        if (message != null) {
            serverId = message.mServerId;
        }

        return message;
    }

    /**
     * Issues the same service call as run's other branch but with a callback built per call; its
     * outcomes match createDetailCallback's.
     */
    private void fetchMailDetail(Message email, Mailbox mailbox, long mailSize, boolean needKeepCache) {

        String userId = DatasourceManager.getFolderDatasource().getAccountName(attachment.accountId);
        AliEasSDK.getMailService(accountKey, false).fetchMailDetailV2(
                mailbox.mSyncKey,
                mailbox.mServerId,
                email.mServerId, mailSize, new EasRpcMailDetailCallbackV2() {

                    @Override
                    public Object onResult(final Object param, final boolean success, final long errorCode,
                                           final long allSize,
                                           final long downloadedSize, final String attachId, final String errorMessage) {
                        // Every path of this callback returns null, so the caller receives no
                        // result object; failure posts ERROR after unregistering.
                        if (cancelled || !success) {
                            if (listener != null) {
                                listener.onFinished(accountKey, attachment);
                            }
                            task.status = EventMessage.ERROR;
                            queue.dispatch(task);
                            return null;
                        }

                        if (listener != null) {
                            listener.onFinished(accountKey, attachment);
                        }

                        task.status = EventMessage.HTTP_STREAM;
                        queue.dispatch(task);


                        return null;
                    }
                });
    }


    @Override
    public void run() {
        if (downloadUri == null) {
            // A null URI from getAttachmentUri sends run down the status 2 path below.
            downloadUri = AttachmentFileUtils2.getAttachmentUri(attachment);
        }


        cancelled = false;
        task = new EventMessage("basic_AttachmentDownload", accountKey, 0);
        task.data = attachment;
        if (queue == null) {
            queue = FrameworkFacade.getSyncPolicy();
        }

        if (null != downloadUri) {
            CMailLogger.logInfoTagged("EasAttachmentDownloaderV2", StringConcat.concat("startDownload mail attachmentId: ", attachment.attachmentId));
        }

        Message message = queryMessage();

        // Getting past this check means serverId is set, which queryMessage does only for a found
        // row, so message is non-null below.
        if (downloadUri == null || TextUtils.isEmpty(getServerId())) {
            if (listener != null) {
                listener.onFinished(accountKey, attachment);
            }
            task.status = 2;
            queue.dispatch(task);
            return;
        }


        // The mailbox supplies the sync key and server id that the detail fetch needs alongside
        // the message's server id.
        Mailbox mailbox = DatasourceManager.getFolderDatasource().queryMailboxById(message.mMailboxKey);

        mailboxKey = message.mMailboxKey;

        if (progressCallback == null) {
            progressCallback = createDetailCallback();
        }


        // Dispatched with the construction status 0 as the start signal before the fetch.
        queue.dispatch(task);

        // Size comes from MailUtils for the message's account key and id and is handed to the
        // fetch.
        long mailSize = MailUtils.getMailSize(message.mAccountKey, message.mId);

        // Switch off uses the shared callback from createDetailCallback; switch on goes through
        // fetchMailDetail with a fresh callback of the same behaviour.
        if (!FeatureSwitch.isEnabled()) {
            AliEasSDK.getMailService(accountKey, false).fetchMailDetailV2(
                    mailbox.mSyncKey,
                    mailbox.mServerId,
                    message.mServerId, mailSize, progressCallback);
        } else {
            fetchMailDetail(message, mailbox, mailSize, false);
        }

        // Runs after the fetch call returns regardless of the callback, so the manager's entry
        // keyed by message id is cleared here as well; repeated removals are harmless.
        if (listener != null) {
            listener.onFinished(accountKey, attachment);
        }

    }

    protected String getServerId() {
        return serverId;
    }

    protected EasRpcMailDetailCallbackV2 createDetailCallback() {
        return new EasRpcMailDetailCallbackV2() {

            @Override
            public Object onResult(final Object param, final boolean success, final long errorCode, final long allSize,
                                   final long downloadedSize, final String attachId, final String errorMessage) {
                // Unlike the V1 callback this never reports OK: success yields HTTP_STREAM,
                // dispatched here rather than returned.
                if (cancelled || !success) {
                    if (listener != null) {
                        listener.onFinished(accountKey, attachment);
                    }
                    task.status = EventMessage.ERROR;
                    queue.dispatch(task);
                    return null;
                }

                if (listener != null) {
                    listener.onFinished(accountKey, attachment);
                }

                task.status = EventMessage.HTTP_STREAM;
                queue.dispatch(task);

                return null;
            }
        };

    }

    public void setListener(EasAttachmentDownloader.DownloadListener listener) {
        this.listener = listener;
    }


}
