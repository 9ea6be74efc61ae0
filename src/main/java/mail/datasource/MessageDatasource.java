/*
 * Stores and reads mail rows in the Message table of EmailProvider.db and their bodies in the Body
 * table of EmailProviderBody.db, using the ORM's Select, Update and Delete builders, and turns
 * rows into the snippet and detail models that lists and screens show. Server sync responses come
 * in through handleMailSyncResults and handleAddOrUpdateMails, which insert or update rows and
 * collect added, changed and deleted snippets in a MailGroupModel that DatasourceManager
 * broadcasts. User actions such as read, favorite, move, delete and tag edits change local rows at
 * once and queue MessageSync rows in SyncMsg, which later server calls read back and settle
 * through handleMessageSyncResult. Most MailDataService overrides near the end delegate to these
 * methods, and the static builders turn server Mail objects and parsed MIME messages into Message
 * and Body rows.
 */
package mail.datasource;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.internet.MimeMessage;
import com.alibaba.alimei.emailcommon.internet.MimeUtility;
import com.alibaba.alimei.emailcommon.mail.Address;
import com.alibaba.alimei.emailcommon.mail.Flag;
import com.alibaba.alimei.emailcommon.mail.MessageContainer;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.emailcommon.mail.MessagingException;
import com.alibaba.alimei.emailcommon.mail.Part;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.IDatasource;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.sdk.model.MailSyncConfig;
import com.alibaba.alimei.sdk.db.mail.entry.Attachment;
import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.db.mail.entry.MessageSync;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailCalendarModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.sdk.model.MailFilterModel;
import com.alibaba.alimei.sdk.model.NewMailNumModel;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.utils.EmailDataFormat;
import com.alibaba.alimei.sdk.utils.TextUtilities;

import app.account4.MailFacade;
import app.account4.SdkConfig;
import app.mail.api.AttachmentDatasource;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailDataService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mail store of company, IMAP and EAS accounts (EmailProvider.db / EmailProviderBody.db): the
 * {@link MailDataService} that DatasourceManager hands out, plus the static Message/model builders.
 */
public class MessageDatasource extends BaseDatasource implements MailDataService, IDatasource{

    /**
     * Matches each line break when a snippet is built. The two-character "\r\n" alternative is
     * tried first, so a Windows line end becomes one space, and a lone CR or LF also becomes one
     * space. For example "Hi\r\nBob\nhow" gives "Hi Bob how".
     */
    private Pattern CRLF = Pattern.compile("(\r\n|\r|\n|\n\r)");

    /**
     * Header values of X-Android-Body-Quoted-Part, compared case-insensitively in
     * buildMessageBodyFromPop3Message. Of the three, only the intro value moves a part out of the
     * normal HTML and text buffers.
     */
    public static final String BODY_QUOTED_PART_REPLY = "quoted-reply";         // quoted content is a reply
    public static final String BODY_QUOTED_PART_FORWARD = "quoted-forward";     // quoted content is a forward
    public static final String BODY_QUOTED_PART_INTRO = "quoted-intro";         // intro, i.e. On date-time sender wrote:


    /**
     * Where clause for one mail by server id inside an account. Its arguments go in this order:
     * server id first, then account id. It matches in every folder of the account.
     */
    private static final String SQL_CONDITION_MESSAGE_SERVERID = "syncServerId = ? AND accountKey = ? ";
    /**
     * Where clause that handleAddOrUpdateMails uses to match a synced mail by its message id
     * inside one folder. Its arguments are account id, folder id and message id, in that order.
     */
    private static final String SQL_CONDITION_MESSAGE_MESSAGEID = "accountKey = ? AND mailboxKey = ? AND messageId = ?";
    /**
     * Reads a full Message row by local id, limited to the account, so the id of another account's
     * mail yields null.
     */
    public Message queryMessageById(long accountId, long messageId){
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.columnAnd("_id", messageId);
        messageSelect.columnAnd("accountKey", accountId);
        return messageSelect.executeSingle();
    }
    /**
     * Finds the Message row with this server id in the account, or null when none matches. Most
     * MailDataService lookups by server id end up here.
     */
    public Message queryMessageByServerId(long accountId, String mailServerId){
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.columnAnd("accountKey", accountId);
        messageSelect.columnAnd("syncServerId", mailServerId);
        return messageSelect.executeSingle();
    }
    /**
     * Reads the body row from the separate body database by message key only. accountId takes no
     * part in the query, so the local message id alone picks the body.
     */
    public Body queryMessageBodyById(long accountId, long messageId){
        Select bodySelect = new Select(Body.class, "EmailProviderBody.db","Body");
        bodySelect.where("messageKey=?", messageId);
        return bodySelect.executeSingle();
    }

    /**
     * Writes a composed mail as a draft or, when isSendMailOperation is true, as an outbox mail,
     * and returns its local id. A mail.id of -1 inserts a new Message row with a locally made
     * server id and a new Body row; any other id updates the existing rows in place. Attachments
     * are then saved or cleared. With isNotifyChanged, the resulting snippet changes are broadcast
     * as one group with reason code -9.
     */
    public long saveOrUpdateDraft(long accountId, String accountName, boolean isNotifyChanged, AddressModel from,
                                  NewMailModel mail, boolean isSendMailOperation){
        String toAddress = EmailDataFormat.addressModelsToJson(mail.to);
        String ccAddress = EmailDataFormat.addressModelsToJson(mail.cc);
        String bccAddress = EmailDataFormat.addressModelsToJson(mail.bcc);
        String fromAddress = EmailDataFormat.addressModelToJson(from);
        long timeStamp = mail.timeStamp;
        // A missing or non-positive timestamp from the composer is replaced by the current time,
        // so every saved draft has a time to sort by.
        if(timeStamp <= 0){
            timeStamp = System.currentTimeMillis();
        }
        String htmlContent;
        // When the composer gave no HTML, the HTML body falls back to the HTML-escaped plain text.
        // When it gave neither, htmlContent stays null.
        if(TextUtils.isEmpty(mail.htmlContent)){
            htmlContent = mail.textContent != null ?
                    EmailDataFormat.escapeHtml(mail.textContent) : null;
        }else {
            htmlContent = mail.htmlContent;
        }
        //find the quoted source body if the mail replies to or forwards another one
        Body replySourceBody = mail.sourceId == -1 ? null :
                queryMessageBodyById(accountId, mail.sourceId);

        // Flag bits: 1 marks a reply, 2 a forward, and 0x20000 is set when quoted text is left
        // out; queryMailDraft reads that bit back. Examples: a reply with quotes gives 1, and a
        // forward without quotes gives 0x20002. A mail with no source gives 0x20000, and so does a
        // source id whose body cannot be found.
        int flags = 0;
        if(replySourceBody != null){
            if(mail.isForward){
                flags |= 2;         // forward
            }else {
                flags |= 1;         // reply
            }
            if(mail.includeQuotedText){
                flags &= ~0x20000;  // reply without quote
            }else {
                flags |= 0x20000;
            }
        }else {
            flags |= 0x20000;
        }
        // Read from the model before anything is saved. It later decides whether the attachments
        // are saved or the mail's leftover attachment rows are deleted.
        boolean hasAttachment = mail.hasAttachment();
        //check the mail is new mail, or draft saved already
        long mailId = mail.id;

        FolderDatasource mailboxDS = DatasourceManager.getFolderDatasource();

        // The account's mailbox of type 4, which this method uses as the outbox. A send operation
        // and its notifications read its id directly, so for those paths the mailbox must exist.
        Mailbox outboxFolder = mailboxDS.queryMailboxByType(accountId, 4);

        // The account's mailbox of type 3, which this method uses as the drafts folder. The insert
        // path of a plain save and every notification read its id, so it must exist for those
        // paths.
        Mailbox draftFolder = mailboxDS.queryMailboxByType(accountId, 3);

        // Collects the snippets to broadcast when isNotifyChanged is set. Reason code -9 is the
        // one this class also uses for local read, favorite, reminder and tag changes.
        MailGroupModel mailGroup = new MailGroupModel(accountId, accountName, -9);

        // The snippet comes from the plain text only. Line breaks become spaces and the text is
        // cut to the configured summary size; with a size of 100, a 250-character text keeps its
        // first 100 characters. A null text leaves the snippet null.
        String snippet = mail.textContent;
        if(snippet != null){
            int len = MailSyncConfig.DefaultConfig.getSummarySize();
            Matcher matchEnter = CRLF.matcher(snippet);
            if (matchEnter.find()) {
                snippet = matchEnter.replaceAll(" ");
            }
            if(snippet.length() > len){
                snippet = snippet.substring(0, len);
            }
        }

        // Existing draft: its Message row's columns are rewritten. On a send the row also moves to
        // the outbox; otherwise it stays in whatever folder it is in.
        if (mailId != -1) {
            Update singleMessageUpdate = new Update(Message.class, "EmailProvider.db","Message");
            //update message entry with new info
            singleMessageUpdate.addUpdateColumn("fromList", fromAddress);
            singleMessageUpdate.addUpdateColumn("toList", toAddress);
            singleMessageUpdate.addUpdateColumn("ccList", ccAddress);
            singleMessageUpdate.addUpdateColumn("bccList", bccAddress);
            singleMessageUpdate.addUpdateColumn("subject", mail.subject);
            singleMessageUpdate.addUpdateColumn("snippet", snippet);
            singleMessageUpdate.addUpdateColumn("timeStamp", timeStamp);
            singleMessageUpdate.addUpdateColumn("flagAttachment", hasAttachment);
            singleMessageUpdate.addUpdateColumn("flags", flags);
            singleMessageUpdate.addUpdateColumn("timingSend", mail.timingSend);
            singleMessageUpdate.addUpdateColumn("priority", mail.priority);
            if(isSendMailOperation){
                singleMessageUpdate.addUpdateColumn("mailboxKey", outboxFolder.mId);
            }

            singleMessageUpdate.where("_id=?", mail.id);
            singleMessageUpdate.execute();

            //update message body info with new info
            Update singleBodyUpdate = new Update(Body.class, "EmailProviderBody.db", "Body");

            // The quoted source body is copied into htmlReply and textReply only when a source
            // body was found. Otherwise the reply columns this body already had are left alone.
            if (replySourceBody != null) {
                //replace body with source body if reply source exit.
                singleBodyUpdate.addUpdateColumn("htmlReply", replySourceBody.mHtmlContent);
                singleBodyUpdate.addUpdateColumn("textReply", replySourceBody.mTextContent);
                singleBodyUpdate.addUpdateColumn("sourceMessageKey", mail.sourceId);
            }
            // The content columns and introText are rewritten on every save, so the stored body
            // always follows the latest composer state.
            singleBodyUpdate.addUpdateColumn("textContent", mail.textContent);
            singleBodyUpdate.addUpdateColumn("htmlContent", htmlContent);
            singleBodyUpdate.addUpdateColumn("introText", mail.introText);

            singleBodyUpdate.where("messageKey=?", mail.id);

            singleBodyUpdate.execute();

            // The snippet is read again after both updates, so the broadcast carries the saved
            // values, not the composer's.
            if(isNotifyChanged) {
                MailSnippetModel model = queryMailSnippetById(accountId, mail.id);
                if (model != null) {
                    // A send turns the draft into an outbox mail. One model is reported as added
                    // under the outbox, and a copy with the drafts folder id is reported deleted,
                    // so the drafts list drops it. The copy is needed because otherwise both
                    // entries would be one object with one folderId.
                    if (isSendMailOperation) {
                        model.folderId = outboxFolder.mId;
                        mailGroup.addAddedMail(model);

                        MailSnippetModel deletedDraft = copy(model);
                        deletedDraft.folderId = draftFolder.mId;
                        mailGroup.addDeletedMails(deletedDraft);
                    } else {
                        model.folderId = draftFolder.mId;
                        mailGroup.addChangedMails(model);
                    }
                }
            }
        } else {
            // New mail: the server id comes from EmailDataFormat.newCloudmailId and also serves as
            // the message id. handleSendMailOrDraftLocalDataStatus later replaces both with the
            // ids the server returns.
            Message eMessage = new Message();
            eMessage.mServerId = EmailDataFormat.newCloudmailId();
            eMessage.mMessageId = eMessage.mServerId;
            if(isSendMailOperation){
                eMessage.mMailboxKey = outboxFolder.mId;
            }else {
                eMessage.mMailboxKey = draftFolder.mId;
            }
            eMessage.mAccountKey = accountId;
            eMessage.mFrom = fromAddress;
            eMessage.mTo = toAddress;
            eMessage.mCc = ccAddress;
            eMessage.mBcc = bccAddress;
            eMessage.mSubject = mail.subject;
            eMessage.mSnippet = snippet;
            eMessage.mTimeStamp = timeStamp;
            eMessage.mFlagAttachment = hasAttachment;
            eMessage.mFlags = flags;
            eMessage.timingSend = mail.timingSend;
            eMessage.priority = mail.priority;
            // Composed mails are stored as loaded (1), read and not favorite.
            eMessage.mFlagLoaded = 1;
            eMessage.mFlagRead = true;
            eMessage.mFlagFavorite = false;

            // save returns the new local id. It becomes the body's message key and the value this
            // method returns, or -1 when the insert failed.
            mailId = eMessage.save();
            //set id
            eMessage.mId = mailId;

            Body body = new Body();
            body.mMessageKey = eMessage.mId;
            body.mTextContent = mail.textContent;
            body.mHtmlContent = htmlContent;

            if(replySourceBody != null) {
                //replace body with source body if reply source exit.
                body.mSourceKey = mail.sourceId;
                body.mHtmlReply = replySourceBody.mHtmlContent;
                body.mTextReply = replySourceBody.mTextContent;
            }
            body.mIntroText = mail.introText;

            // The body is saved into the body database by name; the id it gets is kept only on the
            // Body object.
            body.mId = AlimeiOrm.save("EmailProviderBody.db", "Body", body);

            // A new row is always reported as added: in the outbox for a send, in the drafts
            // folder otherwise.
            if(isNotifyChanged) {
                MailSnippetModel model = buildMailSnippetModel(eMessage);
                if (isSendMailOperation) {
                    model.folderId = outboxFolder.mId;
                    mailGroup.addAddedMail(model);
                } else {
                    model.folderId = draftFolder.mId;
                    mailGroup.addAddedMail(model);
                }
            }

        }

        // Skipped when the insert failed and mailId is still -1. With attachments, the attachment
        // datasource stores the model's attachments and new URIs. Without any, the mail's
        // attachment rows are deleted, so removing every attachment in the composer also clears
        // the stored ones.
        if (mailId != -1) {
            AttachmentDatasource attachmentDatasource = DatasourceManager.getAttachmentDatasource();
            if (hasAttachment) {
                attachmentDatasource.saveAttachments(accountId, mailId, false, mail.attachments,
                        mail.newAttachmentUris, null);
            }else{
                deleteAttachmentsOf(accountId, mailId);
            }
        }

        // One broadcast covers every change collected above. Nothing is sent when the group stays
        // empty, for example when the updated draft could not be read back.
        if(isNotifyChanged && !mailGroup.isEmpty()){
            DatasourceManager.getInstance().notifyMailChanged(mailGroup);
        }

        // The local id: the caller's id on an update, the new id on an insert, or -1 when that
        // insert failed.
        return mailId;
    }

    /**
     * Rebuilds the composer model of a stored mail. Addresses are parsed from the JSON lists, the
     * quoted-text choice is read back from bit 0x20000 (clear means quotes are included), and the
     * mail's attachments and its HTML and text bodies are added. Returns null when the account has
     * no row with that id.
     */
    public NewMailModel queryMailDraft(long accountId, long mailId){
        NewMailModel mailModel = null;
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.columnAnd("_id", mailId);
        messageSelect.columnAnd("accountKey", accountId);

        Message message = messageSelect.executeSingle();
        if(message != null){
            mailModel = new NewMailModel();
            mailModel.id = message.mId;
            mailModel.serverId = message.mServerId;
            mailModel.subject = message.mSubject;
            mailModel.timeStamp = message.mTimeStamp;
            mailModel.to = EmailDataFormat.parseAddressModels(message.mTo);
            mailModel.cc = EmailDataFormat.parseAddressModels(message.mCc);
            mailModel.bcc = EmailDataFormat.parseAddressModels(message.mBcc);
            mailModel.includeQuotedText = (message.mFlags & 0x20000) == 0;
            mailModel.attachments = DatasourceManager.getAttachmentDatasource()
                    .queryAttachmentModels(accountId, message.mId, -1);

            // Only the two content columns are fetched. A missing body row leaves both contents of
            // the model null.
            Select bodySelect = new Select(Body.class, "EmailProviderBody.db", "Body");
            bodySelect.addColumns("htmlContent", "textContent");
            bodySelect.where("messageKey=?", message.mId);
            Body body = bodySelect.executeSingle();
            if(body != null){
                mailModel.htmlContent = body.mHtmlContent;
                mailModel.textContent = body.mTextContent;
            }

        }

        return mailModel;
    }

    /**
     * Inserts or updates one server mail in the folder named by its folder server id, and returns
     * the group holding the added or changed snippet without broadcasting it. When no folder
     * matches, a Mailbox object with id -1 and type 1 is used. The message-id match then looks in
     * mailboxKey -1, an update leaves the row's folder as it is, and an insert stores mailboxKey
     * -1.
     */
    public MailGroupModel addOrUpdateMail(String accountName, long accountId, Mail mail) {
        MailGroupModel mailGroup = new MailGroupModel(accountId, accountName, -9);

        // Both builders are created once and handed down; handleAddOrUpdateMails resets them for
        // each mail.
        Select selectMessage = new Select(Message.class, getDatabaseName(), "Message");
        Update updateMessage = new Update(Message.class, getDatabaseName(), "Message");

        FolderDatasource mailboxDatasource = DatasourceManager.getFolderDatasource();
        Mailbox mailbox = mailboxByServerId(accountId,
                mail.folderId);

        if(mailbox == null){
            mailbox = new Mailbox();
            mailbox.mId = -1;
            mailbox.mAccountKey = accountId;
            mailbox.mType = 1;
        }


        // The single mail is wrapped in a list so it takes the same add-or-update path as a bulk
        // sync.
        List<Mail> mails = new ArrayList<Mail>(1);
        mails.add(mail);
        handleAddOrUpdateMails(mailGroup, selectMessage,
                updateMessage, accountId, mailbox, mails);

        return mailGroup;
    }

    /**
     * Applies one folder's sync response inside one database transaction, in this order: an
     * optional wipe of the folder, deletions, added mails, changed mails, read changes, favorite
     * changes, then the folder's sync key and paging state. Every row change is collected in one
     * group, with reason 2 when the client asked for push and 1 otherwise. The group is broadcast
     * after the commit only when isNotifyFolderChanged is set, and it is returned either way.
     */
    public MailGroupModel handleMailSyncResults(long accountId, String accountName, long folderId,
                                                boolean forceFullSync, boolean isUpdateSyncKey,
                                                SyncMailResult syncResult, boolean isSaveOldestItemId,
                                                boolean isNotifyFolderChanged, boolean isClientAskForPush) {

        MailGroupModel mailGroup = new MailGroupModel(accountId, accountName,
                isClientAskForPush ? 2 : 1);
        // Counted from getMails, not from the added list. The count decides hasMoreMessage below.
        int itemCount = syncResult.getMails() == null ? 0 : syncResult.getMails().size();

        // Every ORM write from here on shares this transaction. setTransactionSuccessful and then
        // endTransaction commit it at the end.
        beginTransaction();

        // A forced full sync first removes every row of the folder, so the added list rebuilds it.
        // The removed rows are not reported to the group.
        if (forceFullSync) {
            /**
             * delete all mails of the folder when a full sync is forced
             */
            Delete delTableBuilder = new Delete(Message.class, getDatabaseName(), "Message");
            delTableBuilder.where("mailboxKey=?", folderId);
            delTableBuilder.and("accountKey=?", accountId);
            delTableBuilder.execute();
        }

        // Deletions run before additions, so a mail that a response both deletes and adds ends up
        // stored.
        deleteMails(mailGroup, accountId, folderId, syncResult.getDeleteMails());

        Select selectMessage = new Select(Message.class, getDatabaseName(), "Message");
        Update updateMessage = new Update(Message.class, getDatabaseName(), "Message");

        FolderDatasource mailboxDatasource = DatasourceManager.getFolderDatasource();
        // When the folder row is gone, a Mailbox carrying only the id is used, so synced rows
        // still get this folder id.
        Mailbox mailbox = mailboxById(folderId);
        if(mailbox == null){
            mailbox = new Mailbox();
            mailbox.mId = folderId;
        }

        // The added and changed lists take the same path. Each mail is matched against stored
        // rows, then updated when found and inserted when not.
        List<Mail> mails = syncResult.getAddedMails();
        handleAddOrUpdateMails(mailGroup, selectMessage,
                updateMessage, accountId, mailbox, mails);

        mails = syncResult.getChangedMails();
        handleAddOrUpdateMails(mailGroup, selectMessage,
                updateMessage, accountId, mailbox, mails);

        changeReadMails(mailGroup, updateMessage, accountId, folderId, syncResult.getChangeReadMails());

        changeFavoriteMails(mailGroup, updateMessage, accountId, folderId, syncResult.getChangeFavoriteMails());

        Update updateFolder = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        // Only the requested values are written. When neither flag is set, the folder update is
        // not run at all (guarded below).
        if (isUpdateSyncKey) {
            updateFolder.addUpdateColumn("syncKey", nvl(syncResult.getSyncKey()));
        }
        if (isSaveOldestItemId) {
            updateFolder.addUpdateColumn("messageOldestServerId", nvl(syncResult.getOldestItemId()));
            // hasMoreMessage is taken from itemCount >= 20: a response with 20 or more mails sets
            // it, and one with 19 clears it.
            updateFolder.addUpdateColumn("hasMoreMessage", getBooleanIntValue(itemCount >= 20));
        }
        updateFolder.where("_id=?", folderId);

        if (isUpdateSyncKey || isSaveOldestItemId) {
            updateFolder.execute();
        }

        setTransactionSuccessful();
        endTransaction();

        // Broadcast after the commit, so listeners that read the database again see the new rows.
        if (isNotifyFolderChanged && mailGroup != null && !mailGroup.isEmpty()) {
            DatasourceManager.getInstance().notifyMailChanged(mailGroup);
        }

        return mailGroup;
    }

    /**
     * Applies several folders' sync responses in one transaction. All arrays are read by the same
     * index, so each must be at least as long as folders. Each folder gets its own group carrying
     * the folder id. Each group is broadcast inside the loop, before the single commit at the end.
     */
    public void handleMailSyncResults(long accountId, String accountName, long[] folders,
                                               boolean[] forceFullSync, boolean[] isUpdateSyncKey,
                                               SyncMailResult[] syncResult,
                                                boolean[] isSaveOldestItemId,
                                                boolean[] isNotifyFolderChanged,
                                                boolean isClientAskForPush){
        int folderNumber = folders.length;

        beginTransaction();

        for(int i = 0; i < folderNumber; i++){
            long folderId = folders[i];
            // the folder goes with the group: the loader then rereads the folders' oldest mail, so
            // that the older mail loaded here is listed
            MailGroupModel mailGroup = new MailGroupModel(accountId, accountName, folderId,
                    isClientAskForPush ? 2 : 1);

            SyncMailResult fSyncResult = syncResult[i];
            // Counted from getMails of this folder's response; it decides this folder's
            // hasMoreMessage.
            int itemCount = fSyncResult.getMails() == null ? 0 : fSyncResult.getMails().size();

            if (forceFullSync[i]) {
                /**
                 * delete all mails of the folder when a full sync is forced
                 */
                Delete delTableBuilder = new Delete(Message.class, getDatabaseName(), "Message");
                delTableBuilder.where("mailboxKey=?", folderId);
                delTableBuilder.and("accountKey=?", accountId);
                delTableBuilder.execute();
            }

            // folders[i] and folderId hold the same value here.
            deleteMails(mailGroup, accountId, folders[i], fSyncResult.getDeleteMails());

            Select selectMessage = new Select(Message.class, getDatabaseName(), "Message");
            Update updateMessage = new Update(Message.class, getDatabaseName(), "Message");

            FolderDatasource mailboxDatasource = DatasourceManager.getFolderDatasource();
            Mailbox mailbox = mailboxById(folderId);
            if(mailbox == null){
                mailbox = new Mailbox();
                mailbox.mId = folderId;

            }

            List<Mail> mails = fSyncResult.getAddedMails();
            handleAddOrUpdateMails(mailGroup, selectMessage,
                    updateMessage, accountId, mailbox, mails);

            mails = fSyncResult.getChangedMails();
            handleAddOrUpdateMails(mailGroup, selectMessage,
                    updateMessage, accountId, mailbox, mails);

            changeReadMails(mailGroup, updateMessage, accountId, folderId, fSyncResult.getChangeReadMails());

            changeFavoriteMails(mailGroup, updateMessage, accountId, folderId, fSyncResult.getChangeFavoriteMails());

            Update updateFolder = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
            if (isUpdateSyncKey[i]) {
                updateFolder.addUpdateColumn("syncKey", nvl(fSyncResult.getSyncKey()));
            }
            if (isSaveOldestItemId[i]) {
                updateFolder.addUpdateColumn("messageOldestServerId", nvl(fSyncResult.getOldestItemId()));
                updateFolder.addUpdateColumn("hasMoreMessage", getBooleanIntValue(itemCount >= 20));
            }
            updateFolder.where("_id=?", folderId);

            if (isUpdateSyncKey[i] || isSaveOldestItemId[i]) {
                updateFolder.execute();
            }

            // Sent per folder while the transaction is still open, before setTransactionSuccessful
            // runs.
            if (isNotifyFolderChanged[i] && mailGroup != null && !mailGroup.isEmpty()) {
                DatasourceManager.getInstance().notifyMailChanged(mailGroup);
            }
        }

        setTransactionSuccessful();
        endTransaction();
    }

    /**
     * Writes the server's read state for each listed mail, matched by server id and account; a
     * null read value means read. When a row changed and a group is given, the row is read again
     * and reported as changed. folderId takes no part in the match, so the mail is updated in
     * whichever folder of the account it sits.
     */
    private void changeReadMails(MailGroupModel mailGroup,
                                     Update updateMessage, long accountId, long folderId, List<Mail> mails) {
        if (mails != null && mails.size() > 0) {
            Select selectMessage = new Select(Message.class, getDatabaseName(), "Message");
            for (Mail mail : mails) {
                // The shared Update builder is reset for each mail, so columns from the previous
                // mail or from earlier steps do not carry over.
                updateMessage.resetUpdate();
                if (mail.read == null) {
                    updateMessage.addUpdateColumn("flagRead", true);
                } else {
                    updateMessage.addUpdateColumn("flagRead", mail.read.booleanValue());
                }
                updateMessage.where(SQL_CONDITION_MESSAGE_SERVERID, mail.getItemId(), accountId);
                int updatedEmailCount = updateMessage.execute();
                if (updatedEmailCount > 0 && mailGroup != null) {
                    // Keeps the builder's column list but drops the previous where clause before
                    // matching the next mail.
                    selectMessage.resetSelectAndKeepColumns();
                    selectMessage.where(SQL_CONDITION_MESSAGE_SERVERID, mail.getItemId(), accountId);
                    Message e = selectMessage.executeSingle();
                    mailGroup.addChangedMails(buildMailSnippetModel(e));
                }
            }
        }
    }

    /**
     * Writes the favorite flag and the full flag set derived from the server mail, matched by
     * server id and account as in changeReadMails. Each row that changed is read again and
     * reported as changed.
     */
    private void changeFavoriteMails(MailGroupModel mailGroup,
                                         Update updateMessage, long accountId, long folderId, List<Mail> mails) {
        if (mails != null && mails.size() > 0) {
            Select selectMessage = new Select(Message.class, getDatabaseName(), "Message");
            for (Mail mail : mails) {
                updateMessage.resetUpdate();
                updateMessage.addUpdateColumn("flagFavorite", EmailDataFormat.hasFlagTag(mail));
                updateMessage.addUpdateColumn("flags", EmailDataFormat.getMailFlags(mail));
                updateMessage.where(SQL_CONDITION_MESSAGE_SERVERID, mail.getItemId(), accountId);
                int updatedEmailCount = updateMessage.execute();
                if (updatedEmailCount > 0 && mailGroup != null) {
                    selectMessage.resetSelectAndKeepColumns();
                    selectMessage.where(SQL_CONDITION_MESSAGE_SERVERID, mail.getItemId(), accountId);
                    Message e = selectMessage.executeSingle();
                    mailGroup.addChangedMails(buildMailSnippetModel(e));
                }
            }
        }
    }

    /**
     * Deletes each listed mail that is stored in this folder of the account, matching server id,
     * folder and account; mails not stored there are skipped. With a group, the whole row is read
     * so its snippet can be reported as deleted; without one only _id is read.
     */
    private void deleteMails(MailGroupModel mailGroup,
                                 long accountId, long folderId, List<Mail> mails) {
        if (mails != null && mails.size() > 0) {
            Select selectMessage = new Select(Message.class, getDatabaseName(), "Message");
            Delete delMessage = new Delete(Message.class, getDatabaseName(), "Message");

            for (Mail mail : mails) {

                delMessage.resetDelete();
                selectMessage.resetSelect();
                selectMessage.where("syncServerId=?", mail.getItemId());
                selectMessage.and("mailboxKey=?", folderId);
                selectMessage.and("accountKey=?", accountId);

                // isExist runs before executeSingle, so a mail that is not stored is skipped
                // instead of reaching message.mId below.
                if (!selectMessage.isExist()) {
                    continue;
                }

                Message message;

                if (mailGroup != null) {
                    message = selectMessage.executeSingle();
                    mailGroup.addDeletedMails(buildMailSnippetModel(message));
                }else {
                    selectMessage.addColumn("_id");
                    message = selectMessage.executeSingle();
                }

                // The delete goes by the local id found above, so only that one row is removed
                // even when the server id also appears in another folder.
                delMessage.where("_id=?", message.mId);
                delMessage.execute();
            }
        }
    }

    /**
     * Matches each server mail against stored rows, then updates or inserts it. Outside a type 3
     * folder, a mail with a message id is matched by account, folder and message id. In a type 3
     * folder, or without a message id, it is matched by server id and account in any folder. After
     * the write the same select runs again, and the stored row goes into the group as added for an
     * insert or as changed for an update.
     */
    private void handleAddOrUpdateMails(MailGroupModel mailGroup, Select messageSelect,
                                        Update messageUpdate, long accountId, Mailbox mailbox, List<Mail> mails) {
        if (mails != null && mails.size() > 0) {
            for (Mail mail : mails) {
                messageSelect.resetSelectAndKeepColumns();

                if(3 != mailbox.mType && !TextUtils.isEmpty(mail.getMessageId())) {
                    messageSelect.where(SQL_CONDITION_MESSAGE_MESSAGEID,
                            accountId, mailbox.mId, mail.getMessageId());
                }else {
                    messageSelect.where(SQL_CONDITION_MESSAGE_SERVERID,
                            mail.getItemId(), accountId);
                }

                Message e = (Message) messageSelect.executeSingle();
                final boolean addToGroup;
                // A row with id -1 counts as not found, as does null.
                if (e != null && e.mId != -1) {
                    // If localy entry exists, update it
                    updateSingleMailByMessageKey(e.mId, messageUpdate, accountId, mailbox.mId, mail);
                    addToGroup = false;
                } else {
                    insertSingleMail(accountId, mailbox.mId, mail);
                    addToGroup = true;
                }
                if (mailGroup != null) {
                    // Running the kept select again reads the row just written. For an insert this
                    // works because the new row carries the same server id, folder and message id
                    // the where clause tests.
                    e = (Message) messageSelect.executeSingle();
                    if(addToGroup) {
                        mailGroup.addAddedMail(buildMailSnippetModel(e));
                    }else {
                        mailGroup.addChangedMails(buildMailSnippetModel(e));
                    }
                }
            }
        }
    }

    /**
     * Inserts one server mail: the Message row first, then its body and attachments keyed by the
     * new id. flagLoaded is 1 when the server sent HTML and 0 otherwise, so queryAllUnloadedMails
     * later finds the mails without a body. When save returns -1, only an error is logged and
     * nothing else is written.
     */
    private void insertSingleMail(long accountId, long folderId, Mail fMail) {
        Body body = buildMessageBody(accountId, folderId, fMail);
        Message message = buildMessage(accountId, folderId, fMail);

        if(body != null) {
            message.mFlagLoaded = 1;
        }else {
            message.mFlagLoaded = 0;
        }

        long messageKey = message.save();
        if (messageKey == -1) {
            SDKLogger.e("Save mail [serverId: "
                    + fMail.getItemId() + " ] fail!!!");
        } else {
            if (body != null) {
                body.mMessageKey = messageKey;
                body.save();
            }
            // Attachment rows are written when either list is non-empty. The resource list goes
            // with last argument 1 and the regular attachment list with 0, each call getting its
            // own list even when that list is empty or null.
            if(message.mFlagAttachment || message.hasResourceAttach) {
                AttachmentDatasource attachmentDS = DatasourceManager.getAttachmentDatasource();
                attachmentDS.updateAttachments(accountId, messageKey, fMail.getResourceList(), 1);
                attachmentDS.updateAttachments(accountId, messageKey, fMail.getAttachList(), 0);
            }
        }
    }

    /**
     * Rewrites a stored row from a server mail and returns whether the mail has regular
     * attachments. A folderId of -1 leaves the row's folder as it is. The replied and forwarded
     * values go into the datastatus and sync_status columns. meetingInfo, calendarId and
     * conversationId are written only when non-empty, so a response without a calendar or session
     * keeps the stored ones. flagLoaded takes whatever value the caller passes.
     */
    private boolean executeUpdateMessageByMessageKey(long messageKey, Update messageUpdate,
                                                     long accountId, long folderId, Mail fMail, int flagLoaded) {
        messageUpdate.resetUpdate();
        boolean hasAttachments = hasAttachment(fMail);
        boolean hasAttachmentsNew = hasResourceAttach(fMail);
        if(folderId != -1) {
            messageUpdate.addUpdateColumn("mailboxKey", folderId);
        }
        messageUpdate.addUpdateColumn("syncServerId", fMail.getItemId());
        messageUpdate.addUpdateColumn("snippet", fMail.summary);
        messageUpdate.addUpdateColumn("subject", fMail.subject);
        messageUpdate.addUpdateColumn("timeStamp", fMail.date);
        messageUpdate.addUpdateColumn("messageId", fMail.messageId);
        messageUpdate.addUpdateColumn("datastatus", fMail.replied);
        messageUpdate.addUpdateColumn("sync_status", fMail.forwarded);
        messageUpdate.addUpdateColumn("fromList", EmailDataFormat.addressToJson(fMail.from));
        messageUpdate.addUpdateColumn("toList", EmailDataFormat.aliAddressesToJson(fMail.to));
        messageUpdate.addUpdateColumn("ccList", EmailDataFormat.aliAddressesToJson(fMail.cc));
        messageUpdate.addUpdateColumn("bccList", EmailDataFormat.aliAddressesToJson(fMail.bcc));
        messageUpdate.addUpdateColumn("replyToList", EmailDataFormat.aliAddressesToJson(fMail.replyTo));
        messageUpdate.addUpdateColumn("flagAttachment", hasAttachments);
        messageUpdate.addUpdateColumn("flagAttach", hasAttachmentsNew);

        // A null read value is stored as read, as buildMessage does for inserts.
        if (fMail.read == null) {
            messageUpdate.addUpdateColumn("flagRead", true);
        } else {
            messageUpdate.addUpdateColumn("flagRead", fMail.read.booleanValue());
        }

        messageUpdate.addUpdateColumn("flagFavorite", EmailDataFormat.hasFlagTag(fMail));
        messageUpdate.addUpdateColumn("flags", EmailDataFormat.getMailFlags(fMail));

        String meetingInfo = "";
        String calendarId = "";
        if (fMail.calendar != null) {
            meetingInfo = EmailDataFormat.calendarToJson(fMail.calendar);
            calendarId = fMail.calendar.getItemId();
        }

        if(!TextUtils.isEmpty(meetingInfo)) {
            messageUpdate.addUpdateColumn("meetingInfo", meetingInfo);
        }
        if(!TextUtils.isEmpty(calendarId)) {
            messageUpdate.addUpdateColumn("calendarId", calendarId);
        }
        if(!TextUtils.isEmpty(fMail.sessionId)) {
            messageUpdate.addUpdateColumn("conversationId", fMail.sessionId);
        }

        messageUpdate.addUpdateColumn("flagLoaded", flagLoaded);

        messageUpdate.where("_id=?", messageKey);

        messageUpdate.execute();

        return hasAttachments;
    }

    /**
     * Updates a stored row from a server mail. When the mail carries HTML, the old body row is
     * deleted, a new one is saved, and flagLoaded becomes 1. Without HTML the body row stays but
     * flagLoaded is written as 0, so the mail counts as unloaded again. Attachment rows are
     * replaced only when the regular attachment list is non-empty; a mail with resources alone
     * does not rewrite them.
     */
    private void updateSingleMailByMessageKey(long messageKey, Update messageUpdate,
        long accountId, long folderId, Mail fMail) {
        Body body = buildMessageBody(accountId, folderId, fMail);

        int loadFlag = 0;

        if(body != null) {
            // Delete and then save, rather than update, so a missing body row is created the same
            // way a present one is replaced.
            Delete delete = new Delete(Body.class);
            delete.where("messageKey = ? ", messageKey);
            delete.execute();

            body.mMessageKey = messageKey;
            body.save();
            loadFlag = 1;
        }

        boolean hasAttachment = executeUpdateMessageByMessageKey(
                messageKey, messageUpdate, accountId, folderId, fMail, loadFlag);

        if(hasAttachment) {
            AttachmentDatasource attachmentDatasource = DatasourceManager.getAttachmentDatasource();
            deleteAttachmentsOf(accountId, messageKey);
            attachmentDatasource.updateAttachments(accountId, messageKey, fMail.getResourceList(), 1);
            attachmentDatasource.updateAttachments(accountId, messageKey, fMail.getAttachList(), 0);
        }
    }

    /**
     * Names the database that the base class and this class's Message, Mailbox, Attachment and
     * SyncMsg builders use. Body queries name EmailProviderBody.db themselves.
     */
    @Override
    protected String getDatabaseName() {
        return "EmailProvider.db";
    }

    /**
     * Builds an unsaved Body from the server mail's HTML only, with the text set to the empty
     * string. Returns null when the HTML is null or empty; callers read that as no body loaded.
     */
    public static Body buildMessageBody(long accountKey, long folderId, Mail fMail) {
        Body body = null;

        String html = fMail.bodyHTML;
        String text = "";

        if (html != null && html.length() > 0) {
            body = new Body();
            body.mHtmlContent = html;
            body.mTextContent = text;
        }

        return body;
    }

    /**
     * Builds the row for a server search result, the same Message that buildMessage makes.
     * saveSearchMail saves it without any body row.
     */
    public static Message buildSearchMessage(long accountKey, long folderId, Mail fMail) {
        Message message = buildMessage(accountKey, folderId, fMail);
        buildMessageBody(accountKey, folderId, fMail);
        return message;
    }

    /**
     * Maps a server Mail onto a new, unsaved Message. It copies the ids, subject, time, part ids
     * and encodings, the address lists as JSON, and the attachment flags from the two lists. Read,
     * replied and forwarded default to read, not replied and not forwarded when null. Favorite and
     * flags come from the tag data, the meeting is stored as JSON, the session id becomes the
     * conversation id, and the tags are joined into one string.
     */
    public static Message buildMessage(long accountKey, long folderId, Mail fMail) {
        Message message = new Message();

        message.mAccountKey = accountKey;
        message.mMailboxKey = folderId;

        message.mServerId = fMail.getItemId();
        message.mSnippet = fMail.summary;

        message.mSubject = fMail.subject;
        message.mTimeStamp = fMail.date;
        message.mMessageId = fMail.messageId;
        message.mUid = fMail.getUid();
        message.mHtmlPartId = fMail.htmlPartId; message.mHtmlEncoding = fMail.htmlEncoding; message.mHtmlConentType = fMail.htmlContentType;
        message.mTextPartId = fMail.textPartId; message.mTextEncoding = fMail.textEncoding; message.mTextContentType = fMail.textContentType;
        message.mCalendarPartId = fMail.calendarPartId; message.mCalendarEncoding = fMail.calendarEncoding; message.mCalendarContentType = fMail.calendarContentType;

        message.mFrom = EmailDataFormat.addressToJson(fMail.from);
        message.mTo = EmailDataFormat.aliAddressesToJson(fMail.to);
        message.mCc = EmailDataFormat.aliAddressesToJson(fMail.cc);
        message.mBcc = EmailDataFormat.aliAddressesToJson(fMail.bcc);
        message.mReplyTo = EmailDataFormat.aliAddressesToJson(fMail.replyTo);
        message.mFlagAttachment = hasAttachment(fMail);
        message.hasResourceAttach = hasResourceAttach(fMail);

        if (fMail.read == null) {
            message.mFlagRead = true;
        } else {
            message.mFlagRead = fMail.read;
        }

        if (fMail.replied == null) {
            message.hasReplied = false;
        } else {
            message.hasReplied = fMail.replied;
        }

        if (fMail.forwarded == null) {
            message.hasForwarded = false;
        } else {
            message.hasForwarded = fMail.forwarded;
        }

        message.mFlagFavorite = EmailDataFormat.hasFlagTag(fMail);
        message.mFlags = EmailDataFormat.getMailFlags(fMail);

        if (fMail.calendar != null) {
            message.mMeetingInfo = EmailDataFormat.calendarToJson(fMail.calendar);
            message.mCalendarId = fMail.calendar.getItemId();
        }

        message.mServerConversationId = fMail.sessionId;

        // messageHasTag is true only for a non-empty tag list. With none, the tag string is empty,
        // so a LIKE search on messageTag never finds the mail.
        List<String> tags = fMail.getTags();
        message.messageHasTag= tags == null || tags.size() <= 0 ? false : true;
        if(message.messageHasTag){
            message.messageTags = EmailDataFormat.joinTokens(tags);
        }else {
            message.messageTags = "";
        }
        return message;
    }

    /**
     * Copies a parsed MIME message's headers and flags into localMessage in place and returns
     * null; callers keep using the object they passed in. The message must be a MimeMessage, since
     * its message id is read through that cast. The display name comes from the first sender. A
     * row not yet fully loaded (flagLoaded other than 1) gets 2 when that name is non-empty and 0
     * otherwise.
     */
    public static Message buildMessageFromPop3Message(Message localMessage, com.alibaba.alimei.emailcommon.mail.Message message,
                                                long accountId, long mailboxId) throws MessagingException {

        Address[] from = message.getFrom();
        Address[] to = message.getRecipients(com.alibaba.alimei.emailcommon.mail.Message.RecipientType.TO);
        Address[] cc = message.getRecipients(com.alibaba.alimei.emailcommon.mail.Message.RecipientType.CC);
        Address[] bcc = message.getRecipients(com.alibaba.alimei.emailcommon.mail.Message.RecipientType.BCC);
        Address[] replyTo = message.getReplyTo();
        String subject = message.getSubject();
        Date date = message.getSentDate();
        Date internalDate = message.getInternalDate();

        if (from != null && from.length > 0) {
            localMessage.mDisplayName = from[0].toFriendly();
        }
        if (date != null) {
            localMessage.mTimeStamp = date.getTime();
        }
        if (subject != null) {
            localMessage.mSubject = subject;
        }

        // SEEN becomes the read flag and FLAGGED the favorite flag; the message's uid becomes the
        // server id.
        localMessage.mFlagRead = message.isSet(Flag.SEEN);

        if (localMessage.mFlagLoaded != 1) {
            if(localMessage.mDisplayName != null
                    && !"".equals(localMessage.mDisplayName)) {
                localMessage.mFlagLoaded = 2;
            } else {
                localMessage.mFlagLoaded = 0;
            }
        }
        localMessage.mFlagFavorite = message.isSet(Flag.FLAGGED);
        localMessage.mServerId = message.getUid();
        // The internal date, when present, is kept separately as mServerTimeStamp, the column
        // getMailSyncVersion orders by.
        if (internalDate != null) {
            localMessage.mServerTimeStamp = internalDate.getTime();
        }
        String messageId = ((MimeMessage) message).getMessageId();
        if (messageId != null) {
            localMessage.mMessageId = messageId;
        }

        localMessage.mMailboxKey = mailboxId;
        localMessage.mAccountKey = accountId;

        if (from != null && from.length > 0) {
            localMessage.mFrom = EmailDataFormat.mailAddressToJson(from[0]);
        }
        // The recipient lists are always reassigned from the arrays, while the sender is written
        // only when at least one exists.
        localMessage.mTo = EmailDataFormat.mailAddressArrayToJson(to);
        localMessage.mCc = EmailDataFormat.mailAddressArrayToJson(cc);
        localMessage.mBcc = EmailDataFormat.mailAddressArrayToJson(bcc);
        localMessage.mReplyTo = EmailDataFormat.mailAddressArrayToJson(replyTo);

        return null;
    }

    /**
     * Joins text parts with one newline between them and returns the buffer to keep, creating it
     * on first use. Examples: (null, "a") gives "a"; ("a", "b") gives "a\nb"; an empty buffer plus
     * "b" gives "b" with no leading newline. A null text returns sb unchanged, which may be null.
     */
    private static StringBuffer appendTextPart(StringBuffer sb, String text) {
        if (text != null) {
            if (sb == null) {
                sb = new StringBuffer(text);
            } else {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(text);
            }
        }
        return sb;
    }

    /**
     * Fills body from the viewable MIME parts. Parts tagged as the quoted intro collect into
     * introText, other text/html parts into the HTML, and every remaining part into the plain
     * text, each joined by appendTextPart. The plain text always sets the message snippet, while
     * the HTML sets it only when none is present. Always returns true.
     */
    public static boolean buildMessageBodyFromPop3Message(Body body, Message localMessage, ArrayList<Part> viewables)
            throws MessagingException {
        body.mMessageKey = localMessage.mId;

        StringBuffer html = null;   // accumulate multiple parts of text
        StringBuffer text = null;   // accumulate multiple parts of text
        boolean hasHtmlReply = false;
        StringBuffer htmlReply = null;
        boolean hasTextReply = false;
        StringBuffer textReply = null;
        StringBuffer introText = null;

        for (Part viewable : viewables) {
            String t = MimeUtility.getTextFromPart(viewable);
            // Only the first value of the quoted-part header counts.
            String[] replyTags = viewable.getHeader("X-Android-Body-Quoted-Part");
            String replyTag = null;
            if (replyTags != null && replyTags.length > 0) {
                replyTag = replyTags[0];
            }

            // Deal with text / html parts
            boolean isHtml = ("text/html".equalsIgnoreCase(viewable.getMimeType()));
            if (replyTag != null) {
                boolean isReply = BODY_QUOTED_PART_REPLY.equalsIgnoreCase(replyTag);
                boolean isForward = BODY_QUOTED_PART_FORWARD.equalsIgnoreCase(replyTag);
                boolean isIntro = BODY_QUOTED_PART_INTRO.equalsIgnoreCase(replyTag);
                // An intro part is consumed here and never reaches the HTML or text buffers.
                if(isIntro) {
                    introText = appendTextPart(introText, t);
                    continue;
                }
            }

            if (isHtml) {
                html = appendTextPart(html, t);
            } else {
                text = appendTextPart(text, t);
            }
        }

        // write the combined parts into the body
        if (!TextUtils.isEmpty(text)) {
            String value = text.toString();
            body.mTextContent = value;
            localMessage.mSnippet = TextUtilities.makeSnippetFromPlainText(value);
        }
        if (!TextUtils.isEmpty(html)) {
            String value = html.toString();
            body.mHtmlContent = value;
            // Snippets from plain text take precedence. The HTML one is used only while mSnippet
            // is still null, and that includes a snippet set before this call.
            if(localMessage.mSnippet == null) {
                localMessage.mSnippet = TextUtilities.makeSnippetFromHtmlText(value);
            }
        }
        if (hasHtmlReply && htmlReply.length() != 0) {
            body.mHtmlReply = htmlReply.toString();
        }
        if (hasTextReply && textReply.length() != 0) {
            body.mTextReply = textReply.toString();
        }
        if (introText != null && introText.length() != 0) {
            body.mIntroText = introText.toString();
        }

        return true;
    }

    /**
     * Fills body and the message snippet from the text parts of a parsed .eml (the content parts
     * MimePartCollector hands out): text/html parts join into the HTML content, the others into
     * the plain text, each decoded in the charset its content type names (UTF-8 when none).
     */
    public static boolean fillBody(Body body, Message localMessage, ArrayList<MessageContainer> contentParts)
            throws MessagingException {
        StringBuffer html = null;
        StringBuffer text = null;
        // A null list leaves body and message untouched and still returns true.
        if (contentParts != null) {
            for (MessageContainer part : contentParts) {
                String content = readText(part);
                if ("text/html".equalsIgnoreCase(part.getMimeType())) {
                    html = appendTextPart(html, content);
                } else {
                    text = appendTextPart(text, content);
                }
            }
        }
        if (!TextUtils.isEmpty(text)) {
            body.mTextContent = text.toString();
            localMessage.mSnippet = TextUtilities.makeSnippetFromPlainText(body.mTextContent);
        }
        if (!TextUtils.isEmpty(html)) {
            body.mHtmlContent = html.toString();
            // As in buildMessageBodyFromPop3Message, the plain-text snippet wins over the HTML
            // one.
            if (localMessage.mSnippet == null) {
                localMessage.mSnippet = TextUtilities.makeSnippetFromHtmlText(body.mHtmlContent);
            }
        }
        return true;
    }

    /**
     * Reads one part's body stream fully and decodes it with the charset named in its content
     * type. Example: for text/plain; charset="ISO-8859-1"; format=flowed, the text after charset=
     * is cut at the first semicolon, trimmed and unquoted, giving ISO-8859-1. Without a charset
     * parameter, or when Charset.forName rejects the name, UTF-8 is used; an illegal or
     * unsupported name is an IllegalArgumentException subclass.
     */
    private static String readText(MessageContainer part) throws MessagingException {
        Charset charset = StandardCharsets.UTF_8;
        String contentType = part.getContentType();
        // The search runs on a lower-cased copy, so Charset= and CHARSET= match too; the index
        // found is then applied to the original string.
        int at = contentType == null ? -1 : contentType.toLowerCase(Locale.US).indexOf("charset=");
        if (at >= 0) {
            String name = contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
            try {
                charset = Charset.forName(name);
            } catch (IllegalArgumentException e) {
                // An unknown charset name is read as UTF-8.
            }
        }
        InputStream in = part.getBody().getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in chunks of up to 4096 bytes until read returns -1 at its end.
            // Decoding happens once at the end, so a multi-byte character split across two chunks
            // still decodes correctly.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            // IO failures surface as a MessagingException with the IOError code, keeping the
            // cause.
            throw new MessagingException(SDKError.IOError, e.getMessage(), e);
        } finally {
            try {
                // The stream is closed on every path; an error while closing is ignored.
                in.close();
            } catch (IOException ignored) {
                // Nothing more to read.
            }
        }
    }

    /**
     * True for a non-null, non-empty regular attachment list. Resources are counted separately by
     * hasResourceAttach.
     */
    public static boolean hasAttachment(Mail mail){
        List<Attach> attaches = mail.getAttachList();
        return attaches != null && !attaches.isEmpty();
    }

    /**
     * True for a non-null, non-empty resource list. It is stored as hasResourceAttach on inserts
     * and as flagAttach on updates.
     */
    public static boolean hasResourceAttach(Mail mail){
        List<Attach> resouceAtts = mail.getResourceList();
        return resouceAtts != null && !resouceAtts.isEmpty();
    }

    /**
     * Stores a mail detail from the server by server id: the matching row is updated, or a new one
     * inserted. With folderId -1, an update keeps the row's folder, while an insert stores
     * mailboxKey -1.
     */
    public void handleLoadMailDetail(long accountId, Mail mail) {
        Select selectMessage = new Select(Message.class, getDatabaseName(),"Message");
        selectMessage.addColumns("_id", "syncServerId");
        Update updateMessage = new Update(Message.class, getDatabaseName(),"Message");

        selectMessage.where(SQL_CONDITION_MESSAGE_SERVERID, mail.getItemId(), accountId);

        long folderId = -1;

        Message message = selectMessage.executeSingle();

        if (message != null && message.mId != -1) {
            updateSingleMailByMessageKey(message.mId, updateMessage, accountId, folderId, mail);
        } else {
            insertSingleMail(accountId, folderId, mail);
        }
    }

    /**
     * True only when the row exists with flagLoaded 1. Values 0 and 2 both count as not loaded.
     */
    public boolean hasMailDetailLoaded(long accountId, String serverId) {
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.addColumns("_id", "flagLoaded");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.and("syncServerId=?", serverId);

        Message message = messageSelect.executeSingle();
        if(message != null && message.mFlagLoaded == 1){
            return true;
        }

        return false;
    }

    /**
     * Delegates with mailId -1, so only the server id filters.
     */
    public MailDetailModel queryMailDetailByServerId(long accountId, String serverId) {
        return queryMailDetail(accountId, -1, serverId);
    }

    public MailDetailModel queryMailDetailById(long accountId, long mailId) {
        return queryMailDetail(accountId, mailId, null);
    }

    /**
     * Builds the detail model of one mail, filtered by account plus the local id (unless -1) and
     * the server id (unless null). With neither filter, it takes a row of the account. It adds the
     * folder's type, the attachment models when either attachment flag is set, and the bodies.
     */
    private MailDetailModel queryMailDetail(long accountId, long mailId, String serverId){
        MailDetailModel mailModel = null;
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        if(mailId != -1){
            messageSelect.and("_id=?", mailId);
        }
        if(serverId != null){
            messageSelect.and("syncServerId=?", serverId);
        }

        Message message = messageSelect.executeSingle();
        if(message != null){
            mailModel = buildMailDetailModel(message);
            // the folder's type, as MailDetailFactory gives it to a detail loaded from the server
            Mailbox mailbox = mailboxById(message.mMailboxKey);
            if (mailbox != null) {
                mailModel.folderType = mailbox.mType;
            }
            if(mailModel.hasAttachment || mailModel.hasResourceAttachment) {
                mailModel.attachments = DatasourceManager.getAttachmentDatasource()
                        .queryAttachmentModels(accountId, message.mId, -1);
            }

            Select bodySelect = new Select(Body.class, "EmailProviderBody.db", "Body");
            bodySelect.addColumns("htmlContent", "textContent");
            bodySelect.where("messageKey=?", message.mId);
            Body body = bodySelect.executeSingle();
            if(body != null){
                // When HTML exists, the text is derived from it with HtmlConverter and the stored
                // text column is ignored. Otherwise both columns are copied as stored, the HTML
                // then being empty or null.
                if(!TextUtils.isEmpty(body.mHtmlContent)){
                    mailModel.htmlContent = body.mHtmlContent;
                    mailModel.textContent = com.alibaba.alimei.emailcommon.helper.HtmlConverter.htmlToText(body.mHtmlContent);
                }else {
                    mailModel.htmlContent = body.mHtmlContent;
                    mailModel.textContent = body.mTextContent;
                }
            }
        }

        return mailModel;
    }

    /**
     * A snippet of one mail by local id within the account, or null.
     */
    public MailSnippetModel queryMailSnippetById(long accountId, long mailId){
        MailSnippetModel mailModel = null;
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.and("_id=?", mailId);

        Message message = messageSelect.executeSingle();
        if(message != null){
            mailModel = buildMailSnippetModel(message);
        }

        return mailModel;
    }

    /**
     * Stores fetched HTML for a mail found by account and server id. The existing body row's HTML
     * is replaced, or a new body row is created, and the row is marked loaded (1) unless it
     * already was. An unknown server id changes nothing.
     */
    public void updateMailHtmlBody(long accountId, String serverId, String bodyHTML) {
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.addColumns("_id", "flagLoaded");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.and("syncServerId=?", serverId);

        Message message = messageSelect.executeSingle();
        if(message != null){
            Select selectBody = new Select(Body.class, "EmailProviderBody.db", "Body");
            selectBody.addColumns("_id");
            selectBody.where("messageKey=?", message.mId);
            Body body = selectBody.executeSingle();
            if(body != null){
                Update updateBody = new Update(Body.class, "EmailProviderBody.db", "Body");
                updateBody.addUpdateColumn("htmlContent", bodyHTML);
                updateBody.where("_id=?", body.mId);
                updateBody.execute();
            }else {
                Body neBody = new Body();
                neBody.mMessageKey = message.mId;
                neBody.mHtmlContent = bodyHTML;
                neBody.save();
            }

            // The extra update is skipped when flagLoaded is already 1.
            if(1 != message.mFlagLoaded){
                Update updateMessage = new Update(Message.class, "EmailProvider.db","Message");
                updateMessage.addUpdateColumn("flagLoaded", 1);
                updateMessage.where("accountKey=?", accountId);
                updateMessage.and("syncServerId=?", serverId);
                updateMessage.execute();
            }
        }
    }

    /**
     * Returns the stored HTML of a mail by server id, or null when either the row or its body row
     * is missing.
     */
    public String queryMailHtmlBody(long accountId, String serverId) {
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.addColumns("_id");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.and("syncServerId=?", serverId);

        Message message = messageSelect.executeSingle();
        if(message != null){
            Select bodySelect = new Select(Body.class, "EmailProviderBody.db", "Body");
            bodySelect.addColumns("htmlContent");
            bodySelect.where("messageKey=?", message.mId);
            Body body = bodySelect.executeSingle();
            if(body != null){
                return body.mHtmlContent;
            }
        }

        return null;
    }


    /**
     * Follows the body's sourceMessageKey to the source Message row; saveOrUpdateDraft sets that
     * key for replies and forwards. Returns null when the body is missing. A body without a source
     * key leads to whatever queryMessageById returns for the key's value.
     */
    public Message queryMailSourceMessage(long accountId, long mailId){
        Select bodySelect = new Select(Body.class, "EmailProviderBody.db", "Body");
        bodySelect.addColumns("sourceMessageKey");
        bodySelect.where("messageKey=?", mailId);
        Body body = bodySelect.executeSingle();
        if(body != null){
            return queryMessageById(accountId, body.mSourceKey);
        }

        return null;
    }

    /**
     * Snippets of one folder, newest first, limited to one conversation when a non-empty id is
     * given. Never returns null.
     */
    public List<MailSnippetModel> queryAllLocalMails(long accountId, long folderId, String conversationId){
        List<MailSnippetModel> models;

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.and("mailboxKey=?", folderId);
        if(conversationId != null && conversationId.length() > 0){
            messageSelect.and("conversationId=?", conversationId);
        }
        messageSelect.orderBy("timeStamp DESC ");

        List<Message> messages = messageSelect.execute();
        if(messages == null){
            models = new ArrayList<MailSnippetModel>(0);
        }else {
            models = new ArrayList<MailSnippetModel>(messages.size());
            for(Message message : messages){
                MailSnippetModel model = buildMailSnippetModel(message);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * The newest count mails of the account across all folders, as detail models that also carry
     * cc, bcc and the loaded state.
     */
    public List<MailDetailModel> queryLocalMails(int count, long accountId){
        List<MailDetailModel> models;

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.orderBy("timeStamp DESC ");
        messageSelect.limit(count);

        List<Message> messages = messageSelect.execute();
        if(messages == null){
            models = new ArrayList<MailDetailModel>(0);
        }else {
            models = new ArrayList<MailDetailModel>(messages.size());
            for(Message message : messages){
                MailDetailModel model = buildMailDetailModel(message);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Mails with flagLoaded 0, newest first, as detail models. Rows whose server id
     * EmailDataFormat.isCloudmailId accepts are left out; saveOrUpdateDraft gives new local mails
     * their ids from newCloudmailId.
     */
    public List<MailDetailModel> queryAllUnloadedMails(long accountId) {
        List<MailDetailModel> models;

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.and("flagLoaded =?", 0);
        messageSelect.orderBy("timeStamp DESC ");

        List<Message> messages = messageSelect.execute();
        if(messages == null){
            models = new ArrayList<MailDetailModel>(0);
        }else {
            models = new ArrayList<MailDetailModel>(messages.size());
            for(Message message : messages){
                MailDetailModel model = buildMailDetailModel(message);
                // Rows are read first and filtered in Java, so the query itself cannot apply this
                // test.
                if(!EmailDataFormat.isCloudmailId(model.serverId)) {
                    models.add(model);
                }
            }
        }

        return models;
    }

    /**
     * Every mail of the account, newest first; never null.
     */
    public List<MailSnippetModel> queryAllLocalMails(long accountId){
        List<MailSnippetModel> models;

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.orderBy("timeStamp DESC ");

        List<Message> messages = messageSelect.execute();
        if(messages == null){
            models = new ArrayList<MailSnippetModel>(0);
        }else {
            models = new ArrayList<MailSnippetModel>(messages.size());
            for(Message message : messages){
                MailSnippetModel model = buildMailSnippetModel(message);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Looks up a server id across all accounts; when several rows share it, the newest by time is
     * returned.
     */
    public MailSnippetModel queryMessageByServerId(String serverId){

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("syncServerId=?", serverId);
        messageSelect.orderBy("timeStamp DESC ");

        Message message = messageSelect.executeSingle();
        MailSnippetModel model;
        if(message == null){
            model = null;
        }else {
            model = buildMailSnippetModel(message);
        }

        return model;
    }

    /**
     * A snippet of one mail by local id within the account, or null.
     */
    public MailSnippetModel queryMessageByMessageId(long accountId, long messageId){

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("_id=?", messageId);
        messageSelect.and("accountKey=?", accountId);
        messageSelect.orderBy("timeStamp DESC ");

        Message message = messageSelect.executeSingle();
        MailSnippetModel model;
        if(message == null){
            model = null;
        }else {
            model = buildMailSnippetModel(message);
        }

        return model;
    }

    /**
     * Mails of the account flagged as favorite, newest first; never null.
     */
    public List<MailSnippetModel> queryAllLocalFavoriteMails(long accountId) {
        List<MailSnippetModel> models = new ArrayList<MailSnippetModel>();

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.and("flagFavorite=?", true);
        messageSelect.orderBy("timeStamp DESC ");

        List<Message> messages = messageSelect.execute();
        if(messages != null){
            for(Message message : messages){
                MailSnippetModel model = buildMailSnippetModel(message);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Up to 20 mails the user read, by lastReadTime, newest first. Rows never read locally
     * (lastReadTime 0) are left out. updateMailReadTimestamp sets that column.
     */
    public List<MailSnippetModel> queryAllRecentReadMails(long accountId) {

        List<MailSnippetModel> models = new ArrayList<MailSnippetModel>();

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);

        messageSelect.and("lastReadTime > 0");
        messageSelect.orderBy("lastReadTime DESC ");
        messageSelect.limit(20);

        List<Message> messages = messageSelect.execute();
        if(messages != null){
            for(Message message : messages){
                MailSnippetModel model = buildMailSnippetModel(message);
                models.add(model);
            }
        }

        return models;
    }

    public List<MailSnippetModel> queryAllLocalMailsByTag(long accountId, String tag) {
        return queryLocalMailsByTag(accountId, -1, tag);
    }

    /**
     * Returns null, not an empty list, when tag is empty. Otherwise it matches rows flagged as
     * tagged whose messageTag contains the wrapped tag. A folderId of -1 searches every folder.
     */
    public List<MailSnippetModel> queryLocalMailsByTag(long accountId, long folderId, String tag) {
        List<MailSnippetModel> models = null;
        if(TextUtils.isEmpty(tag)){
            return models;
        }
        models = new ArrayList<MailSnippetModel>();

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        messageSelect.columnAnd("messageType", true);
        messageSelect.and("messageTag LIKE ?",
                "%" + EmailDataFormat.wrapToken(tag) + "%");
        if(folderId != -1){
            messageSelect.and("mailboxKey=?", folderId);
        }
        messageSelect.orderBy("timeStamp DESC ");

        List<Message> messages = messageSelect.execute();
        if(messages != null){
            for(Message message : messages){
                MailSnippetModel model = buildMailSnippetModel(message);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Mails whose sender or recipient JSON contains the text anywhere, so a partial address or
     * name also matches; cc is not searched.
     */
    public List<MailSnippetModel> queryCommunicateMails(long accountId, String inquirer) {
        List<MailSnippetModel> models = new ArrayList<MailSnippetModel>();

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);
        String likeArg = "%" + inquirer + "%";
        String orStr = "( " + "fromList" + " LIKE ? OR " + "toList" + " LIKE ? )";
        messageSelect.and(orStr, likeArg, likeArg);
        messageSelect.orderBy("timeStamp DESC ");

        List<Message> messages = messageSelect.execute();
        if(messages != null){
            for(Message message : messages){
                MailSnippetModel model = buildMailSnippetModel(message);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Sets the reminder column to 1 or 0 for the listed mails of the account. When any row
     * changed, they are read again and broadcast as changed with reason -9. No MessageSync row is
     * written here.
     */
    public void changeMailReminder(long accountId, String accountName, boolean isReminder, String... mailServerIds) {
        Update updateMail = new Update(Message.class, "EmailProvider.db", "Message");

        updateMail.addUpdateColumn("reminder", (isReminder ? 1 : 0));
        updateMail.where("accountKey=?", accountId);
        updateMail.andIn("syncServerId", (Object[])mailServerIds);

        int count = updateMail.execute();
        if(count > 0){
            Select queryMail = new Select(Message.class, "EmailProvider.db", "Message");
            queryMail.columnAnd("accountKey", accountId);
            queryMail.andIn("syncServerId", (Object[])mailServerIds);

            List<Message> messages = queryMail.execute();
            if(messages != null && messages.size() > 0){
                MailGroupModel group = new MailGroupModel(accountId, accountName, -9);

                for(Message message : messages){
                    group.addChangedMails(buildMailSnippetModel(message));
                }

                if(!group.isEmpty()){
                    DatasourceManager.getInstance().notifyMailChanged(group);
                }
            }
        }
    }

    /**
     * Stores when the mail was read locally; queryAllRecentReadMails orders by it. Returns the
     * number of rows changed.
     */
    public int updateMailReadTimestamp(long accountId, String mailServerId, long timestamp) {

        Update updateMail = new Update(Message.class, "EmailProvider.db", "Message");
        updateMail.addUpdateColumn("lastReadTime", timestamp);
        updateMail.where("accountKey=?", accountId);
        updateMail.and("syncServerId=?", mailServerId);

        return updateMail.execute();
    }

    /**
     * Makes a second model with the same local id and the listed fields. Object and list fields
     * such as from, to, tags and calendar are shared with the source, not duplicated.
     * calendarServerId and uid are not carried over.
     */
    public static MailSnippetModel copy(MailSnippetModel model){
        MailSnippetModel neModel = new MailSnippetModel(model.getId());
        neModel.accountId = model.accountId;
        neModel.folderId = model.folderId;
        neModel.serverId = model.serverId;
        neModel.messageId = model.messageId;
        neModel.snippet = model.snippet;
        neModel.subject = model.subject;
        neModel.timeStamp = model.timeStamp;
        neModel.from = model.from;
        neModel.to = model.to;
        neModel.isRead = model.isRead;
        neModel.isFavorite = model.isFavorite;
        neModel.hasAttachment = model.hasAttachment;
        neModel.hasResourceAttachment = model.hasResourceAttachment;
        neModel.isReminder = model.isReminder;
        neModel.conversationId = model.conversationId;
        neModel.calendar = model.calendar;
        neModel.lastReadTimeStamp = model.lastReadTimeStamp;
        neModel.hasBeenForwarded = model.hasBeenForwarded;
        neModel.hasBeenRepliedTo = model.hasBeenRepliedTo;
        neModel.tags = model.tags;

        return neModel;
    }

    /**
     * Fills the fields that snippet and detail models share from a row. The sender JSON becomes
     * one AddressModel, or from is left as it was when that JSON does not parse. Recipients become
     * a list, the meeting JSON a calendar model, and a reminder value of 1 means on. Tags are
     * parsed only when the row is flagged as tagged.
     */
    private static void copyMessageToModel(Message message, MailSnippetModel fModel){

        fModel.accountId = message.mAccountKey;
        fModel.folderId = message.mMailboxKey;
        fModel.serverId = message.mServerId;
        fModel.messageId = message.mMessageId;
        fModel.snippet = message.mSnippet;
        fModel.subject = message.mSubject;
        fModel.timeStamp = message.mTimeStamp;
        AliAddress aliAddress = EmailDataFormat.parseAliAddress(message.mFrom);
        if(aliAddress != null){
            fModel.from = new AddressModel(aliAddress.address, aliAddress.alias);
        }
        fModel.to = EmailDataFormat.parseAddressModels(message.mTo);
        fModel.isRead = message.mFlagRead;
        fModel.isFavorite = message.mFlagFavorite;
        fModel.hasAttachment = message.mFlagAttachment;
        fModel.hasResourceAttachment = message.hasResourceAttach;
        fModel.conversationId = message.mServerConversationId;
        fModel.calendarServerId = message.mCalendarId;
        fModel.calendar = unpackMailCalendarModel(message.mMeetingInfo);
        fModel.lastReadTimeStamp = message.mLastReadTime;
        fModel.isReminder = message.mReminder == 1;
        fModel.hasBeenForwarded = message.hasForwarded;
        fModel.hasBeenRepliedTo = message.hasReplied;
        // the IMAP uid: a row without its snippet fetches the body by it
        fModel.uid = message.mUid;
        fModel.tags = message.messageHasTag ?
                EmailDataFormat.parseShortTokens(message.messageTags) : null;

    }

    /**
     * A snippet keyed by the row's local id, with the fields copyMessageToModel fills.
     */
    public static MailSnippetModel buildMailSnippetModel(Message message){
        MailSnippetModel fModel = new MailSnippetModel(message.mId);
        copyMessageToModel(message, fModel);

        return fModel;
    }

    /**
     * Adds cc, bcc and the loaded state to the shared fields; hasMailHtmlBodyLoaded is true only
     * for flagLoaded 1.
     */
    public static MailDetailModel buildMailDetailModel(Message message){
        MailDetailModel fModel = new MailDetailModel(message.mId);
        copyMessageToModel(message, fModel);

        fModel.cc = EmailDataFormat.parseAddressModels(message.mCc);
        fModel.bcc = EmailDataFormat.parseAddressModels(message.mBcc);
        fModel.hasMailHtmlBodyLoaded = 1 == message.mFlagLoaded;

        return fModel;
    }

    /**
     * Turns stored meeting JSON into a calendar model, or null when it does not parse or has no
     * events. Events are merged in order, later non-null values winning. Start, end and all-day
     * come from the last event that names an organizer email. Example: with two events where only
     * the first names an organizer email, the times come from the first and the location from the
     * second, if it has one.
     */
    public static MailCalendarModel unpackMailCalendarModel(String meetingInfo){
        MailCalendarModel fModel = null;
        Calendar calendar = EmailDataFormat.parseCalendar(meetingInfo);
        if(calendar != null){
            List<Event> events = calendar.getEvent();
            if(events != null && events.size() != 0){
                fModel = new MailCalendarModel();
                fModel.method = calendar.getMethod();
                for(Event event : events){
                    if(event.location != null){
                        fModel.location = event.location;
                    }
                    if(event.organizerEmail != null){
                        fModel.organizerEmail = event.organizerEmail;
                        fModel.allDayEvent = event.allDayEvent;
                        fModel.endTime = event.endTime;
                        fModel.startTime = event.startTime;
                    }
                    if(event.organizerName != null){
                        fModel.organizerName = event.organizerName;
                    }
                    if(event.subject != null){
                        fModel.subject = event.subject;
                    }
                }
                fModel.eventStatus = calendar.getEventStatus();
            }
        }

        return fModel;
    }

    /**
     * LIKE search within one account, newest first. SearchContent throws IllegalArgumentException.
     * A null content becomes the pattern %null%, because the string is built by concatenation.
     */
    public List<MailSnippetModel> searchLocalMails(long accountId, String content, MailSearchResultModel.MailSearchType searchType){
        List<MailSnippetModel> models = new ArrayList<MailSnippetModel>();

        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.where("accountKey=?", accountId);

        String likeArg = "%" + content + "%";
        switch (searchType){
            case SearchAll:
                messageSelect.and(" ( " + "toList" + " like ?"
                        + " or " + "fromList" + " like ?"
                        + " or " + "subject" + " like ? ) ", likeArg, likeArg, likeArg);
                break;
            case SearchContent:
                throw new IllegalArgumentException("Currently, don't support for searching mail by content.");
            case SearchReceiver:
                messageSelect.and("toList" + " like ? ", likeArg);
                break;
            case SearchSender:
                messageSelect.and("fromList" + " like ? ", likeArg);
                break;
            case SearchSenderAndReceiver:
                messageSelect.and(" ( " + "toList" + " like ?"
                        + " or " + "fromList" + " like ? ) ", likeArg, likeArg);
                break;
            case SearchTitle:
                messageSelect.and("subject" + " like ? ", likeArg);
                break;
        }

        messageSelect.orderBy("timeStamp DESC ");

        List<Message> messages = messageSelect.execute();
        if(messages != null){
            for(Message message : messages){
                MailSnippetModel model = buildMailSnippetModel(message);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Maps each found server id to its folder model, looking up each folder only once per call
     * through a map keyed by mailboxKey. Returns null when no mail matched. Mails whose folder
     * cannot be found are left out of the map.
     */
    public Map<String, FolderModel> queryMailFoldersByServerId(long accountId, String... mailServerIds) {
        Select messageSelect = new Select(Message.class, "EmailProvider.db", "Message");
        messageSelect.addColumns("mailboxKey", "syncServerId");
        messageSelect.columnAnd("accountKey", accountId);
        messageSelect.andIn("syncServerId", (Object[])mailServerIds);

        List<Message> messages = messageSelect.execute();
        Map<String, FolderModel> models;

        FolderDatasource datsource = DatasourceManager.getFolderDatasource();
        if(messages == null || messages.size() <= 0){
            models = null;
        }else {
            models = new HashMap<String, FolderModel>(messages.size());
            Map<Long, FolderModel> folderIdMaps = new HashMap<Long, FolderModel>(messages.size());
            for(Message message : messages){
                long folderId = message.mMailboxKey;
                // Folders that cannot be found are not cached, so every mail in such a folder
                // queries it again.
                FolderModel folder = folderIdMaps.get(message.mMailboxKey);
                if(folder == null){
                    folder = datsource.queryFolderModelById(accountId, folderId);
                    if(folder != null) {
                        folderIdMaps.put(message.mMailboxKey, folder);
                    }
                }
                if(folder != null) {
                    models.put(message.mServerId, folder);
                }
            }
        }

        return models;
    }

    /**
     * Deletes mails by server id as a user action. The snippets are read first so they can still
     * be reported after the rows are gone. Any pending send (type 1) and move (type 5) rows of
     * each mail are dropped, then the delete rows are queued, the Message rows are deleted in one
     * statement, and the group is broadcast.
     */
    public void deleteMailByServerIdByUser(long accountId, String accountName, String... mailServerIds){
        List<MailSnippetModel> deleted = queryByServerIds(accountId, java.util.Arrays.asList(mailServerIds));

        // Filled in the loop below with the same ids, for the single IN delete.
        String[] conditionParams = new String[mailServerIds.length];
        int i = 0;

        if (mailServerIds != null) {
            Delete deleteSyncEntity = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
            for (String serverId : mailServerIds) {
                deleteSyncEntity.resetDelete();
                deleteSyncEntity.columnAnd("accountId", accountId);
                deleteSyncEntity.columnAnd("itemId", serverId);
                deleteSyncEntity.andIn("type", 1, 5);
                deleteSyncEntity.execute();
            }
        }

        // Each server id gets a pending sync row of type 4 (data2: its folder), which queryAllWaitingDeleteList reads.
        // The local rows are then deleted in one statement.
        for(String serverId : mailServerIds){
            conditionParams[i] = serverId;
            i++;

            MessageSync syncEntity = new MessageSync();
            syncEntity.accountId = accountId;
            syncEntity.itemId = serverId;
            syncEntity.type = 4;
            Message source = queryMessageByServerId(accountId, serverId);
            // 0 when the row is already gone, so the queued delete then names no source folder.
            syncEntity.data2 = source != null ? source.mMailboxKey : 0;

            syncEntity.id = syncEntity.save();
        }

        Delete deleteMails = new Delete(Message.class, "EmailProvider.db", "Message");
        deleteMails.columnAnd("accountKey", accountId);
        deleteMails.andIn("syncServerId", conditionParams);

        int count = deleteMails.execute();
        SDKLogger.i("Delete " + count + " local mails");
        // Broadcast through notifyMails with reason 1, not the -9 that the read and favorite
        // changes use.
        notifyMails(accountId, accountName, null, null, deleted);
    }

    /**
     * Pending deletes (type 4) of the account. Unlike the read, favorite and move lists, they have
     * no retry cap.
     */
    public List<MessageSync> queryAllWaitingDeleteList(long accountId) {
        Select select = new Select(MessageSync.class, "EmailProvider.db", "SyncMsg");
        select.columnAnd("accountId", accountId);
        select.columnAnd("type", 4);

        return select.execute();
    }

    /**
     * Marks mails read or unread locally and queues the change. For each id, any pending read row
     * (type 2) is replaced by one holding the new value in data1, so only the last choice waits
     * for the server. The rows are then updated in one statement and, when any changed, read again
     * and broadcast as changed with reason -9.
     */
    public void changeMailReadStatus(final long accountId, final String accountName,
                                     boolean isRead, String... mailServerIds){

        String[] conditionParams = new String[mailServerIds.length];

        Delete deleteSyncEntity = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
        int i = 0;
        for(String serverId : mailServerIds){
            conditionParams[i] = serverId;
            i++;
            deleteSyncEntity.resetDelete();
            deleteSyncEntity.columnAnd("accountId", accountId);
            deleteSyncEntity.columnAnd("itemId", serverId);
            deleteSyncEntity.columnAnd("type", 2);
            deleteSyncEntity.execute();

            MessageSync syncEntity = new MessageSync();
            syncEntity.accountId = accountId;
            syncEntity.itemId = serverId;
            syncEntity.type = 2;
            syncEntity.data1 = isRead;

            syncEntity.id = syncEntity.save();
        }

        Update updateMails = new Update(Message.class, "EmailProvider.db", "Message");
        updateMails.addUpdateColumn("flagRead", isRead);
        updateMails.columnAnd("accountKey", accountId);
        updateMails.andIn("syncServerId", conditionParams);

        int count = updateMails.execute();

        if(count > 0){
            Select queryMail = new Select(Message.class, "EmailProvider.db", "Message");
            queryMail.columnAnd("accountKey", accountId);
            queryMail.andIn("syncServerId", conditionParams);

            List<Message> messages = queryMail.execute();
            if(messages != null && messages.size() > 0){
                MailGroupModel group = new MailGroupModel(accountId, accountName, -9);

                for(Message message : messages){
                    group.addChangedMails(buildMailSnippetModel(message));
                }

                if(!group.isEmpty()){
                    DatasourceManager.getInstance().notifyMailChanged(group);
                }
            }
        }
        SDKLogger.i("changeMailReadStatus " + count + " local mails");
    }

    /**
     * Sets the event status inside a mail's stored meeting JSON and writes it back. Nothing
     * happens when the mail is missing or its meeting info does not parse. mailServerIds holds a
     * single server id.
     */
    public void changMailCalenderStatus(long accountId, int calenderStatus, String mailServerIds) {
        Select queryMail = new Select(Message.class, "EmailProvider.db", "Message");
        queryMail.columnAnd("syncServerId", mailServerIds);
        queryMail.columnAnd("accountKey", accountId);

        Message msg = queryMail.executeSingle();
        if(msg!=null){
            String meetingInfo = msg.mMeetingInfo;
            Calendar calendarObj = EmailDataFormat.parseCalendar(meetingInfo);
            if(calendarObj == null){
                return;
            }
            calendarObj.setEventStatus(calenderStatus);
            String newMeetingInfo = EmailDataFormat.calendarToJson(calendarObj);

            Update updateMails = new Update(Message.class, "EmailProvider.db", "Message");
            updateMails.addUpdateColumn("meetingInfo", newMeetingInfo);
            updateMails.columnAnd("syncServerId", mailServerIds);
            updateMails.columnAnd("accountKey", accountId);
            updateMails.execute();
        }
    }

    /**
     * Pending read changes that have failed at most 10 times. handleMessageSyncResult raises
     * synccount on each failure, so a row at 10 is still returned and one at 11 is not.
     */
    @Override
    public List<MessageSync> getReadStatusSyncList(long accountId) {
        Select select = new Select(MessageSync.class, "EmailProvider.db", "SyncMsg");
        select.columnAnd("accountId", accountId);
        select.columnAnd("type", 2);
        select.and("synccount<= ?", 10);

        return select.execute();
    }

    /**
     * Same pattern as changeMailReadStatus for the favorite flag: each mail's pending type 3 row
     * is replaced by one holding the new value in data1, then the rows are updated and broadcast
     * as changed with reason -9.
     */
    public void changeMailFavorite(final long accountId, final String accountName, boolean isFavorite,
                                      String... mailServerIds){

        String[] conditionParams = new String[mailServerIds.length];

        int i = 0;
        Delete deleteSyncEntity = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
        for(String serverId : mailServerIds){
            conditionParams[i] = serverId;
            i++;
            deleteSyncEntity.resetDelete();
            deleteSyncEntity.columnAnd("accountId", accountId);
            deleteSyncEntity.columnAnd("itemId", serverId);
            deleteSyncEntity.columnAnd("type", 3);
            deleteSyncEntity.execute();

            MessageSync syncEntity = new MessageSync();
            syncEntity.accountId = accountId;
            syncEntity.itemId = serverId;
            syncEntity.type = 3;
            syncEntity.data1 = isFavorite;

            syncEntity.id = syncEntity.save();
        }

        Update updateMails = new Update(Message.class, "EmailProvider.db", "Message");
        updateMails.addUpdateColumn("flagFavorite", isFavorite);
        updateMails.columnAnd("accountKey", accountId);
        updateMails.andIn("syncServerId", conditionParams);

        int count = updateMails.execute();

        if(count > 0){
            Select queryMail = new Select(Message.class, "EmailProvider.db", "Message");
            queryMail.columnAnd("accountKey", accountId);
            queryMail.andIn("syncServerId", conditionParams);

            List<Message> messages = queryMail.execute();
            if(messages != null && messages.size() > 0){
                MailGroupModel group = new MailGroupModel(accountId, accountName, -9);

                for(Message message : messages){
                    group.addChangedMails(buildMailSnippetModel(message));
                }

                if(!group.isEmpty()){
                    DatasourceManager.getInstance().notifyMailChanged(group);
                }
            }
        }
        SDKLogger.i("changeMailFavorite " + count + " local mails");
    }

    /**
     * Pending favorite changes with the same cap of 10 failures.
     */
    @Override
    public List<MessageSync> getFavoriteFlagSyncList(long accountId) {
        Select select = new Select(MessageSync.class, "EmailProvider.db", "SyncMsg");
        select.columnAnd("accountId", accountId);
        select.columnAnd("type", 3);
        select.and("synccount<= ?", 10);

        return select.execute();
    }

    /**
     * Moves mails to another folder locally and queues the move. Each mail's earlier pending move
     * is replaced, so only the last destination goes to the server. The moved rows also get their
     * reminder reset to 0.
     */
    public void moveMailToNewFolder(long accountId, long newFolderLocalId, String newFolderServerId,
                                            String... mailServerIds){
        String[] conditionParams = new String[mailServerIds.length];

        Delete deleteSyncEntity = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
        int i = 0;
        // Type 5 rows keep the destination folder's server id in data, the source folder in data2. The local row moves at
        // once, before the server confirms the move, and no notification is sent here.
        for(String serverId : mailServerIds){
            conditionParams[i] = serverId;
            i++;
            deleteSyncEntity.resetDelete();
            deleteSyncEntity.columnAnd("accountId", accountId);
            deleteSyncEntity.columnAnd("itemId", serverId);
            deleteSyncEntity.columnAnd("type", 5);
            deleteSyncEntity.execute();

            MessageSync syncEntity = new MessageSync();
            syncEntity.accountId = accountId;
            syncEntity.itemId = serverId;
            syncEntity.type = 5;
            syncEntity.data = newFolderServerId;
            Message source = queryMessageByServerId(accountId, serverId);
            // Read before the update below, so data2 holds the folder the mail leaves; 0 when the
            // row is missing.
            syncEntity.data2 = source != null ? source.mMailboxKey : 0;

            syncEntity.id = syncEntity.save();
        }

        Update updateMails = new Update(Message.class, "EmailProvider.db", "Message");
        updateMails.addUpdateColumn("mailboxKey", newFolderLocalId);
        //When move mail between folder, we need clear reminder config for mail
        updateMails.addUpdateColumn("reminder", 0);
        updateMails.columnAnd("accountKey", accountId);
        updateMails.andIn("syncServerId", conditionParams);

        int count = updateMails.execute();
        SDKLogger.i("moveMailToNewFolder " + count + " local mails");
    }

    /**
     * Applies the server's answer for an uploaded draft or a sent mail to the local row oldMailId.
     * A non-blank server id and message id are copied onto it. A send also moves the row to
     * sendingMailFolderId and reports it deleted from the outbox and, with auto-save into the sent
     * box, added to that folder under its new ids.
     */
    public final void handleSendMailOrDraftLocalDataStatus(boolean isSyncMailDraft, long accountId, String accountName, long sendingMailFolderId,
                                                     long oldMailId, List<Attachment> uploadAttachmentList, List<Attachment> uploadResourceList,
                                                     SingleMailUpdateResult mailSyncResult){

        Update updateMessage = new Update(Message.class, "EmailProvider.db","Message");

        boolean update = false;
        String serverId = mailSyncResult.getItemId();
        if(serverId != null && serverId.trim().length() > 0){
            updateMessage.addUpdateColumn("syncServerId", mailSyncResult.getItemId());
            update = true;
        }
        String messageId = mailSyncResult.getMessageId();
        if(messageId != null && messageId.trim().length() > 0){
            updateMessage.addUpdateColumn("messageId", mailSyncResult.getMessageId());
            updateMessage.addUpdateColumn("flagLoaded", false);
            update = true;
        }

        // Without a session config, auto-save counts as off, so a sent mail's row is deleted
        // below.
        SdkConfig config = MailFacade.getSession();
        boolean saveToSent = false;
        if(config != null){
            saveToSent = config.isAutoSaveIntoSentbox();
        }

        if(!isSyncMailDraft){

            updateMessage.addUpdateColumn("mailboxKey", sendingMailFolderId);
            update = true;

            MailGroupModel mailGroup=new MailGroupModel(accountId, accountName, -9);

            //mail sent: notify that it left the outbox
            FolderDatasource ds = DatasourceManager.getFolderDatasource();
            MailSnippetModel model = queryMailSnippetById(accountId, oldMailId);
            if(model != null){
                // The outbox mailbox (type 4) is read directly here, so it must exist whenever a
                // sent mail's snippet is found.
                Mailbox outboxFolder = ds.queryMailboxByType(accountId, 4);
                model.folderId = outboxFolder.mId;
                mailGroup.addDeletedMails(model);

                if(saveToSent) {
                    // A copy, so the outbox deletion keeps the old ids and folder while the sent
                    // entry carries the new ones.
                    MailSnippetModel sendedMail = copy(model);
                    if (!TextUtils.isEmpty(mailSyncResult.getMessageId())) {
                        sendedMail.messageId = mailSyncResult.getMessageId();
                    }
                    if (!TextUtils.isEmpty(mailSyncResult.getItemId())) {
                        sendedMail.serverId = mailSyncResult.getItemId();
                    }
                    sendedMail.folderId = sendingMailFolderId;

                    //send succ, add it to sent
                    mailGroup.addAddedMail(sendedMail);
                }

            }

            if(!mailGroup.isEmpty()){
                DatasourceManager.getInstance().notifyMailChanged(mailGroup);
            }
        }

        // A saved draft, or a sent mail with auto-save on, keeps its row: it is updated and
        // attachment server ids are stored, but only when some column was actually set. A sent
        // mail with auto-save off is deleted.
        if(saveToSent || isSyncMailDraft) {
            updateMessage.where("_id=?", oldMailId);
            if(update) {
                updateMessage.execute();

                updateLocalAttachmetStatue(uploadAttachmentList, uploadResourceList, mailSyncResult);
            }
        }else {
            //if need not save mail into sentbox, we delete this mail from db.
            Delete delete = new Delete(Message.class, "EmailProvider.db","Message");
            delete.where("_id=?", oldMailId);
            delete.execute();
        }
    }

    /**
     * Stores the server's attachment ids on the uploaded local attachment rows, pairing them by
     * list position. Each list is handled only when both sides have the same size. Entries with no
     * server id, or with a local id of -1, are skipped. Example: three uploads and three results
     * set attachment_id on each of the three local rows, while three uploads and two results
     * change nothing for that list.
     */
    private void updateLocalAttachmetStatue(List<Attachment> uploadAttachmentList, List<Attachment> uploadResourceList, SingleMailUpdateResult mailSyncResult) {
        if (mailSyncResult == null || (mailSyncResult.getAttachList() == null && mailSyncResult.getResourceList() == null)) {
            return;
        }
        if (mailSyncResult.getAttachList() != null && uploadAttachmentList != null
                && mailSyncResult.getAttachList().size() == uploadAttachmentList.size()) {
            List<com.alibaba.alimei.restfulapi.data.Attach> serverAttachList = mailSyncResult.getAttachList();
            for (int i = 0; i < serverAttachList.size(); i++) {
                com.alibaba.alimei.restfulapi.data.Attach serverAttach = serverAttachList.get(i);
                Attachment localAttachment = uploadAttachmentList.get(i);
                if (serverAttach == null || localAttachment == null || TextUtils.isEmpty(serverAttach.id) || localAttachment.mId == -1) {
                    continue;
                }
                Update messageUpdate = new Update(Attachment.class, "EmailProvider.db", "Attachment");
                messageUpdate.addUpdateColumn("attachment_id", serverAttach.id);
                messageUpdate.where("_id=?", localAttachment.mId);
                messageUpdate.execute();
            }
        }
        if (mailSyncResult.getResourceList() != null && uploadResourceList != null
                && mailSyncResult.getResourceList().size() == uploadResourceList.size()) {
            List<com.alibaba.alimei.restfulapi.data.Attach> serverResourceList = mailSyncResult.getResourceList();
            for (int i = 0; i < serverResourceList.size(); i++) {
                com.alibaba.alimei.restfulapi.data.Attach serverResource = serverResourceList.get(i);
                Attachment localAttachment = uploadResourceList.get(i);
                if (serverResource == null || localAttachment == null || TextUtils.isEmpty(serverResource.id) || localAttachment.mId == -1) {
                    continue;
                }
                Update messageUpdate = new Update(Attachment.class, "EmailProvider.db", "Attachment");
                messageUpdate.addUpdateColumn("attachment_id", serverResource.id);
                messageUpdate.where("_id=?", localAttachment.mId);
                messageUpdate.execute();
            }
        }
    }


    /**
     * Pending moves (type 5), with the same cap of 10 failures.
     */
    public List<MessageSync> queryWaitingSyncMoveList(long accountId) {
        Select select = new Select(MessageSync.class, "EmailProvider.db", "SyncMsg");
        select.columnAnd("accountId", accountId);
        select.columnAnd("type", 5);
        select.and("synccount<= ?", 10);

        return select.execute();
    }

    /**
     * Settles queued sync rows after a server call. A successful row is deleted only while its
     * value still matches: data1 for types 2 and 3, data for types 5, 6 and 7. That way a newer
     * change queued meanwhile with another value survives. Rows of other types are not deleted
     * here. Failed rows get synccount raised by one and lastsynctime set, matched on the same
     * columns.
     */
    public void handleMessageSyncResult(List<MessageSync> successMessages, List<MessageSync> failureMessages,
                                            MailsUpdateResult mailsUpdateResult) {
        if(successMessages != null && successMessages.size() > 0){
            Delete deleteSyncEntity = new Delete(MessageSync.class, "EmailProvider.db", "SyncMsg");
            for(int i = 0; i < successMessages.size(); i++){
                MessageSync syncEntity = successMessages.get(i);
                deleteSyncEntity.resetDelete();

                deleteSyncEntity.columnAnd("accountId", syncEntity.accountId);
                deleteSyncEntity.columnAnd("itemId", syncEntity.itemId);
                deleteSyncEntity.columnAnd("type", syncEntity.type);
                switch (syncEntity.type){
                    case 2:
                    case 3:
                        deleteSyncEntity.columnAnd("data1", syncEntity.data1);
                        deleteSyncEntity.execute();
                        break;
                    case 6:
                    case 7:
                    case 5:
                        deleteSyncEntity.columnAnd("data", syncEntity.data);
                        deleteSyncEntity.execute();
                        // Results are taken at the same index i as successMessages, so both lists
                        // must be in the same order. When the result list is shorter, the later
                        // rows are not renamed.
                        if (mailsUpdateResult != null && (mailsUpdateResult.getMailResults() != null) && (mailsUpdateResult.getMailResults().size() > i)) {
                            // Update serverId of moved mail
                            SingleMailUpdateResult singleMailUpdateResult = mailsUpdateResult.getMailResults().get(i);
                            final int resultCode = singleMailUpdateResult.getResultCode();
                            if (resultCode == 200) { // store the new server id only when the move succeeded
                                String idAtNewFolder = mailsUpdateResult.getMailResults().get(i).getItemId();
                                Update updateMessage = new Update(Message.class, "EmailProvider.db", "Message");
                                updateMessage.addUpdateColumn("syncServerId", idAtNewFolder);
                                updateMessage.where("syncServerId=?", syncEntity.itemId);
                                updateMessage.and("accountKey=?", syncEntity.accountId);
                                updateMessage.execute();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        
        if(failureMessages != null && failureMessages.size() > 0){
            Update updateSyncEntity = new Update(MessageSync.class, "EmailProvider.db", "SyncMsg");
            for(MessageSync syncEntity : failureMessages){
                updateSyncEntity.resetUpdate();
                // A row reaches synccount 11 after its eleventh failure and then drops out of the
                // read, favorite and move lists, which require synccount <= 10.
                updateSyncEntity.addUpdateColumn("synccount", syncEntity.synccount + 1);
                updateSyncEntity.addUpdateColumn("lastsynctime", System.currentTimeMillis());
                
                updateSyncEntity.columnAnd("accountId", syncEntity.accountId);
                updateSyncEntity.columnAnd("itemId", syncEntity.itemId);
                updateSyncEntity.columnAnd("type", syncEntity.type);
                switch (syncEntity.type){
                    case 2:
                    case 3:
                        updateSyncEntity.columnAnd("data1", syncEntity.data1);
                        break;
                    // Types 6 and 7, unlike in the success branch, get no data condition here, so
                    // every row of that type for the item is updated.
                    case 5:
                        updateSyncEntity.columnAnd("data", syncEntity.data);
                        break;
                    default:
                        break;
                }
                updateSyncEntity.execute();
            }
        }
    }

    /**
     * Makes sure there is one pending send row (type 1) for a local mail id. A missing row is
     * created; an existing one gets synccount reset to 0 and a fresh lastsynctime, so a retried
     * send starts its failure count over. Returns the row, with synccount 0 in both cases.
     */
    public MessageSync saveSendMailOrDraftSyncMessage(long accountId, long oldMailId) {

        Select selectSyncEntity = new Select(MessageSync.class);
        selectSyncEntity.columnAnd("accountId", accountId);
        selectSyncEntity.columnAnd("itemId", oldMailId);
        selectSyncEntity.columnAnd("type", 1);

        MessageSync syncEntity = selectSyncEntity.executeSingle();

        if(syncEntity == null) {
            syncEntity = new MessageSync();
            syncEntity.accountId = accountId;
            syncEntity.itemId = "" + oldMailId;
            syncEntity.type = 1;

            syncEntity.id = syncEntity.save();

        }else {
            Update updateSyncEntity = new Update(MessageSync.class);
            updateSyncEntity.addUpdateColumn("synccount", 0);
            updateSyncEntity.addUpdateColumn("lastsynctime", System.currentTimeMillis());

            updateSyncEntity.columnAnd("_id", syncEntity.id);
            updateSyncEntity.execute();
            syncEntity.synccount = 0;
        }

        return syncEntity;
    }

    /**
     * The pending send row (type 1) of a local mail, or null.
     */
    public MessageSync querySendMailOrDraftSync(long accountId, long mailLocalId){
        Select selectSyncEntity = new Select(MessageSync.class, getDatabaseName(),"SyncMsg");
        selectSyncEntity.columnAnd("accountId", accountId);
        selectSyncEntity.columnAnd("itemId", mailLocalId);
        selectSyncEntity.columnAnd("type", 1);

        return selectSyncEntity.executeSingle();
    }

    /**
     * Deletes the send row on success. On failure it always stamps lastsynctime, and raises
     * synccount only when executeFail is true. A null row is ignored.
     */
    public void handleSendMailOrDraftSyncResult(boolean isSuccess, MessageSync syncEntity, boolean executeFail) {
        if(syncEntity != null){
            if(isSuccess){
                Delete deleteSyncEntity = new Delete(MessageSync.class);
                deleteSyncEntity.columnAnd("_id", syncEntity.id);
                deleteSyncEntity.execute();
            }else {
                Update updateSyncEntity = new Update(MessageSync.class);
                if (executeFail) {
                    updateSyncEntity.addUpdateColumn("synccount", syncEntity.synccount + 1);
                }
                updateSyncEntity.addUpdateColumn("lastsynctime", System.currentTimeMillis());

                updateSyncEntity.columnAnd("_id", syncEntity.id);
                updateSyncEntity.execute();
            }
        }
    }

    /**
     * Runs one raw SQL union over message joined to mailbox and returns row counts keyed by
     * mailboxKey as strings. The first part counts unread rows per mailbox. The other two parts
     * have no GROUP BY, so each gives one total: for the mailbox with serverId 5 and for type 4
     * mailboxes. When a key appears more than once, the row read last wins. An error while reading
     * returns what was collected so far, and the cursor is closed either way.
     */
    public HashMap<String, String> getAllFolderStateCount() {

        HashMap<String, String> status = new HashMap<String, String>();

        String sql = " SELECT count(a._id) as count,mailboxKey,b.displayName,b.serverId FROM message a left join mailbox b on a.mailboxKey = b._id where a.flagread=0" +
                " group by mailboxKey union SELECT count(a._id) as count,mailboxKey,b.displayName,b.serverId FROM message a left join mailbox b on a.mailboxKey = b._id  where b.serverId = 5 " +
                " union SELECT count(a._id) as count,mailboxKey,b.displayName,b.serverId FROM message a left join mailbox b on a.mailboxKey = b._id  where b.type = 4 ";

        Cursor cursor = getDefaultSQLiteDatabase().rawQuery(sql, null);
        if (cursor != null) {
            try{
                while (cursor.moveToNext()) {
                    // mailboxKey is read with getInt and widened to long before being turned into
                    // the key string.
                    long mailboxKey = cursor.getInt(cursor.getColumnIndex("mailboxKey"));
                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                    status.put(String.valueOf(mailboxKey), String.valueOf(count));
                }
            }catch (Exception e){
                return status;
            }finally {
                cursor.close();
            }

        }
        return status;
    }

    /**
     * Reads only _id and messageTag, which is all the tag edits below need.
     */
    private Message queryMessageTagsByServerId(long accountId, String mailServerId){
        Select messageSelect = new Select(Message.class, "EmailProvider.db","Message");
        messageSelect.addColumns("_id", "messageTag");
        messageSelect.columnAnd("accountKey", accountId);
        messageSelect.columnAnd("syncServerId", mailServerId);

        return messageSelect.executeSingle();
    }

    /**
     * Adds tags to a mail's stored tag string without duplicates and marks the row as tagged,
     * without any broadcast. Example: stored [a, b] plus [b, c] gives [a, b, c], while stored [a]
     * plus [a] changes nothing and skips the update. With no stored tags, the given list is joined
     * as it is.
     */
    public void addMailTags(long accountId, String mailServerId, List<String> tags) {
        if(tags == null || tags.size() == 0){
            return;
        }
        Message message = queryMessageTagsByServerId(accountId, mailServerId);
        if(message != null){
            String oldTagStr  = message.messageTags;
            String newTagStr = "";
            boolean hasChange = false;
            if(TextUtils.isEmpty(oldTagStr)){
                newTagStr = EmailDataFormat.joinTokens(tags);
                hasChange = true;
            }else {
                List<String> newTags = EmailDataFormat.parseShortTokens(oldTagStr);
                for(String neTag : tags){
                    if(!newTags.contains(neTag)){
                        hasChange = true;
                        newTags.add(neTag);
                    }
                }
                if(hasChange){
                    newTagStr = EmailDataFormat.joinTokens(newTags);
                }
            }

            if(hasChange){
                Update updateMessage = new Update(Message.class, "EmailProvider.db", "Message");
                updateMessage.addUpdateColumn("messageType", true);
                updateMessage.addUpdateColumn("messageTag", newTagStr);
                updateMessage.columnAnd("_id", message.mId);
                updateMessage.execute();
            }
        }


    }

    /**
     * Removes the given tags; the tagged flag becomes false once none remain. A mail with no
     * stored tags is left alone. Example: [a, b] minus [b, x] gives [a].
     */
    public void removeMailTags(long accountId, String mailServerId, List<String> tags) {
        if(tags == null || tags.size() == 0){
            return;
        }
        Message message = queryMessageTagsByServerId(accountId, mailServerId);
        if(message != null && !TextUtils.isEmpty(message.messageTags)){
            String oldTagStr  = message.messageTags;
            boolean hasChange = false;
            List<String> newTags = EmailDataFormat.parseShortTokens(oldTagStr);
            for(String neTag : tags){
                if(newTags.contains(neTag)){
                    newTags.remove(neTag);
                    hasChange = true;
                }
            }
            if(hasChange){
                Update updateMessage = new Update(Message.class, "EmailProvider.db", "Message");
                updateMessage.addUpdateColumn("messageType",
                        newTags == null || newTags.size() <= 0 ? false : true);
                updateMessage.addUpdateColumn("messageTag", EmailDataFormat.joinTokens(newTags));
                updateMessage.columnAnd("_id", message.mId);
                updateMessage.execute();
            }
        }


    }

    /**
     * The same merge as the three-argument addMailTags. When the update touched the row, it is
     * read again by id and broadcast as changed with reason -9.
     */
    public void addMailTags(long accountId, String accountName, String mailServerId, List<String> tags){
        if(tags == null || tags.size() == 0){
            return;
        }
        Message message = queryMessageTagsByServerId(accountId, mailServerId);
        if(message != null){
            String oldTagStr  = message.messageTags;
            String newTagStr = "";
            boolean hasChange = false;
            if(TextUtils.isEmpty(oldTagStr)){
                newTagStr = EmailDataFormat.joinTokens(tags);
                hasChange = true;
            }else {
                List<String> newTags = EmailDataFormat.parseShortTokens(oldTagStr);
                for(String neTag : tags){
                    if(!newTags.contains(neTag)){
                        hasChange = true;
                        newTags.add(neTag);
                    }
                }
                if(hasChange){
                    newTagStr = EmailDataFormat.joinTokens(newTags);
                }
            }

            if(hasChange){
                Update updateMessage = new Update(Message.class, "EmailProvider.db", "Message");
                updateMessage.addUpdateColumn("messageType", true);
                updateMessage.addUpdateColumn("messageTag", newTagStr);
                updateMessage.columnAnd("_id", message.mId);
                int count = updateMessage.execute();
                if(count > 0){
                    Select queryMail = new Select(Message.class, "EmailProvider.db", "Message");
                    queryMail.columnAnd("_id", message.mId);

                    List<Message> messages = queryMail.execute();
                    if(messages != null && messages.size() > 0){
                        MailGroupModel group = new MailGroupModel(accountId, accountName, -9);

                        for(Message neMessage : messages){
                            group.addChangedMails(buildMailSnippetModel(neMessage));
                        }

                        if(!group.isEmpty()){
                            DatasourceManager.getInstance().notifyMailChanged(group);
                        }
                    }
                }
            }
        }
    }

    /**
     * The same removal as the three-argument removeMailTags. When the update touched the row, it
     * is read again by id and broadcast as changed with reason -9.
     */
    public void removeMailTags(long accountId, String accountName, String mailServerId, List<String> tags){
        if(tags == null || tags.size() == 0){
            return;
        }
        Message message = queryMessageTagsByServerId(accountId, mailServerId);
        if(message != null && !TextUtils.isEmpty(message.messageTags)){
            String oldTagStr  = message.messageTags;
            boolean hasChange = false;
            List<String> newTags = EmailDataFormat.parseShortTokens(oldTagStr);
            for(String neTag : tags){
                if(newTags.contains(neTag)){
                    newTags.remove(neTag);
                    hasChange = true;
                }
            }
            if(hasChange){
                Update updateMessage = new Update(Message.class, "EmailProvider.db", "Message");
                updateMessage.addUpdateColumn("messageType",
                        newTags == null || newTags.size() <= 0 ? false : true);
                updateMessage.addUpdateColumn("messageTag", EmailDataFormat.joinTokens(newTags));
                updateMessage.columnAnd("_id", message.mId);
                int count = updateMessage.execute();
                if(count > 0){
                    Select queryMail = new Select(Message.class, "EmailProvider.db", "Message");
                    queryMail.columnAnd("_id", message.mId);

                    List<Message> messages = queryMail.execute();
                    if(messages != null && messages.size() > 0){
                        MailGroupModel group = new MailGroupModel(accountId,
                                accountName, -9);

                        for(Message neMessage : messages){
                            group.addChangedMails(buildMailSnippetModel(neMessage));
                        }

                        if(!group.isEmpty()){
                            DatasourceManager.getInstance().notifyMailChanged(group);
                        }
                    }
                }
            }
        }

    }

    /**
     * A Mailbox row by local id only, not checked against any account.
     */
    private Mailbox mailboxById(long folderId) {
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.columnAnd("_id", folderId);
        return select.executeSingle();
    }

    /**
     * A Mailbox by account and folder server id; null when a synced mail names a folder that is
     * not stored.
     */
    private Mailbox mailboxByServerId(long accountId, String folderServerId) {
        Select select = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("serverId", folderServerId);
        return select.executeSingle();
    }

    /**
     * Deletes a mail's rows in the Attachment table of EmailProvider.db.
     */
    private void deleteAttachmentsOf(long accountId, long messageId) {
        Delete delete = new Delete(Attachment.class, getDatabaseName(), "Attachment");
        delete.columnAnd("accountKey", accountId);
        delete.columnAnd("messageKey", messageId);
        delete.execute();
    }

    // ---- MailDataService: the names the facades and the IMAP/EAS tasks call ----

    private static final String MESSAGE_TABLE = "Message";
    /**
     * Bodies live in a database of their own, so every body builder names it explicitly.
     */
    private static final String BODY_DATABASE = "EmailProviderBody.db";

    /**
     * A fresh builder on each call, on the Message table of getDatabaseName, so no where clause is
     * shared between callers.
     */
    private Select messageSelect() {
        return new Select(Message.class, getDatabaseName(), MESSAGE_TABLE);
    }

    private Update messageUpdate() {
        return new Update(Message.class, getDatabaseName(), MESSAGE_TABLE);
    }

    /**
     * Never returns null: a null row list gives an empty result.
     */
    public static List<MailSnippetModel> toSnippets(List<Message> messages) {
        List<MailSnippetModel> result = new ArrayList<MailSnippetModel>();
        if (messages != null) {
            for (Message message : messages) {
                result.add(buildMailSnippetModel(message));
            }
        }
        return result;
    }

    /**
     * Wraps a keyword for a contains-style LIKE. A null keyword becomes the empty string, and the
     * pattern %% matches every non-null value.
     */
    private static String like(String keyword) {
        return "%" + (keyword == null ? "" : keyword) + "%";
    }

    /**
     * Broadcasts one group with reason 1 holding the given added, changed and deleted snippets.
     * Null lists are skipped, and an empty group sends nothing.
     */
    private void notifyMails(long accountId, String accountName, List<MailSnippetModel> added,
                             List<MailSnippetModel> changed, List<MailSnippetModel> deleted) {
        MailGroupModel group = new MailGroupModel(accountId, accountName, 1);
        if (added != null) {
            for (MailSnippetModel model : added) {
                group.addAddedMail(model);
            }
        }
        if (changed != null) {
            for (MailSnippetModel model : changed) {
                group.addChangedMails(model);
            }
        }
        if (deleted != null) {
            for (MailSnippetModel model : deleted) {
                group.addDeletedMails(model);
            }
        }
        if (!group.isEmpty()) {
            DatasourceManager.getInstance().notifyMailChanged(group);
        }
    }

    /**
     * Snippets of the mails with these server ids; callers use it to capture rows before they are
     * moved or deleted.
     */
    private List<MailSnippetModel> queryByServerIds(long accountId, List<String> mailServerIds) {
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.andInList("syncServerId", mailServerIds);
        return toSnippets(select.<Message>execute());
    }

    /**
     * Adds the labels as local tags and broadcasts, without queuing any MessageSync row.
     */
    @Override
    public void addMailLabels(long accountId, String accountName, String mailServerId, List<String> labels) {
        addMailTags(accountId, accountName, mailServerId, labels);
    }

    /**
     * Delegates to handleSendMailOrDraftLocalDataStatus; folderId is the target folder of a sent
     * mail.
     */
    @Override
    public void applyMailUpdate(boolean isSyncMailDraft, long accountId, String accountName, long folderId, long mailId,
                                List<Attachment> attachments, List<Attachment> resources, SingleMailUpdateResult updateResult) {
        handleSendMailOrDraftLocalDataStatus(isSyncMailDraft, accountId, accountName, folderId, mailId,
                attachments, resources, updateResult);
    }

    /**
     * Same as applyMailUpdate.
     */
    @Override
    public void updateMailAfterSync(boolean isSyncMailDraft, long accountId, String accountName, long folderId, long mailId,
                                    List<Attachment> attachments, List<Attachment> resources, SingleMailUpdateResult updateResult) {
        applyMailUpdate(isSyncMailDraft, accountId, accountName, folderId, mailId, attachments, resources, updateResult);
    }

    /**
     * Delegates to handleMessageSyncResult.
     */
    @Override
    public void applyMailsUpdate(List<MessageSync> successMessages, List<MessageSync> failureMessages, MailsUpdateResult result) {
        handleMessageSyncResult(successMessages, failureMessages, result);
    }

    /**
     * Stores the meeting that belongs to a mail in its meetingInfo column, where the snippet's
     * calendar model is read from.
     */
    @Override
    public void attachCalendarEvent(long accountId, String accountName, Message message, Calendar calendar) {
        // A null message or calendar does nothing. The passed Message object is updated too, so
        // the snippet broadcast as changed (reason 1) shows the new meeting.
        if (message == null || calendar == null) {
            return;
        }
        message.mMeetingInfo = EmailDataFormat.calendarToJson(calendar);
        Update update = messageUpdate();
        update.addUpdateColumn("meetingInfo", message.mMeetingInfo);
        update.columnAnd("_id", message.mId);
        update.execute();
        notifyMails(accountId, accountName, null, java.util.Collections.singletonList(buildMailSnippetModel(message)), null);
    }

    /**
     * Drops the account's local mails and bodies and resets its folders' sync state, so the next
     * sync loads them again.
     */
    @Override
    public void clearMailCache(long accountId, String accountName) {
        // The message ids are collected first because bodies sit in the other database, keyed by
        // message id. They have to be read before the Message rows that hold them are deleted.
        Select ids = messageSelect();
        ids.addColumns("_id");
        ids.columnAnd("accountKey", accountId);
        List<Message> messages = ids.execute();
        if (messages != null && !messages.isEmpty()) {
            List<Long> messageIds = new ArrayList<Long>();
            for (Message message : messages) {
                messageIds.add(message.mId);
            }
            Delete deleteBody = new Delete(Body.class, BODY_DATABASE, "Body");
            deleteBody.andInList("messageKey", messageIds);
            deleteBody.execute();
        }
        Delete deleteMessages = new Delete(Message.class, getDatabaseName(), MESSAGE_TABLE);
        deleteMessages.columnAnd("accountKey", accountId);
        deleteMessages.execute();
        Update resetFolders = new Update(Mailbox.class, getDatabaseName(), "Mailbox");
        resetFolders.addUpdateColumn("syncKey", "0");
        resetFolders.addUpdateColumn("messageOldestServerId", "");
        resetFolders.columnAnd("accountKey", accountId);
        resetFolders.execute();
    }

    /**
     * Clears the account's whole local mail cache, exactly as clearMailCache does.
     */
    @Override
    public void cancelScheduledMail(long accountId, String accountName) {
        clearMailCache(accountId, accountName);
    }

    /**
     * Delegates to deleteMailByServerIdByUser, which also queues the server deletes.
     */
    @Override
    public void deleteMailsByIds(long accountId, String accountName, String... mailServerIds) {
        deleteMailByServerIdByUser(accountId, accountName, mailServerIds);
    }

    /**
     * Adds to snippets the local mails of each folder that are older than that
     * folder's oldest loaded server mail. Returns whether any folder added mails.
     */
    @Override
    public boolean fillMailSnippets(long accountId, long[] folderIds, String[] oldestServerIds, List<MailSnippetModel> snippets) {
        // A null folder id array or target list returns false. A folder with a missing or unknown
        // oldest id adds all its mails. Example: when the oldest loaded mail has time 1000, rows
        // below 1000 are added, newest first; rows at exactly 1000 are not.
        if (folderIds == null || snippets == null) {
            return false;
        }
        boolean added = false;
        for (int i = 0; i < folderIds.length; i++) {
            Select select = messageSelect();
            select.columnAnd("accountKey", accountId);
            select.columnAnd("mailboxKey", folderIds[i]);
            String oldest = oldestServerIds != null && i < oldestServerIds.length ? oldestServerIds[i] : null;
            if (!TextUtils.isEmpty(oldest)) {
                Message anchor = queryMessageByServerId(accountId, oldest);
                if (anchor != null) {
                    select.and("timeStamp<?", anchor.mTimeStamp);
                }
            }
            select.orderBy("timeStamp DESC");
            List<MailSnippetModel> found = toSnippets(select.<Message>execute());
            if (!found.isEmpty()) {
                snippets.addAll(found);
                added = true;
            }
        }
        return added;
    }

    /**
     * Delegates to queryMessageBodyById.
     */
    @Override
    public Body getMailBodyById(long accountId, long messageId) {
        return queryMessageBodyById(accountId, messageId);
    }

    /**
     * The stored HTML body of a mail, by server id (the mail html loaders hand it on).
     */
    @Override
    public String getMailSubject(long accountId, String mailServerId) {
        // Reads the HTML through queryMailHtmlBody: null when the row or its body is missing.
        return queryMailHtmlBody(accountId, mailServerId);
    }

    @Override
    public MessageSync getMessageSync(long accountId, long messageId, String mailServerId) {
        // Finds a pending sync row of any type in the account whose item id is either the local id
        // as text or the server id. A null server id is compared as the empty string.
        Select select = new Select(MessageSync.class, getDatabaseName(), "SyncMsg");
        select.columnAnd("accountId", accountId);
        select.where("(itemId=? OR itemId=?)", String.valueOf(messageId), mailServerId == null ? "" : mailServerId);
        return select.executeSingle();
    }

    /**
     * The body by server id: null when the row or its body row is missing.
     */
    @Override
    public Body getMailBody(long accountId, String mailServerId) {
        Message message = queryMessageByServerId(accountId, mailServerId);
        return message == null ? null : queryMessageBodyById(accountId, message.mId);
    }

    /**
     * Returns an empty list, not null, when the mail is unknown.
     */
    @Override
    public List<AttachmentModel> getMailAttachments(long accountId, String mailServerId) {
        Message message = queryMessageByServerId(accountId, mailServerId);
        if (message == null) {
            return new ArrayList<AttachmentModel>();
        }
        return DatasourceManager.getAttachmentDatasource().queryAttachmentModels(accountId, message.mId, -1);
    }

    /**
     * Reads the stored detail by server id; no server request is made here.
     */
    @Override
    public MailDetailModel getMailDetail(long accountId, String mailServerId) {
        return queryMailDetailByServerId(accountId, mailServerId);
    }

    /**
     * Same local read as getMailDetail.
     */
    @Override
    public MailDetailModel fetchMailDetail(long accountId, String mailServerId) {
        return queryMailDetailByServerId(accountId, mailServerId);
    }

    /**
     * Detail by local id within the account.
     */
    @Override
    public MailDetailModel getMailDetailById(long accountId, long mailId) {
        return queryMailDetailById(accountId, mailId);
    }

    /**
     * For each mail, changes its stored tags and broadcasts, then queues one sync row per tag. A
     * null id list does nothing. With null or empty tags the local methods return early and no
     * rows are queued.
     */
    private void changeTags(long accountId, String accountName, List<String> mailServerIds, List<String> tags, boolean add) {
        if (mailServerIds == null) {
            return;
        }
        for (String serverId : mailServerIds) {
            if (add) {
                addMailTags(accountId, accountName, serverId, tags);
            } else {
                removeMailTags(accountId, accountName, serverId, tags);
            }
            recordTagSync(accountId, serverId, tags, add);
        }
    }

    /**
     * Queues each added (MailTag) or removed (MailUntag) tag of a mail for the server, one tag a
     * row (ChangeTagsCommand reads them through getPendingMessageSyncs).
     */
    private void recordTagSync(long accountId, String mailServerId, List<String> tags, boolean add) {
        // Each tag is a separate row, so adding two tags to three mails saves six rows.
        for (String tag : tags == null ? new ArrayList<String>(0) : tags) {
            MessageSync sync = new MessageSync();
            sync.accountId = accountId;
            sync.itemId = mailServerId;
            sync.type = add ? MessageSync.SyncType.MailTag : MessageSync.SyncType.MailUntag;
            sync.data = tag;
            sync.save();
        }
    }

    /** Adds the tags to each mail. */
    @Override
    public void updateMailRecipients(long accountId, String accountName, List<String> mailServerIds, List<String> tags) {
        // Adds the tags and queues one MailTag row per tag and mail.
        changeTags(accountId, accountName, mailServerIds, tags, true);
    }

    /** Removes the tags from each mail. */
    @Override
    public void updateMailAddresses(long accountId, String accountName, List<String> mailServerIds, List<String> tags) {
        // Removes the tags and queues one MailUntag row per tag and mail.
        changeTags(accountId, accountName, mailServerIds, tags, false);
    }

    /**
     * Adds run before removes, so a tag present in both lists ends up removed.
     */
    @Override
    public void updateMailTags(long accountId, String accountName, List<String> mailServerIds, List<String> addTags, List<String> removeTags) {
        changeTags(accountId, accountName, mailServerIds, addTags, true);
        changeTags(accountId, accountName, mailServerIds, removeTags, false);
    }

    /**
     * Same as updateMailTags.
     */
    @Override
    public void addAndRemoveMailTags(long accountId, String accountName, List<String> mailServerIds, List<String> addTags, List<String> removeTags) {
        updateMailTags(accountId, accountName, mailServerIds, addTags, removeTags);
    }

    /**
     * Replaces a mail's tags. Returns false when the mail is not stored.
     */
    @Override
    public boolean setMailCategories(long accountId, String accountName, String mailServerId, List<String> tags) {
        // The whole tag string is replaced and no MessageSync row is queued. The updated row is
        // read again and broadcast as changed with reason 1.
        Message message = queryMessageByServerId(accountId, mailServerId);
        if (message == null) {
            return false;
        }
        boolean hasTags = tags != null && !tags.isEmpty();
        Update update = messageUpdate();
        update.addUpdateColumn("messageType", hasTags);
        update.addUpdateColumn("messageTag", hasTags ? EmailDataFormat.joinTokens(tags) : "");
        update.columnAnd("_id", message.mId);
        update.execute();
        notifyMails(accountId, accountName, null, java.util.Collections.singletonList(buildMailSnippetModel(queryMessageById(accountId, message.mId))), null);
        return true;
    }

    /**
     * Applies and queues only the difference between the stored and the wanted tags. Example:
     * stored [a, b] and wanted [b, c] give added [c] and removed [a], and the method returns true;
     * equal sets return false. tags must not be null, since it is copied into a new list.
     */
    @Override
    public boolean changeMailTags(long accountId, String accountName, String mailServerId, List<String> tags) {
        Message message = queryMessageTagsByServerId(accountId, mailServerId);
        List<String> removed = new ArrayList<>();
        if (message != null && !TextUtils.isEmpty(message.messageTags)) {
            removed.addAll(EmailDataFormat.parseShortTokens(message.messageTags));
        }
        List<String> added = new ArrayList<>(tags);
        added.removeAll(removed);
        removed.removeAll(tags);
        updateMailTags(accountId, accountName, java.util.Collections.singletonList(mailServerId), added, removed);
        return !added.isEmpty() || !removed.isEmpty();
    }

    /**
     * The oldest mail of a folder (the paging anchor of history loads).
     */
    @Override
    public Message getMessage(long accountId, long folderId) {
        // The oldest row of the folder by timeStamp, or null for an empty folder.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.orderBy("timeStamp ASC");
        select.limit(1);
        return select.executeSingle();
    }

    /**
     * Delegates to queryMessageById.
     */
    @Override
    public Message queryMessage(long accountId, long messageId) {
        return queryMessageById(accountId, messageId);
    }

    /**
     * Returns the mail's source message through its body's sourceMessageKey, as querySourceMessage
     * does.
     */
    @Override
    public Message findMessage(long accountId, long messageId) {
        return queryMailSourceMessage(accountId, messageId);
    }

    /**
     * Delegates to queryMailSourceMessage.
     */
    @Override
    public Message querySourceMessage(long accountId, long messageId) {
        return queryMailSourceMessage(accountId, messageId);
    }

    /**
     * The key is treated as a server id.
     */
    @Override
    public Message getMessageByKey(long accountId, String key) {
        return queryMessageByServerId(accountId, key);
    }

    /**
     * Delegates to queryMessageByServerId.
     */
    @Override
    public Message queryMailByServerId(long accountId, String mailServerId) {
        return queryMessageByServerId(accountId, mailServerId);
    }

    /**
     * Mails with the tag that are older than endTime, newest first.
     */
    @Override
    public List<MailSnippetModel> getMailSnippets(long accountId, String tag, long endTime) {
        // An endTime of 0 or below means no upper bound; otherwise only strictly older mails are
        // kept. tag must be non-empty, because an empty one makes queryAllLocalMailsByTag return
        // null.
        List<MailSnippetModel> result = new ArrayList<MailSnippetModel>();
        for (MailSnippetModel model : queryAllLocalMailsByTag(accountId, tag)) {
            if (endTime <= 0 || model.timeStamp < endTime) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Delegates to queryAllLocalMails with the same folder and conversation filter.
     */
    @Override
    public List<MailSnippetModel> getMailSnippetsByFolder(long accountId, long folderId, String conversationId) {
        return queryAllLocalMails(accountId, folderId, conversationId);
    }

    /**
     * Same query as getMailSnippetsByFolder.
     */
    @Override
    public List<MailSnippetModel> queryLocalMails(long accountId, long folderId, String conversationId) {
        return queryAllLocalMails(accountId, folderId, conversationId);
    }

    /**
     * Stores a mail that was just sent (SMTP) as a row of the given folder.
     */
    @Override
    public void insertMailSnippet(long accountId, String accountName, MailSnippetModel snippet, long folderId) {
        // Only the server id, subject and time are copied; the time falls back to now when it is
        // not positive. The row is stored as read and loaded, then reported as added with reason
        // 1. The caller's snippet gets the folder id set.
        if (snippet == null) {
            return;
        }
        Message message = new Message();
        message.mAccountKey = accountId;
        message.mMailboxKey = folderId;
        message.mServerId = snippet.serverId;
        message.mSubject = snippet.subject;
        message.mTimeStamp = snippet.timeStamp > 0 ? snippet.timeStamp : System.currentTimeMillis();
        message.mFlagRead = true;
        message.mFlagLoaded = Message.FLAG_LOADED_COMPLETE;
        message.mId = message.save();
        snippet.folderId = folderId;
        notifyMails(accountId, accountName, java.util.Collections.singletonList(buildMailSnippetModel(message)), null, null);
    }

    /**
     * Writes the snippet (summary) of a mail by local id.
     */
    @Override
    public void moveMailToFolder(long accountId, String accountName, long mailId, String summary) {
        // The update is scoped to the account, while the read below matches by id only.
        Update update = messageUpdate();
        update.addUpdateColumn("snippet", summary);
        update.columnAnd("_id", mailId);
        update.columnAnd("accountKey", accountId);
        update.execute();
        // the list shows the fetched snippet in place of "(No text)"
        Select changed = messageSelect();
        changed.columnAnd("_id", mailId);
        // Broadcast as changed with reason 1; an id with no row sends nothing.
        notifyMails(accountId, accountName, null, toSnippets(changed.<Message>execute()), null);
    }

    @Override
    public void moveMailsToFolder(long accountId, String accountName, long folderId, String folderServerId, String... mailServerIds) {
        // The snapshot is taken before the move, so the deleted entries still carry the source
        // folder the list is showing.
        List<MailSnippetModel> moved = queryByServerIds(accountId, java.util.Arrays.asList(mailServerIds));
        moveMailToNewFolder(accountId, folderId, folderServerId, mailServerIds);
        // the moved mails leave the list they were shown in at once, as deleted ones do
        notifyMails(accountId, accountName, null, null, moved);
    }

    /**
     * Moves the mails into the given folder and queues the move, without any broadcast.
     */
    @Override
    public void revokeMail(long accountId, String accountName, long folderId, String folderServerId, String... mailServerIds) {
        moveMailToNewFolder(accountId, folderId, folderServerId, mailServerIds);
    }

    /**
     * Deleting with a trash folder moves the mails there; without one they are deleted.
     */
    @Override
    public void forwardMail(long accountId, String accountName, long trashFolderId, String trashFolderServerId,
                            boolean moveToTrash, String... mailServerIds) {
        // A trash id of 0 or below always deletes, whatever moveToTrash says.
        if (moveToTrash && trashFolderId > 0) {
            moveMailToNewFolder(accountId, trashFolderId, trashFolderServerId, mailServerIds);
        } else {
            deleteMailByServerIdByUser(accountId, accountName, mailServerIds);
        }
    }

    /**
     * Removes the mails from the list (after a move or delete was handed to the server).
     */
    @Override
    public void setMailsPinned(long accountId, String accountName, boolean keep, String... mailServerIds) {
        // keep set to true, or no ids, does nothing. Otherwise the rows are deleted locally with
        // no sync row queued, and reported as deleted with reason 1.
        if (keep || mailServerIds == null || mailServerIds.length == 0) {
            return;
        }
        List<MailSnippetModel> deleted = queryByServerIds(accountId, java.util.Arrays.asList(mailServerIds));
        Delete delete = new Delete(Message.class, getDatabaseName(), MESSAGE_TABLE);
        delete.columnAnd("accountKey", accountId);
        delete.andIn("syncServerId", (Object[]) mailServerIds);
        delete.execute();
        notifyMails(accountId, accountName, null, null, deleted);
    }

    /**
     * Each result is saved or updated first. Then all of them are read again and reported as added
     * with reason 1, including mails that were already stored.
     */
    @Override
    public void searchMailsRemote(long accountId, String accountName, String tag, SearchMailResult searchResult) {
        if (searchResult == null || searchResult.getMailList() == null) {
            return;
        }
        List<String> serverIds = new ArrayList<>();
        for (Mail mail : searchResult.getMailList()) {
            saveSearchMail(accountName, accountId, mail);
            serverIds.add(mail.getItemId());
        }
        // the tag's list hears of its mails, also of those in folders not synced yet
        notifyMails(accountId, accountName, queryByServerIds(accountId, serverIds), null, null);
    }

    /**
     * Stores a mail the server returned (detail load), then the caller reads it back.
     */
    @Override
    public void sendMail(long accountId, String accountName, Mail mail) {
        // Stores through handleLoadMailDetail: an update by server id, or an insert with folder
        // -1.
        handleLoadMailDetail(accountId, mail);
    }

    /**
     * The boolean is the read state; type 2 rows are queued.
     */
    @Override
    public void setMailsFlagged(long accountId, String accountName, boolean read, String... mailServerIds) {
        changeMailReadStatus(accountId, accountName, read, mailServerIds);
    }

    /**
     * The boolean is the favorite state; type 3 rows are queued.
     */
    @Override
    public void setMailsArchived(long accountId, String accountName, boolean favorite, String... mailServerIds) {
        changeMailFavorite(accountId, accountName, favorite, mailServerIds);
    }

    /**
     * The pending send row (type 1), or null.
     */
    @Override
    public MessageSync getMessageSyncByKey(long accountId, long messageId) {
        return querySendMailOrDraftSync(accountId, messageId);
    }

    /**
     * Same lookup as getMessageSyncByKey.
     */
    @Override
    public MessageSync queryMessageSync(long accountId, long messageId) {
        return querySendMailOrDraftSync(accountId, messageId);
    }

    /**
     * Creates or resets the pending send row, as saveSendMailOrDraftSyncMessage does; it writes to
     * the database and does not only look up.
     */
    @Override
    public MessageSync getMessageSyncById(long accountId, long messageId) {
        return saveSendMailOrDraftSyncMessage(accountId, messageId);
    }

    /**
     * Same create-or-reset as getMessageSyncById.
     */
    @Override
    public MessageSync queryMessageSyncById(long accountId, long messageId) {
        return saveSendMailOrDraftSyncMessage(accountId, messageId);
    }

    /**
     * Sync rows of the account, of every type when type is null. No retry cap applies here.
     */
    private List<MessageSync> querySyncs(long accountId, Integer type) {
        Select select = new Select(MessageSync.class, getDatabaseName(), "SyncMsg");
        select.columnAnd("accountId", accountId);
        if (type != null) {
            select.columnAnd("type", type);
        }
        return select.execute();
    }

    /** Tag changes still waiting for the server. */
    @Override
    public List<MessageSync> getPendingMessageSyncs(long accountId) {
        // Tag adds come first, then tag removes; within each type, rows keep the order the query
        // returns.
        List<MessageSync> syncs = new ArrayList<>();
        for (int type : new int[]{MessageSync.SyncType.MailTag, MessageSync.SyncType.MailUntag}) {
            List<MessageSync> found = querySyncs(accountId, type);
            if (found != null) {
                syncs.addAll(found);
            }
        }
        return syncs;
    }

    /**
     * Every pending sync row of the account, of any type.
     */
    @Override
    public List<MessageSync> getAllMessageSyncs(long accountId) {
        return querySyncs(accountId, null);
    }

    /**
     * Pending send rows, without the retry cap the read, favorite and move lists use.
     */
    @Override
    public List<MessageSync> getSentMessageSyncs(long accountId) {
        return querySyncs(accountId, 1);
    }

    /**
     * Pending deletes (type 4).
     */
    @Override
    public List<MessageSync> getDeleteSyncList(long accountId) {
        return queryAllWaitingDeleteList(accountId);
    }

    /**
     * Pending moves (type 5), capped at 10 failures.
     */
    @Override
    public List<MessageSync> getMoveSyncList(long accountId) {
        return queryWaitingSyncMoveList(accountId);
    }

    /**
     * The server ids of every row in the folder, in query order.
     */
    @Override
    public List<String> getFolderMailIds(long accountId, long folderId) {
        Select select = messageSelect();
        select.addColumns("_id", "syncServerId");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        List<String> ids = new ArrayList<String>();
        List<Message> messages = select.execute();
        if (messages != null) {
            for (Message message : messages) {
                ids.add(message.mServerId);
            }
        }
        return ids;
    }

    /**
     * Local ids of the folder's mails whose time lies in [start, end], both ends included.
     */
    @Override
    public List<Long> getMailIdsInRange(long accountId, long folderId, long start, long end) {
        Select select = messageSelect();
        select.addColumns("_id");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.and("timeStamp>=?", start);
        select.and("timeStamp<=?", end);
        List<Long> ids = new ArrayList<Long>();
        List<Message> messages = select.execute();
        if (messages != null) {
            for (Message message : messages) {
                ids.add(message.mId);
            }
        }
        return ids;
    }

    /**
     * The newest server time stamp stored in a folder: IMAP loads mails above it.
     */
    @Override
    public long getMailSyncVersion(long accountId, long folderId) {
        // Returns 0 for an empty folder. setMailSyncVersionById writes this same column with the
        // current time.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.orderBy("syncServerTimeStamp DESC");
        select.limit(1);
        Message message = select.executeSingle();
        return message == null ? 0 : message.mServerTimeStamp;
    }

    /**
     * Stamps the mail's syncServerTimeStamp with the current time.
     */
    @Override
    public void setMailSyncVersionById(long accountId, long mailId) {
        Update update = messageUpdate();
        update.addUpdateColumn("syncServerTimeStamp", System.currentTimeMillis());
        update.columnAnd("_id", mailId);
        update.columnAnd("accountKey", accountId);
        update.execute();
    }

    /**
     * A snippet by server id, or null.
     */
    @Override
    public MailSnippetModel getMailSnippet(long accountId, String mailServerId) {
        Message message = queryMessageByServerId(accountId, mailServerId);
        return message == null ? null : buildMailSnippetModel(message);
    }

    /**
     * Delegates to queryMailSnippetById.
     */
    @Override
    public MailSnippetModel queryMailSnippet(long accountId, long mailId) {
        return queryMailSnippetById(accountId, mailId);
    }

    /**
     * The highest IMAP uid stored in a folder (new mails are fetched above it).
     */
    @Override
    public long getMailFolderId(long accountId, long folderId) {
        // The uid of the folder's first row when ordered by uid descending, or 0 for an empty
        // folder.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.orderBy("uid DESC");
        select.limit(1);
        Message message = select.executeSingle();
        return message == null ? 0 : message.mUid;
    }

    /**
     * Passes the caller's send choice through to saveOrUpdateDraft.
     */
    @Override
    public long saveNewMail(long accountId, String accountName, boolean notify, AddressModel from, NewMailModel mail, boolean sendOperation) {
        return saveOrUpdateDraft(accountId, accountName, notify, from, mail, sendOperation);
    }

    /**
     * Always saves as a send, so the mail moves to the outbox.
     */
    @Override
    public long saveSendingMail(long accountId, String accountName, boolean notify, AddressModel from, NewMailModel mail, boolean sendOperation) {
        return saveOrUpdateDraft(accountId, accountName, notify, from, mail, true);
    }

    /**
     * Delegates to the single-folder handleMailSyncResults and returns its group.
     */
    @Override
    public MailGroupModel syncMailGroup(long accountId, String accountName, long folderId, boolean forceFullSync,
                                        boolean isUpdateSyncKey, SyncMailResult syncResult, boolean isSaveOldestItemId,
                                        boolean isNotifyFolderChanged, boolean isClientAskForPush, int reason, MailApi mailApi) {
        return handleMailSyncResults(accountId, accountName, folderId, forceFullSync, isUpdateSyncKey, syncResult,
                isSaveOldestItemId, isNotifyFolderChanged, isClientAskForPush);
    }

    /**
     * Delegates to the multi-folder handleMailSyncResults.
     */
    @Override
    public void syncMailGroups(long accountId, String accountName, long[] folderIds, boolean[] forceFullSync,
                               boolean[] isUpdateSyncKey, SyncMailResult[] syncResults, boolean[] isSaveOldestItemId,
                               boolean[] isNotifyFolderChanged, boolean isClientAskForPush, int reason, MailApi mailApi) {
        handleMailSyncResults(accountId, accountName, folderIds, forceFullSync, isUpdateSyncKey, syncResults,
                isSaveOldestItemId, isNotifyFolderChanged, isClientAskForPush);
    }

    /**
     * Writes a mail's HTML and text body (by server id), creating the body row when missing.
     */
    @Override
    public void updateMailBody(long accountId, String mailServerId, String html, String text) {
        // The row is found by server id, and nothing is written when it is unknown. An existing
        // body gets both columns replaced; a missing one is created with both. The row is then
        // marked FLAG_LOADED_COMPLETE.
        Message message = queryMessageByServerId(accountId, mailServerId);
        if (message == null) {
            return;
        }
        Body body = queryMessageBodyById(accountId, message.mId);
        if (body == null) {
            body = new Body();
            body.mMessageKey = message.mId;
            body.mAccountKey = accountId;
            body.mHtmlContent = html;
            body.mTextContent = text;
            body.save();
        } else {
            Update updateBody = new Update(Body.class, BODY_DATABASE, "Body");
            updateBody.addUpdateColumn("htmlContent", html);
            updateBody.addUpdateColumn("textContent", text);
            updateBody.columnAnd("_id", body.mId);
            updateBody.execute();
        }
        Update update = messageUpdate();
        update.addUpdateColumn("flagLoaded", Message.FLAG_LOADED_COMPLETE);
        update.columnAnd("_id", message.mId);
        update.execute();
    }

    /**
     * Writes the mail body, as updateMailBody does.
     */
    @Override
    public void renameMailFolder(long accountId, String mailServerId, String html, String text) {
        updateMailBody(accountId, mailServerId, html, text);
    }

    /**
     * Writes the mail body, as updateMailBody does.
     */
    @Override
    public void setMailLabel(long accountId, String mailServerId, String html, String text) {
        updateMailBody(accountId, mailServerId, html, text);
    }

    /**
     * Sets flagLoaded to FLAG_LOADED_UNLOADED; the body row is left as it is.
     */
    @Override
    public void onMailDetailLoadFailed(long accountId, String mailServerId) {
        Update update = messageUpdate();
        update.addUpdateColumn("flagLoaded", Message.FLAG_LOADED_UNLOADED);
        update.columnAnd("accountKey", accountId);
        update.columnAnd("syncServerId", mailServerId);
        update.execute();
    }

    /**
     * Records a send result on the mail: a failed send keeps the mail (marked failed) where it is.
     */
    @Override
    public void updateSendStatus(long accountId, long mailId, long folderId, int status, String errorMsg) {
        Message message = queryMessageById(accountId, mailId);
        if (message == null) {
            return;
        }
        // Status 0 clears the send-failed bit, and any other status sets it; other flag bits are
        // kept. Example: flags 0x20001 with status 1 become 0x20001 | FLAG_TYPE_SEND_FAILED. The
        // mail also moves to folderId.
        int flags = status == 0 ? (message.mFlags & ~Message.MessageFlag.FLAG_TYPE_SEND_FAILED)
                : (message.mFlags | Message.MessageFlag.FLAG_TYPE_SEND_FAILED);
        Update update = messageUpdate();
        update.addUpdateColumn("flags", flags);
        update.addUpdateColumn("mailboxKey", folderId);
        update.columnAnd("_id", mailId);
        update.execute();
    }

    /**
     * Same as updateSendStatus.
     */
    @Override
    public void updateMailFolder(long accountId, long mailId, long folderId, int status, String errorMsg) {
        updateSendStatus(accountId, mailId, folderId, status, errorMsg);
    }

    /**
     * Clears a mail's failed mark before it is handed to the send command again.
     */
    @Override
    public void prepareMailForSend(long accountId, long mailId) {
        Message message = queryMessageById(accountId, mailId);
        if (message != null) {
            // Passes the mail's current folder, so only the failed bit changes.
            updateSendStatus(accountId, mailId, message.mMailboxKey, 0, null);
        }
    }

    /**
     * Takes a mail back from the outbox into drafts and drops its pending send.
     */
    @Override
    public void cancelOutgoingMail(long accountId, String accountName, long mailId) {
        // Without a drafts mailbox (type 3) the mail stays where it is, but its pending send row
        // is still removed. The row is removed the way a success would remove it, without touching
        // synccount, and no broadcast is sent.
        Select draftsSelect = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        draftsSelect.columnAnd("accountKey", accountId);
        draftsSelect.columnAnd("type", 3);
        Mailbox drafts = draftsSelect.executeSingle();
        if (drafts != null) {
            Update update = messageUpdate();
            update.addUpdateColumn("mailboxKey", drafts.mId);
            update.columnAnd("_id", mailId);
            update.execute();
        }
        MessageSync sync = querySendMailOrDraftSync(accountId, mailId);
        if (sync != null) {
            handleSendMailOrDraftSyncResult(true, sync, false);
        }
    }

    /**
     * Delegates to handleSendMailOrDraftSyncResult.
     */
    @Override
    public void updateMessageSync(boolean isSuccess, MessageSync messageSync, boolean executeFail) {
        handleSendMailOrDraftSyncResult(isSuccess, messageSync, executeFail);
    }

    @Override
    public void updateSrcServerId(long accountId, long mailId, String srcServerId) {
        // Stored in the pending send row's extenddata; nothing happens when there is no such row.
        MessageSync sync = querySendMailOrDraftSync(accountId, mailId);
        if (sync == null) {
            return;
        }
        Update update = new Update(MessageSync.class, getDatabaseName(), "SyncMsg");
        update.addUpdateColumn("extenddata", srcServerId);
        update.columnAnd("_id", sync.id);
        update.execute();
    }

    @Override
    public List<MailSnippetModel> getMailSnippetsPaged(long accountId, String accountName, boolean onlyInbox, int limit, int offset) {
        // With onlyInbox but no type 0 mailbox, every folder is paged.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        if (onlyInbox) {
            Select inboxSelect = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
            inboxSelect.columnAnd("accountKey", accountId);
            inboxSelect.columnAnd("type", 0);
            Mailbox inbox = inboxSelect.executeSingle();
            if (inbox != null) {
                select.columnAnd("mailboxKey", inbox.mId);
            }
        }
        select.orderBy("timeStamp DESC");
        // SQLite's LIMIT offset,count form: offset 40 and limit 20 give 40,20, which skips 40 rows
        // and returns the next 20.
        select.limit(offset + "," + limit);
        return toSnippets(select.<Message>execute());
    }

    /**
     * The folder's mails older than the given mail, newest first.
     */
    @Override
    public List<MailSnippetModel> getThreadSnippets(long accountId, long folderId, String oldestServerId) {
        // Without an anchor, the whole folder is returned. The anchor's own time is excluded,
        // because the test is strictly older.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        Message anchor = TextUtils.isEmpty(oldestServerId) ? null : queryMessageByServerId(accountId, oldestServerId);
        if (anchor != null) {
            select.and("timeStamp<?", anchor.mTimeStamp);
        }
        select.orderBy("timeStamp DESC");
        return toSnippets(select.<Message>execute());
    }

    /**
     * A count of 0 or below returns the whole folder.
     */
    @Override
    public List<MailSnippetModel> queryMailSnippetList(long accountId, long folderId, int count) {
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.orderBy("timeStamp DESC");
        if (count > 0) {
            select.limit(count);
        }
        return toSnippets(select.<Message>execute());
    }

    /**
     * Across every folder of the account; a count of 0 or below means no limit.
     */
    @Override
    public List<MailSnippetModel> getRecentMailSnippets(long accountId, String accountName, int count) {
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.orderBy("timeStamp DESC");
        if (count > 0) {
            select.limit(count);
        }
        return toSnippets(select.<Message>execute());
    }

    /**
     * With a limit of 0 or below the offset is ignored too, and the whole folder comes back newest
     * first.
     */
    @Override
    public List<Message> queryMailSnippets(long accountId, String accountName, long folderId, int offset, int type, int limit) {
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.orderBy("timeStamp DESC");
        if (limit > 0) {
            select.limit(offset + "," + limit);
        }
        return select.execute();
    }

    /**
     * Keeps the folder's first page marked as loaded-list rows: the rows past the first limit mails
     * are dropped, so the list shows what the last sync returned.
     */
    @Override
    public void syncMailSnippets(long accountId, String accountName, long folderId, int offset, int type, int limit) {
        // Reads the whole folder newest first and deletes every row after position offset + limit.
        // Example: offset 0, limit 20 and 25 stored rows delete the five oldest, while 20 or fewer
        // rows delete nothing. Nothing is broadcast.
        if (limit <= 0) {
            return;
        }
        List<Message> all = queryMailSnippets(accountId, accountName, folderId, 0, type, -1);
        if (all == null || all.size() <= offset + limit) {
            return;
        }
        List<Long> dropIds = new ArrayList<Long>();
        for (int i = offset + limit; i < all.size(); i++) {
            dropIds.add(all.get(i).mId);
        }
        Delete delete = new Delete(Message.class, getDatabaseName(), MESSAGE_TABLE);
        delete.andInList("_id", dropIds);
        delete.execute();
    }

    @Override
    public Map<String, FolderModel> getFolders(long accountId, String... mailServerIds) {
        return queryMailFoldersByServerId(accountId, mailServerIds);
    }

    @Override
    public HashMap<String, String> queryAllFolderMsgCountStatus() {
        return getAllFolderStateCount();
    }

    /**
     * New (unread, not yet visited) mail counts per account name and folder.
     */
    @Override
    public Map<String, NewMailNumModel> queryNewMailCount() {
        // Runs over every mailbox of every account. Each account name is fetched from the
        // framework data store once per account id; when the store or the account is missing, the
        // id as text is used. Each folder's count is its unread mails newer than the folder's last
        // visit time.
        Map<String, NewMailNumModel> result = new HashMap<String, NewMailNumModel>();
        Select boxes = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        List<Mailbox> mailboxes = boxes.execute();
        if (mailboxes == null) {
            return result;
        }
        Map<Long, String> accountNames = new HashMap<Long, String>();
        for (Mailbox mailbox : mailboxes) {
            String name = accountNames.get(mailbox.mAccountKey);
            if (name == null) {
                com.alibaba.alimei.framework.model.UserAccountModel account =
                        app.account.api.FrameworkFacade.getDataStore() == null ? null
                                : app.account.api.FrameworkFacade.getDataStore().getAccountById(mailbox.mAccountKey);
                // Folders of accounts that map to the same name share one NewMailNumModel.
                name = account == null ? String.valueOf(mailbox.mAccountKey) : account.accountName;
                accountNames.put(mailbox.mAccountKey, name);
            }
            NewMailNumModel model = result.get(name);
            if (model == null) {
                model = new NewMailNumModel();
                result.put(name, model);
            }
            Select count = messageSelect();
            count.columnAnd("mailboxKey", mailbox.mId);
            count.columnAnd("flagRead", false);
            // Only mails newer than the folder's last visit count, so opening a folder and
            // stamping mLastVisitTime resets its count.
            count.and("timeStamp>?", mailbox.mLastVisitTime);
            model.mFolderNewCountMap.put(mailbox.mId, (long) count.count());
        }
        return result;
    }

    /**
     * One account's mailboxes, each mapped to its unread mails newer than its last visit time. An
     * account without mailboxes gives an empty map.
     */
    @Override
    public Map<Long, Long> queryNewMailCounts(long accountId) {
        Map<Long, Long> result = new HashMap<Long, Long>();
        Select boxes = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
        boxes.columnAnd("accountKey", accountId);
        List<Mailbox> mailboxes = boxes.execute();
        if (mailboxes != null) {
            for (Mailbox mailbox : mailboxes) {
                Select count = messageSelect();
                count.columnAnd("mailboxKey", mailbox.mId);
                count.columnAnd("flagRead", false);
                count.and("timeStamp>?", mailbox.mLastVisitTime);
                result.put(mailbox.mId, (long) count.count());
            }
        }
        return result;
    }

    /**
     * Unread mails of a folder, narrowed by the list filter (important, attachment, follow-up, tag).
     */
    @Override
    public int queryFolderUnreadCount(long accountId, long folderId, MailFilterModel filter) {
        // Unread mails of the folder within the account, with the filter narrowing them further.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.columnAnd("flagRead", false);
        if (filter != null) {
            switch (filter.mFilterType) {
                case MailFilterModel.MailImportant:
                    // Important means priority above 0; setMailImportant writes 1.
                    select.and("priority>?", 0);
                    break;
                case MailFilterModel.MailAttachment:
                    select.columnAnd("flagAttachment", true);
                    break;
                case MailFilterModel.MailFollowup:
                    select.columnAnd("flagFavorite", true);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(filter.mTag)) {
                // The raw tag is used here, without wrapToken, so any tag string containing it as
                // text matches.
                select.and("messageTag LIKE ?", like(filter.mTag));
            }
        }
        return select.count();
    }

    /**
     * Unread mails across the whole account whose tag string contains the wrapped tag.
     */
    @Override
    public int getTagNewMailCount(long accountId, String tag, boolean isConversation) {
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.columnAnd("flagRead", false);
        select.and("messageTag LIKE ?", like(EmailDataFormat.wrapToken(tag)));
        return select.count();
    }

    /**
     * True when at least one mail of the account carries the tag, read or not.
     */
    @Override
    public boolean hasLocalTagMail(long accountId, String tag) {
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.and("messageTag LIKE ?", like(EmailDataFormat.wrapToken(tag)));
        return select.count() > 0;
    }

    /**
     * Delegates to queryAllLocalMailsByTag, which returns null for an empty tag.
     */
    @Override
    public List<MailSnippetModel> queryAllMailsByTag(long accountId, String tag) {
        return queryAllLocalMailsByTag(accountId, tag);
    }

    /**
     * Delegates to queryLocalMailsByTag; folderId -1 means every folder.
     */
    @Override
    public List<MailSnippetModel> queryMailsByTag(long accountId, long folderId, String tag) {
        return queryLocalMailsByTag(accountId, folderId, tag);
    }

    /**
     * Only mails whose read state differs are passed to changeMailReadStatus, so mails already in
     * the wanted state queue no sync row. tag must be non-empty, since an empty one makes the tag
     * query return null.
     */
    private void changeReadByTag(long accountId, String accountName, String tag, boolean read) {
        List<String> serverIds = new ArrayList<String>();
        for (MailSnippetModel model : queryAllLocalMailsByTag(accountId, tag)) {
            if (model.isRead != read) {
                serverIds.add(model.serverId);
            }
        }
        if (!serverIds.isEmpty()) {
            changeMailReadStatus(accountId, accountName, read, serverIds.toArray(new String[0]));
        }
    }

    /**
     * Same as changeReadByTag.
     */
    @Override
    public void changeAllMailReadStatusByTag(long accountId, String accountName, String tag, boolean read) {
        changeReadByTag(accountId, accountName, tag, read);
    }

    /**
     * Same as changeReadByTag.
     */
    @Override
    public void changeMailReadStatusByTag(long accountId, String accountName, String tag, boolean read) {
        changeReadByTag(accountId, accountName, tag, read);
    }

    /**
     * Marks every mail of a folder (up to the given mail, when one is named) read or unread.
     */
    @Override
    public void changeAllMailReadStatus(long accountId, String accountName, long folderId, String beforeServerId, boolean read) {
        // Only rows in the opposite state are selected, so mails already matching queue nothing.
        // With an anchor the cut is inclusive: the anchor and older mails change, newer ones do
        // not. Example: an anchor at time 500 changes rows at 500 and 300, not one at 700.
        Select select = messageSelect();
        select.addColumns("_id", "syncServerId", "timeStamp");
        select.columnAnd("accountKey", accountId);
        select.columnAnd("mailboxKey", folderId);
        select.columnAnd("flagRead", !read);
        Message anchor = TextUtils.isEmpty(beforeServerId) ? null : queryMessageByServerId(accountId, beforeServerId);
        if (anchor != null) {
            select.and("timeStamp<=?", anchor.mTimeStamp);
        }
        List<Message> messages = select.execute();
        if (messages == null || messages.isEmpty()) {
            return;
        }
        String[] serverIds = new String[messages.size()];
        for (int i = 0; i < serverIds.length; i++) {
            serverIds[i] = messages.get(i).mServerId;
        }
        changeMailReadStatus(accountId, accountName, read, serverIds);
    }

    /**
     * The newest count mails of the account as detail models.
     */
    @Override
    public List<MailDetailModel> queryLatestMails(int count, long accountId) {
        return queryLocalMails(count, accountId);
    }

    /**
     * Unloaded mails, as queryAllUnloadedMails returns them.
     */
    @Override
    public List<MailDetailModel> queryUnloadedMails(long accountId) {
        return queryAllUnloadedMails(accountId);
    }

    /**
     * Favorite mails, newest first.
     */
    @Override
    public List<MailSnippetModel> queryAllFavoriteMails(long accountId) {
        return queryAllLocalFavoriteMails(accountId);
    }

    /**
     * Up to 20 recently read mails.
     */
    @Override
    public List<MailSnippetModel> queryRecentReadMails(long accountId) {
        return queryAllRecentReadMails(accountId);
    }

    /**
     * Mails sent by or to the address, newest first.
     */
    @Override
    public List<MailSnippetModel> queryRelatedMails(long accountId, String email) {
        // Matches the address text anywhere in the from, to or cc JSON; bcc is not searched. A
        // null email matches every row where those columns are not null, because like turns it
        // into %%.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.and("(fromList LIKE ? OR toList LIKE ? OR ccList LIKE ?)", like(email), like(email), like(email));
        select.orderBy("timeStamp DESC");
        return toSnippets(select.<Message>execute());
    }

    /**
     * The newest mails of the account (all of them when limit is not positive).
     */
    @Override
    public List<MailSnippetModel> queryAllMails(long accountId, int limit) {
        // Snippets of the account across every folder.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.orderBy("timeStamp DESC");
        if (limit > 0) {
            select.limit(limit);
        }
        return toSnippets(select.<Message>execute());
    }

    /**
     * Builds a LIKE search over the fields the bits select, all joined with OR inside one
     * parenthesis and ANDed with the account. Example: fieldFlag 3, sender and receivers, gives
     * (fromList LIKE ? OR displayName LIKE ? OR toList LIKE ? OR ccList LIKE ?) with four copies
     * of the pattern.
     */
    private Select keywordSelect(long accountId, String keyword, int fieldFlag) {
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        String pattern = like(keyword);
        List<String> conditions = new ArrayList<String>();
        List<Object> args = new ArrayList<Object>();
        // fieldFlag bits: 1 sender, 2 receivers, 4 subject, 8 body snippet; 0 means every field.
        if (fieldFlag == 0 || (fieldFlag & 1) != 0) {
            conditions.add("fromList LIKE ?");
            conditions.add("displayName LIKE ?");
            args.add(pattern);
            args.add(pattern);
        }
        if (fieldFlag == 0 || (fieldFlag & 2) != 0) {
            conditions.add("toList LIKE ?");
            conditions.add("ccList LIKE ?");
            args.add(pattern);
            args.add(pattern);
        }
        if (fieldFlag == 0 || (fieldFlag & 4) != 0) {
            conditions.add("subject LIKE ?");
            args.add(pattern);
        }
        if (fieldFlag == 0 || (fieldFlag & 8) != 0) {
            conditions.add("snippet LIKE ?");
            args.add(pattern);
        }
        // args.toArray() fills the placeholders in the order the conditions were added, so every
        // condition's argument must be added right after it.
        select.and("(" + TextUtils.join(" OR ", conditions) + ")", args.toArray());
        select.orderBy("timeStamp DESC");
        return select;
    }

    /**
     * The fields (keywordSelect's bits) that each search type looks in: the callers pass
     * MailSearchResultModel.MailSearchType ordinals (0 all, 1 body, 2 subject, 3 sender, 4 receivers,
     * 5 sender and receivers, 6 attachment name: mails with attachments by subject or sender, 7 mails
     * exchanged with a contact).
     */
    private static final int[] SEARCH_TYPE_FIELDS = {0, 8, 4, 1, 2, 1 | 2, 1 | 4, 1 | 2};

    /**
     * fieldFlag is a search type index into SEARCH_TYPE_FIELDS, not a bit set; values outside 0 to
     * 7 throw ArrayIndexOutOfBoundsException. Example: type 5 maps to 1 | 2, which searches the
     * sender and receiver columns.
     */
    @Override
    public List<MailSnippetModel> searchMails(long accountId, String keyword, int fieldFlag) {
        return toSnippets(keywordSelect(accountId, keyword, SEARCH_TYPE_FIELDS[fieldFlag]).<Message>execute());
    }

    @Override
    public List<MailSnippetModel> searchMailsByPage(long accountId, String keyword, int fieldFlag, int pageSize, int pageIndex) {
        // Example: pageIndex 40 and pageSize 20 give LIMIT 40,20, and a negative pageIndex starts
        // at 0.
        Select select = keywordSelect(accountId, keyword, SEARCH_TYPE_FIELDS[fieldFlag]);
        // pageIndex is the offset MailApi names: the search screens pass the count of mails they list
        select.limit(Math.max(pageIndex, 0) + "," + pageSize);
        return toSnippets(select.<Message>execute());
    }

    /**
     * Searches every field (type 0), paged the same way as searchMailsByPage.
     */
    @Override
    public List<MailSnippetModel> searchMailsByFilter(long accountId, String keyword, SearchMailFilter filter, int pageIndex, int pageSize) {
        return searchMailsByPage(accountId, keyword, 0, pageSize, pageIndex);
    }

    /**
     * Maps rows to attachment search results carrying only subject, snippet, attachment flag,
     * time, read state, folder and server id.
     */
    private List<MailAttachmentSearchModel> toAttachmentResults(List<Message> messages) {
        List<MailAttachmentSearchModel> result = new ArrayList<MailAttachmentSearchModel>();
        if (messages != null) {
            for (Message message : messages) {
                MailAttachmentSearchModel model = new MailAttachmentSearchModel();
                model.subject = message.mSubject;
                model.summary = message.mSnippet;
                model.hasAttach = message.mFlagAttachment;
                model.date = message.mTimeStamp;
                model.read = message.mFlagRead;
                model.mailboxId = message.mMailboxKey;
                model.serverId = message.mServerId;
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Mails with attachments whose subject or sender matches.
     */
    @Override
    public List<MailAttachmentSearchModel> searchAttachmentsByPage(long accountId, String keyword, int pageIndex, int pageSize) {
        // Searches the sender and subject fields (1 | 4), limited to rows flagged with attachments
        // and paged as LIMIT offset,count.
        Select select = keywordSelect(accountId, keyword, 1 | 4);
        select.columnAnd("flagAttachment", true);
        select.limit(Math.max(pageIndex, 0) + "," + pageSize);
        return toAttachmentResults(select.<Message>execute());
    }

    /**
     * Same as searchAttachmentsByPage.
     */
    @Override
    public List<MailAttachmentSearchModel> searchAttachmentsByFilter(long accountId, String keyword, SearchMailFilter filter, int pageIndex, int pageSize) {
        return searchAttachmentsByPage(accountId, keyword, pageIndex, pageSize);
    }

    /**
     * Distinct senders and/or receivers (MailContactSearchResultModel.SearchType) whose address or
     * name matches, from the stored mails.
     */
    @Override
    public MailContactSearchResultModel searchContactsByPage(long accountId, String keyword, int type, int pageIndex, int pageSize) {
        // The SQL narrows rows by field. The addresses of those rows are then tested one by one,
        // because a matching row can also hold addresses that do not match. Each address is kept
        // once, by exact address text, in the order first seen, newest mail first.
        int fields = 0;
        if ((type & MailContactSearchResultModel.SearchType.From) != 0) {
            fields |= 1;
        }
        if ((type & MailContactSearchResultModel.SearchType.Receiver) != 0) {
            fields |= 2;
        }
        // No From and no Receiver bit means both fields (3) in the query.
        List<Message> messages = keywordSelect(accountId, keyword, fields == 0 ? 3 : fields).execute();
        java.util.LinkedHashMap<String, com.alibaba.alimei.sdk.model.MailContactSearchModel> found =
                new java.util.LinkedHashMap<String, com.alibaba.alimei.sdk.model.MailContactSearchModel>();
        // Lower-casing uses the default locale, for both the keyword and each address.
        String lower = keyword == null ? "" : keyword.toLowerCase();
        if (messages != null) {
            for (Message message : messages) {
                List<AddressModel> addresses = new ArrayList<AddressModel>();
                if (fields == 0 || (fields & 1) != 0) {
                    addAddresses(addresses, message.mFrom);
                }
                if (fields == 0 || (fields & 2) != 0) {
                    addAddresses(addresses, message.mTo);
                    addAddresses(addresses, message.mCc);
                }
                for (AddressModel address : addresses) {
                    // The first sighting of an address decides its alias, even when a later row
                    // shows another one.
                    if (address == null || address.address == null || found.containsKey(address.address)) {
                        continue;
                    }
                    String alias = address.alias == null ? "" : address.alias;
                    if (address.address.toLowerCase().contains(lower) || alias.toLowerCase().contains(lower)) {
                        com.alibaba.alimei.sdk.model.MailContactSearchModel model = new com.alibaba.alimei.sdk.model.MailContactSearchModel();
                        model.address = address.address;
                        model.alias = address.alias;
                        model.type = type;
                        found.put(address.address, model);
                    }
                }
            }
        }
        List<com.alibaba.alimei.sdk.model.MailContactSearchModel> all =
                new ArrayList<com.alibaba.alimei.sdk.model.MailContactSearchModel>(found.values());
        // from and to are clamped to the list. Example: 25 contacts with pageIndex 20 and pageSize
        // 10 return items 20 to 24 with offset 25 and hasMore false. A page past the end is empty,
        // with offset equal to the total.
        int from = Math.min(all.size(), Math.max(pageIndex, 0));
        int to = pageSize > 0 ? Math.min(all.size(), from + pageSize) : all.size();
        MailContactSearchResultModel result = new MailContactSearchResultModel();
        result.searchModelList = new ArrayList<com.alibaba.alimei.sdk.model.MailContactSearchModel>(all.subList(from, to));
        result.total = all.size();
        result.offset = to;
        result.hasMore = to < all.size();
        return result;
    }

    /**
     * Appends the parsed addresses of one JSON list; empty or unparsable input adds nothing.
     */
    private static void addAddresses(List<AddressModel> target, String packed) {
        if (TextUtils.isEmpty(packed)) {
            return;
        }
        List<AddressModel> parsed = EmailDataFormat.parseAddressModels(packed);
        if (parsed != null) {
            target.addAll(parsed);
        }
    }

    /**
     * An unknown account name is searched as account id -1. The offset is used as the page start.
     */
    @Override
    public MailContactSearchResultModel searchLocalContactsByPage(String accountName, String keyword, int offset, int limit) {
        com.alibaba.alimei.framework.model.UserAccountModel account = app.account.api.FrameworkFacade.getDataStore() == null ? null
                : app.account.api.FrameworkFacade.getDataStore().getAccountByName(accountName);
        int pageIndex = offset;
        return searchContactsByPage(account == null ? -1 : account.getId(), keyword,
                MailContactSearchResultModel.SearchType.FromAndReceiver, pageIndex, limit);
    }

    /**
     * Delegates to addOrUpdateMail and returns its group without broadcasting it.
     */
    @Override
    public MailGroupModel saveMailFromServer(String accountName, long accountId, Mail mail) {
        return addOrUpdateMail(accountName, accountId, mail);
    }

    /**
     * Stores a mail found by a server search: inserted when new, updated when already stored.
     */
    @Override
    public void saveSearchMail(String accountName, long accountId, Mail mail) {
        // A new mail is saved without a body, in the folder found by its folder server id, or
        // folder 0 when it names none or an unknown one. No attachment rows are written and
        // nothing is broadcast. A stored mail goes through addOrUpdateMail, which updates it in
        // place.
        if (mail == null) {
            return;
        }
        Message existing = queryMessageByServerId(accountId, mail.getItemId());
        if (existing == null) {
            long folderId = 0;
            if (mail.folderId != null) {
                Select boxSelect = new Select(Mailbox.class, getDatabaseName(), "Mailbox");
                boxSelect.columnAnd("accountKey", accountId);
                boxSelect.columnAnd("serverId", mail.folderId);
                Mailbox box = boxSelect.executeSingle();
                folderId = box == null ? 0 : box.mId;
            }
            Message message = buildSearchMessage(accountId, folderId, mail);
            message.save();
        } else {
            addOrUpdateMail(accountName, accountId, mail);
        }
    }

    /**
     * Delegates to the folder datasource.
     */
    @Override
    public FolderModel queryFolderModelById(long accountId, long folderId) {
        return DatasourceManager.getFolderDatasource().queryFolderModelById(accountId, folderId);
    }

    /**
     * Builds a group with the given reason and lists. It is broadcast only when notify is set and
     * it holds something, and returned either way.
     */
    @Override
    public MailGroupModel getMailDataGroupModel(long accountId, String accountName, boolean notify, int reason,
                                                List<MailSnippetModel> added, List<MailSnippetModel> changed,
                                                List<MailSnippetModel> deleted) {
        MailGroupModel group = new MailGroupModel(accountId, accountName, reason);
        if (added != null) {
            for (MailSnippetModel model : added) {
                group.addAddedMail(model);
            }
        }
        if (changed != null) {
            for (MailSnippetModel model : changed) {
                group.addChangedMails(model);
            }
        }
        if (deleted != null) {
            for (MailSnippetModel model : deleted) {
                group.addDeletedMails(model);
            }
        }
        if (notify && !group.isEmpty()) {
            DatasourceManager.getInstance().notifyMailChanged(group);
        }
        return group;
    }

    /**
     * Records the answer to a meeting invitation on the mail. Returns whether the mail is stored
     * (the response then goes to the server).
     */
    @Override
    public boolean isMailSyncedInFolder(long accountId, String accountName, int response, String mailServerId) {
        // The response becomes the event status in the mail's meeting JSON. Returns true even when
        // that JSON does not parse and nothing is written.
        Message message = queryMessageByServerId(accountId, mailServerId);
        if (message == null) {
            return false;
        }
        changMailCalenderStatus(accountId, response, mailServerId);
        return true;
    }

    /**
     * Same as isMailSyncedInFolder: true whenever the mail is stored.
     */
    @Override
    public boolean updateCalendarStatus(long accountId, String accountName, int status, String mailServerId) {
        if (queryMessageByServerId(accountId, mailServerId) == null) {
            return false;
        }
        changMailCalenderStatus(accountId, status, mailServerId);
        return true;
    }

    /**
     * Delegates to queryMessageBodyById.
     */
    @Override
    public Body queryBody(long accountId, long messageId) {
        return queryMessageBodyById(accountId, messageId);
    }

    /**
     * Deletes the body first, then the row, both by the local id found from the server id. No sync
     * row is queued and nothing is broadcast.
     */
    @Override
    public void removeMailByServerId(long accountId, String mailServerId) {
        Message message = queryMessageByServerId(accountId, mailServerId);
        if (message == null) {
            return;
        }
        Delete deleteBody = new Delete(Body.class, BODY_DATABASE, "Body");
        deleteBody.columnAnd("messageKey", message.mId);
        deleteBody.execute();
        Delete delete = new Delete(Message.class, getDatabaseName(), MESSAGE_TABLE);
        delete.columnAnd("_id", message.mId);
        delete.execute();
    }

    /**
     * Same as removeMailByServerId.
     */
    @Override
    public void removeMessageByItemId(long accountId, String mailServerId) {
        removeMailByServerId(accountId, mailServerId);
    }

    /**
     * Security scan state of a mail, kept in its extData column. Returns whether a row changed.
     */
    @Override
    public boolean updateSecurityCheckState(long accountId, String mailServerId, int state, boolean notify) {
        // The state is stored as text in extData. When notify is set and a row changed, the
        // broadcast carries a null account name.
        Update update = messageUpdate();
        update.addUpdateColumn("extData", String.valueOf(state));
        update.columnAnd("accountKey", accountId);
        update.columnAnd("syncServerId", mailServerId);
        boolean changed = update.execute() > 0;
        if (changed && notify) {
            MailSnippetModel model = getMailSnippet(accountId, mailServerId);
            if (model != null) {
                notifyMails(accountId, null, null, java.util.Collections.singletonList(model), null);
            }
        }
        return changed;
    }

    /**
     * Same as updateSecurityCheckState.
     */
    @Override
    public boolean updateSecurityReminder(long accountId, String mailServerId, int state, boolean notify) {
        return updateSecurityCheckState(accountId, mailServerId, state, notify);
    }

    /**
     * Writes priority 1 for important and 0 otherwise; local only, with no sync row and no
     * broadcast.
     */
    @Override
    public void setMailImportant(long accountId, String accountName, String mailServerId, boolean important) {
        Update update = messageUpdate();
        update.addUpdateColumn("priority", important ? 1 : 0);
        update.columnAnd("accountKey", accountId);
        update.columnAnd("syncServerId", mailServerId);
        update.execute();
    }

    /**
     * Sets the favorite flag of one mail and queues it through changeMailFavorite.
     */
    @Override
    public void setMailFlag(long accountId, String accountName, String mailServerId, boolean flag) {
        changeMailFavorite(accountId, accountName, flag, mailServerId);
    }

    /**
     * The snippets of the given mails, one a line.
     */
    @Override
    public String getMailSummary(long accountId, List<String> mailServerIds) {
        // Joins the subjects of the found mails with newlines, a missing subject giving an empty
        // line. Unknown ids are skipped, and the order follows the query, not the given list.
        StringBuilder builder = new StringBuilder();
        if (mailServerIds != null) {
            for (MailSnippetModel model : queryByServerIds(accountId, mailServerIds)) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(model.subject == null ? "" : model.subject);
            }
        }
        return builder.toString();
    }

    /**
     * Reports local rows without a server id or folder (debug check); null when all are sound.
     */
    @Override
    public String checkMailData(long accountId) {
        // Counts the account's rows that have a null server id or a folder id of 0 or below.
        // Example: three such rows in account 7 give accountKey=7 broken=3.
        Select select = messageSelect();
        select.columnAnd("accountKey", accountId);
        select.and("(syncServerId IS NULL OR mailboxKey<=0)");
        int broken = select.count();
        return broken == 0 ? null : "accountKey=" + accountId + " broken=" + broken;
    }

    /**
     * Stores the model's draftBrief as the quick reply; a null model returns false.
     */
    @Override
    public boolean saveQuickReplyContent(long accountId, String accountName, MailDetailModel mail) {
        return writeQuickReply(accountId, mail, mail == null ? null : mail.draftBrief);
    }

    /**
     * Writes null into textReply, clearing the stored quick reply.
     */
    @Override
    public boolean clearQuickReplyContent(long accountId, String accountName, MailDetailModel mail) {
        return writeQuickReply(accountId, mail, null);
    }

    /**
     * The quick reply draft of a mail lives in its body row's textReply column.
     */
    private boolean writeQuickReply(long accountId, MailDetailModel mail, String content) {
        // When no body row exists, one is created holding only the reply, and the result is
        // whether save returned an id other than -1. Otherwise textReply is updated, and the
        // result is whether a row changed.
        if (mail == null) {
            return false;
        }
        Body body = queryMessageBodyById(accountId, mail.getId());
        if (body == null) {
            body = new Body();
            body.mMessageKey = mail.getId();
            body.mAccountKey = accountId;
            body.mTextReply = content;
            return body.save() != -1;
        }
        Update updateBody = new Update(Body.class, BODY_DATABASE, "Body");
        updateBody.addUpdateColumn("textReply", content);
        updateBody.columnAnd("_id", body.mId);
        return updateBody.execute() > 0;
    }

    /**
     * Ids of 0 or below, and unknown ids, do nothing. The body is deleted before the row, no sync
     * row is queued, and the snippet built from the row read before the delete is broadcast as
     * deleted with reason 1.
     */
    @Override
    public void deleteLocalDraft(long accountId, String accountName, NewMailModel mail) {
        if (mail == null || mail.id <= 0) {
            return;
        }
        Message message = queryMessageById(accountId, mail.id);
        if (message == null) {
            return;
        }
        Delete deleteBody = new Delete(Body.class, BODY_DATABASE, "Body");
        deleteBody.columnAnd("messageKey", message.mId);
        deleteBody.execute();
        Delete delete = new Delete(Message.class, getDatabaseName(), MESSAGE_TABLE);
        delete.columnAnd("_id", message.mId);
        delete.execute();
        notifyMails(accountId, accountName, null, null, java.util.Collections.singletonList(buildMailSnippetModel(message)));
    }

    /**
     * Keeps at most maxCount mails per account: above it, the oldest are removed until keepCount
     * remain.
     */
    @Override
    public void deleteOldMails(int maxCount, int keepCount) {
        // GROUP BY accountKey yields one row for each account that has mails.
        Select accounts = messageSelect();
        accounts.addColumns("accountKey");
        accounts.groupBy("accountKey");
        List<Message> rows = accounts.execute();
        if (rows == null) {
            return;
        }
        for (Message row : rows) {
            Select select = messageSelect();
            select.addColumns("_id");
            select.columnAnd("accountKey", row.mAccountKey);
            select.orderBy("timeStamp DESC");
            List<Message> messages = select.execute();
            // Accounts at or below maxCount are left alone. Above it, every row from index
            // keepCount on is deleted together with its body. Example: maxCount 1000, keepCount
            // 800 and 1200 mails delete the 400 oldest, while 1000 mails delete none.
            if (messages == null || messages.size() <= maxCount) {
                continue;
            }
            List<Long> dropIds = new ArrayList<Long>();
            for (int i = keepCount; i < messages.size(); i++) {
                dropIds.add(messages.get(i).mId);
            }
            Delete deleteBody = new Delete(Body.class, BODY_DATABASE, "Body");
            deleteBody.andInList("messageKey", dropIds);
            deleteBody.execute();
            Delete delete = new Delete(Message.class, getDatabaseName(), MESSAGE_TABLE);
            delete.andInList("_id", dropIds);
            delete.execute();
        }
    }

    // ---- static builders under the names the tasks call ----

    public static Message createMessageFromMail(long accountId, long folderId, Mail mail) {
        // Same as buildMessage.
        return buildMessage(accountId, folderId, mail);
    }

    public static MailSnippetModel toMailSnippetModel(Message message) {
        // Same as buildMailSnippetModel.
        return buildMailSnippetModel(message);
    }

    public static MailSnippetModel toSnippetModel(Message message) {
        // Same as buildMailSnippetModel.
        return buildMailSnippetModel(message);
    }

    public static MailDetailModel toMailDetailModel(Message message) {
        // Same as buildMailDetailModel.
        return buildMailDetailModel(message);
    }

    public static Message fillMessage(Message localMessage, com.alibaba.alimei.emailcommon.mail.Message message,
                                      long accountId, long mailboxId) throws MessagingException {
        // Returns null, as buildMessageFromPop3Message does; localMessage is filled in place.
        return buildMessageFromPop3Message(localMessage, message, accountId, mailboxId);
    }

    /**
     * Fills a snippet model that only carries its local id (MailSnippetModel.loadData).
     */
    public static void loadSnippetData(MailSnippetModel model) {
        // A null model is ignored. The row is read by local id alone, and an id with no row leaves
        // the model as it was.
        if (model == null) {
            return;
        }
        Select select = new Select(Message.class, "EmailProvider.db", "Message");
        select.columnAnd("_id", model.getId());
        Message message = select.executeSingle();
        if (message != null) {
            copyMessageToModel(message, model);
        }
    }
}
