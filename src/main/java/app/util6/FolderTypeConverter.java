package app.util6;

import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.Constants;
import com.alibaba.alimei.restfulapi.data.MailSearchItem;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import mail.datasource.AttachmentDatasourceImpl;
import mail.datasource.MessageDatasource;

/**
 * Folder types: the local mailbox types stored in the Mailbox table (Mailbox.MailboxType) and the
 * folder types the server exchanges (Constants.FolderType). A local type with no server folder is
 * never synced with the server.
 */
public final class FolderTypeConverter {

    /** No matching type on the other side. */
    public static final int TYPE_NONE = -1;

    /** Local Mailbox.MailboxType.TYPE_UNKNOWN: a server folder type this client does not know. */
    private static final int LOCAL_TYPE_UNKNOWN = 69;

    /** Pairs of {local mailbox type, server folder type}. */
    private static final int[][] LOCAL_TO_SERVER = {
            {0, Constants.FolderType.TYPE_INBOX},                    // TYPE_INBOX
            {1, Constants.FolderType.TYPE_EMAIL_USER},               // TYPE_MAIL: a user's mail folder
            {3, Constants.FolderType.TYPE_DRAFT},                    // TYPE_DRAFTS
            {4, Constants.FolderType.TYPE_OUTBOX},                   // TYPE_OUTBOX
            {5, Constants.FolderType.TYPE_SENT},                     // TYPE_SENT
            {6, Constants.FolderType.TYPE_DELETED},                  // TYPE_TRASH
            {7, Constants.FolderType.TYPE_SPAM},                     // TYPE_JUNK
            {10, Constants.FolderType.TYPE_VOIP},                    // TYPE_VOIP
            {65, Constants.FolderType.TYPE_CALENDAR},                // TYPE_CALENDAR
            {66, Constants.FolderType.TYPE_CONTACT},                 // TYPE_CONTACTS
            {70, Constants.FolderType.TYPE_CALENDAR_USER},           // TYPE_CALENDAR_USER
            {71, Constants.FolderType.TYPE_CONTACT_USER},            // TYPE_CONTACT_USER
            {72, Constants.FolderType.TYPE_CONTACT_RECENT},          // TYPE_CONTACT_RECENT
            {73, Constants.FolderType.TYPE_CONTACT_BLACK_LIST},      // TYPE_CONTACT_BLACK_LIST
            {80, Constants.FolderType.TYPE_CONTACT_PERSONAL_INFO},   // TYPE_CONTACT_PERSONAL_INFO
            {81, Constants.FolderType.TYPE_CHAT},                    // TYPE_CHAT
            {82, Constants.FolderType.TYPE_NOTICE},                  // TYPE_NOTICE
    };

    private FolderTypeConverter() {
    }

    /**
     * Local mailbox type to server folder type; TYPE_NONE for local-only types (search, starred,
     * session, recently read, attachments, ...).
     */
    public static int toServerType(int mailboxType) {
        for (int[] pair : LOCAL_TO_SERVER) {
            if (pair[0] == mailboxType) {
                return pair[1];
            }
        }
        return TYPE_NONE;
    }

    public static int toServerFolderType(int mailboxType) {
        return toServerType(mailboxType);
    }

    public static int toSyncFolderType(int mailboxType) {
        return toServerType(mailboxType);
    }

    public static int convertFolderType(int mailboxType) {
        return toServerType(mailboxType);
    }

    public static int toFolderType(int mailboxType) {
        return toServerType(mailboxType);
    }

    /**
     * Server folder type to local mailbox type; unknown server types become TYPE_UNKNOWN (69).
     */
    public static int toMailboxType(int serverFolderType) {
        for (int[] pair : LOCAL_TO_SERVER) {
            if (pair[1] == serverFolderType) {
                return pair[0];
            }
        }
        return LOCAL_TYPE_UNKNOWN;
    }

    public static int fromServerType(int serverFolderType) {
        return toMailboxType(serverFolderType);
    }

    /**
     * True for local types that have no server folder, so nothing is synced for them.
     */
    public static boolean isUnsyncableType(int mailboxType) {
        return toServerType(mailboxType) == TYPE_NONE;
    }

    public static boolean shouldSkipSync(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    public static boolean isExcludedType(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    public static boolean isExcludedFromSync(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    public static boolean isNoHistoryType(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    public static boolean isHistoryExcluded(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    public static boolean isLocalOnlyFolder(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    public static boolean isLocalFolder(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    /**
     * True for the local-only types, whose mail lists come from the database alone (the callers
     * read it that way: a true answer never goes to the server).
     */
    public static boolean isSyncableFolderType(int mailboxType) {
        return isUnsyncableType(mailboxType);
    }

    /**
     * Mail folders a message can be moved into: inbox, user folders, sent, trash and junk.
     */
    public static boolean isMovableFolderType(int mailboxType) {
        switch (mailboxType) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSelectableType(int mailboxType) {
        return isMovableFolderType(mailboxType);
    }

    /**
     * The group flag a mail sync request carries for a server folder type: set for the chat
     * folder, whose mails the server hands out grouped by conversation; null (left out of the
     * request) for every other folder.
     */
    public static Boolean isGroupSyncType(int serverFolderType) {
        return serverFolderType == Constants.FolderType.TYPE_CHAT ? Boolean.TRUE : null;
    }

    public static Boolean getFolderSyncFlag(int serverFolderType) {
        return isGroupSyncType(serverFolderType);
    }

    public static Boolean resolveSyncFlag(int serverFolderType) {
        return isGroupSyncType(serverFolderType);
    }

    public static Boolean getSyncSupport(int serverFolderType) {
        return isGroupSyncType(serverFolderType);
    }

    /**
     * A send task's result code as MailSnippetModel.statusCode: 0, 200 and 1201 are a sent mail
     * (STATUS_NORMAL 0), 9000 the network failure and 9001 the failed attachment upload that the
     * send tasks record themselves (STATUS_NETWORK_ERROR 2, STATUS_ATTACHMENT_ERROR 3), any other
     * server code a failed send (STATUS_OTHER_ERROR 5).
     */
    public static int toStatusCode(int resultCode) {
        switch (resultCode) {
            case 0:
            case 200:
            case 1201:
                return 0;
            case 9000:
                return 2;
            case 9001:
                return 3;
            default:
                return 5;
        }
    }

    /**
     * A mail of a server search answer as a search result: the fields a synced mail's snippet gets
     * (MessageDatasource's mapping), plus the server id of the folder it lies in.
     */
    public static MailSearchModel toMailSearchModel(MailSearchItem item) {
        MailSearchModel model = new MailSearchModel();
        MailSnippetModel.copy(MessageDatasource.buildMailSnippetModel(MessageDatasource.buildMessage(-1L, -1L, item)), model);
        model.folderServerId = item.folderId;
        return model;
    }

    /**
     * One matching attachment of a server search answer, with the mail it belongs to.
     */
    public static MailAttachmentSearchModel toAttachmentSearchModel(long accountId, MailSearchItem item, Attach attach) {
        MailSearchModel mail = toMailSearchModel(item);
        MailAttachmentSearchModel model = new MailAttachmentSearchModel();
        model.serverId = mail.serverId;
        model.folderId = item.folderId;
        model.subject = mail.subject;
        model.summary = mail.snippet;
        model.date = mail.timeStamp;
        model.from = mail.from;
        model.to = mail.to;
        model.read = mail.isRead;
        model.tags = mail.tags;
        model.hasAttach = true;
        model.attachmentModel = AttachmentDatasourceImpl.toModel(AttachmentDatasourceImpl.fromAttach(accountId, -1L, attach, 0));
        return model;
    }
}
