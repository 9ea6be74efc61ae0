/*
 * Reconciles an account's local mailbox list with the folders its mail server reports. execute
 * posts a status 0 event, checks login, then asks MessageController to list folders, and the
 * results arrive in an anonymous callback. buildSyncResult compares local Mailbox rows with remote
 * Folder objects by server path: local-only paths become delete entries, and remote-only paths
 * become add entries, with placeholder parents where needed. Resolving types for the added folders
 * sets the hasDrafts, hasSent and hasTrash flags, which are read at the end of that method to set
 * an account preference. Outcomes go out as EventMessage objects on the "basic_SyncFolder" action,
 * with status 1 or 2.
 */
package app.mail.task;

import android.text.TextUtils;

import com.alibaba.alimei.emailcommon.Account;
import com.alibaba.alimei.emailcommon.mail.Folder;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account3.CommonAdapterFacade;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.mail.api.DatasourceManager;
import app.mail.api.FolderDatasource;
import app.mail.api.MailSettings;
import app.mail.callback.MailOperationCallback;
import app.mail.sync.MessageController;
import app.util6.EmailDataFormat;
import app.util6.FolderTypeConverter;
import mail.folder.FolderNameMatcher;
import mail.folder.MailFolderNames;
import app.account4.MailFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncFolderTask extends AccountBaseTask {

    /**
     * When a replacement is registered under a method's key, each guarded method forwards its
     * arguments to it and skips its own body; otherwise the body below runs.
     */
    private static transient IpChange $ipChange;
    /**
     * Only read in listRemoteFolders: inbox mail sync starts after folder sync only when this flag
     * and the session's auto-sync-inbox setting are both true.
     */
    private boolean autoSync;
    /**
     * These three flags start false and are only ever set to true, while types of newly added
     * folders are resolved, so they reflect only folders that are new to the local store.
     */
    private boolean hasDrafts = false;
    private boolean hasSent = false;
    private boolean hasTrash = false;

    public SyncFolderTask(String accountName, boolean autoSync) {
        this.accountName = accountName;
        this.autoSync = autoSync;
    }

    /**
     * Returns -1 for a null folder or an empty full name; otherwise the type from the server
     * attributes, falling back to name matching.
     */
    private int resolveFolderType(Folder remoteFolder, MailFolderNames folderNames) {
        if (AndroidInstantRuntime.support($ipChange, "-15949032")) {
            return ((Integer) $ipChange.ipc$dispatch("-15949032", new Object[]{this, remoteFolder, folderNames})).intValue();
        }
        if (remoteFolder == null) {
            return -1;
        }
        String serverFolderName = remoteFolder.getFullName();
        if (TextUtils.isEmpty(serverFolderName)) {
            return -1;
        }
        // Server-reported folder attributes take precedence over name matching
        return resolveFolderTypeInternal(detectFolderTypeByFlags(remoteFolder), serverFolderName, folderNames);
    }

    /**
     * An attribute type of 2 or more is returned as is, and -1 falls through to names. With
     * server-provided folderNames, exact equality against the inbox, drafts, sent, deleted and
     * junk names gives 2, 3, 5, 4 or 6, and anything else gives 12. For example, an attribute-less
     * folder whose name equals getSentFolderName() yields 5 and sets hasSent.
     */
    private int resolveFolderTypeInternal(int folderType, String serverFolderName, MailFolderNames folderNames) {
        if (folderType >= 2) {
            return folderType;
        }
        // In this branch a name that matches none of the given names returns 12, and
        // FolderNameMatcher is consulted only when folderNames is null.
        if (folderNames != null) {
            if (folderNames.getInboxFolderName() != null && folderNames.getInboxFolderName().equals(serverFolderName)) {
                return 2;
            }
            if (folderNames.getDraftsFolderName() != null && folderNames.getDraftsFolderName().equals(serverFolderName)) {
                this.hasDrafts = true;
                return 3;
            } else if (folderNames.getSentFolderName() != null && folderNames.getSentFolderName().equals(serverFolderName)) {
                this.hasSent = true;
                return 5;
            } else if (folderNames.getDeletedFolderName() != null && folderNames.getDeletedFolderName().equals(serverFolderName)) {
                this.hasTrash = true;
                return 4;
            } else if (folderNames.getJunkFolderName() == null || !folderNames.getJunkFolderName().equals(serverFolderName)) {
                return 12;
            } else {
                return 6;
            }
        } else if (FolderNameMatcher.isInboxFolder(serverFolderName)) {
            return 2;
        } else {
            if (FolderNameMatcher.isDraftFolder(serverFolderName)) {
                return 3;
            }
            if (FolderNameMatcher.isSentFolder(serverFolderName)) {
                return 5;
            }
            if (FolderNameMatcher.isDeletedFolder(serverFolderName)) {
                return 4;
            }
            if (FolderNameMatcher.isJunkFolder(serverFolderName)) {
                return 6;
            }
            return 12;
        }
    }

    /**
     * Builds a type-1 SyncFolderResult whose list holds delete entries (action 3) first, then add
     * entries (action 1), each add possibly preceded by a placeholder parent. Both sides are keyed
     * by server path, Mailbox.mServerId locally and Folder.getFullName() remotely, and a duplicate
     * key keeps the later entry in its map. Example: local {"local_x", "Archive"} and remote
     * {"INBOX"} keep "local_x" for its prefix, delete "Archive" unless its type is -4 or 4, and
     * add "INBOX".
     */
    private SyncFolderResult buildSyncResult(List<? extends Folder> remoteFolders, MailFolderNames folderNames, FolderDatasource mFolderDatasource, long accountId) {
        if (AndroidInstantRuntime.support($ipChange, "-1365991901")) {
            return (SyncFolderResult) $ipChange.ipc$dispatch("-1365991901", new Object[]{this, remoteFolders, folderNames, mFolderDatasource, new Long(accountId)});
        }
        // A null local list leaves both local structures empty, so every remote folder is treated
        // as added and nothing is deleted.
        List<Mailbox> localFolders = mFolderDatasource.queryMailboxes(accountId);
        Map<String, Mailbox> localFoldersMap = new HashMap();
        if (localFolders != null) {
            for (Mailbox folder : localFolders) {
                localFoldersMap.put(folder.mServerId, folder);
                CMailLogger.logInfoTagged("SyncImapFoldersTask", StringConcat.concat("local has folder:", folder.mServerId));
            }
        }
        Map<String, Folder> remoteFoldersMap = new HashMap();
        if (remoteFolders != null) {
            for (Folder folder2 : remoteFolders) {
                remoteFoldersMap.put(folder2.getFullName(), folder2);
                CMailLogger.logInfoTagged("SyncImapFoldersTask", StringConcat.concat("remote has folder:", folder2.getFullName()));
            }
        }
        List<Mailbox> deletedFolders = new ArrayList();
        if (localFolders != null) {
            for (Mailbox folder3 : localFolders) {
                // Local-only folders and folders still present on the server are kept
                if (folder3.mServerId.startsWith("local_") || remoteFoldersMap.containsKey(folder3.mServerId)) {
                    continue;
                }
                deletedFolders.add(folder3);
            }
        }
        List<Folder> addedFolders = new ArrayList();
        if (remoteFolders != null) {
            for (Folder folder4 : remoteFolders) {
                if (!localFoldersMap.containsKey(folder4.getFullName())) {
                    addedFolders.add(folder4);
                }
            }
        }
        SyncFolderResult result = new SyncFolderResult();
        result.setSyncType(1);
        List<com.alibaba.alimei.restfulapi.data.Folder> folderList = new ArrayList();
        CMailLogger.logInfoTagged("SyncImapFoldersTask", "deleteList.size:" + deletedFolders.size());
        for (Mailbox deleted : deletedFolders) {
            // Local rows of type -4, the type createParentFolder gives placeholders, or of type 4
            // stay out of the delete list even when the server no longer lists them.
            if (!(deleted.mType == -4 || deleted.mType == 4)) {
                com.alibaba.alimei.restfulapi.data.Folder deletedFolder = new com.alibaba.alimei.restfulapi.data.Folder();
                deletedFolder.folderId = deleted.mServerId;
                // A delete entry's name is the full server path, unlike add entries, which use the
                // last segment when a parent exists.
                deletedFolder.name = deleted.mServerId;
                deletedFolder.type = FolderTypeConverter.toFolderType(deleted.mType);
                deletedFolder.parentId = EmailDataFormat.getParentPath(deleted.mServerId);
                deletedFolder.action = 3;
                folderList.add(deletedFolder);
                CMailLogger.logInfoTagged("SyncImapFoldersTask", StringConcat.concat("delete folder name:", deletedFolder.getName()));
            }
        }
        Map<String, String> missCreatedFolders = new HashMap();
        // Set when any added folder resolves to type 2, which the log treats as a likely first
        // sync; only then is the preference below written.
        boolean containsNewInbox = false;
        for (Folder folder42 : addedFolders) {
            com.alibaba.alimei.restfulapi.data.Folder addedFolder = new com.alibaba.alimei.restfulapi.data.Folder();
            String fullPath = folder42.getFullName();
            addedFolder.folderId = fullPath;
            // Resolving the type can set hasDrafts, hasSent or hasTrash, which the preference
            // check after this loop reads, so it runs for each added folder before that check.
            addedFolder.type = resolveFolderType(folder42, folderNames);
            addedFolder.parentId = EmailDataFormat.getParentPath(fullPath);
            addedFolder.level = EmailDataFormat.countPathDepth(fullPath);
            if (TextUtils.isEmpty(addedFolder.parentId)) {
                addedFolder.name = fullPath;
            } else {
                addedFolder.name = EmailDataFormat.getLastPathSegment(fullPath);
                // Parent is unknown on both sides: add a placeholder parent once
                if (!remoteFoldersMap.containsKey(addedFolder.parentId) && !missCreatedFolders.containsKey(addedFolder.parentId)) {
                    // Only the direct parent path gets a placeholder. Example: two remote children
                    // share a parent path that the server does not list; the first queues one
                    // placeholder ahead of itself, and the second finds that path in
                    // missCreatedFolders and queues none.
                    missCreatedFolders.put(addedFolder.parentId, addedFolder.parentId);
                    com.alibaba.alimei.restfulapi.data.Folder parentFolder = createParentFolder(addedFolder.parentId);
                    if (parentFolder != null) {
                        CMailLogger.logInfoTagged("SyncImapFoldersTask", StringConcat.concat("add folder:", parentFolder.folderId, " with type:", String.valueOf(parentFolder.type)));
                        folderList.add(parentFolder);
                    }
                }
            }
            addedFolder.action = 1;
            CMailLogger.logInfoTagged("SyncImapFoldersTask", StringConcat.concat("add folder:", addedFolder.folderId, " with type:", String.valueOf(addedFolder.type)));
            folderList.add(addedFolder);
            if (addedFolder.type == 2) {
                CMailLogger.logInfoTagged("SyncImapFoldersTask", "found inbox, maybe first sync");
                containsNewInbox = true;
            }
        }
        result.setFolders(folderList);
        MailSettings settings = DatasourceManager.getTagDatasource();
        // Written only when a new inbox was found and the settings datasource exists. If sent,
        // trash and drafts were all seen it is set false, otherwise true, matching the log lines
        // about hiding or showing the advanced settings.
        if (containsNewInbox && settings != null) {
            if (this.hasSent && this.hasTrash && this.hasDrafts) {
                CMailLogger.logInfoTagged("SyncImapFoldersTask", "sent/draft/delete found, hide advance setting");
                settings.setBooleanPreference(this.accountName, false);
            } else {
                CMailLogger.logInfoTagged("SyncImapFoldersTask", "sent/draft/delete not found, show advance setting");
                settings.setBooleanPreference(this.accountName, true);
            }
        }
        return result;
    }

    /**
     * Builds an add entry (action 1) of type -4 for a parent path missing on both sides; that type
     * also keeps such rows out of later delete lists in buildSyncResult.
     */
    private com.alibaba.alimei.restfulapi.data.Folder createParentFolder(String parentFullPath) {
        if (AndroidInstantRuntime.support($ipChange, "1104843411")) {
            return (com.alibaba.alimei.restfulapi.data.Folder) $ipChange.ipc$dispatch("1104843411", new Object[]{this, parentFullPath});
        }
        com.alibaba.alimei.restfulapi.data.Folder fakeFolder = new com.alibaba.alimei.restfulapi.data.Folder();
        fakeFolder.folderId = parentFullPath;
        fakeFolder.type = -4;
        fakeFolder.parentId = EmailDataFormat.getParentPath(parentFullPath);
        fakeFolder.name = EmailDataFormat.getLastPathSegment(parentFullPath);
        fakeFolder.action = 1;
        return fakeFolder;
    }

    /**
     * Checks attributes in the order sent, trash, junk, drafts, so a folder carrying two of them
     * gets the first match. -1 means no attribute list or none of these, leaving the name match to
     * decide. List.contains compares exact strings, so only these lowercase spellings match.
     */
    private int detectFolderTypeByFlags(Folder folder) {
        if (AndroidInstantRuntime.support($ipChange, "935279906")) {
            return ((Integer) $ipChange.ipc$dispatch("935279906", new Object[]{this, folder})).intValue();
        }
        List<String> attrs = folder.getAttributes();
        if (attrs == null) {
            return -1;
        }
        if (attrs.contains("\\sent")) {
            this.hasSent = true;
            return 5;
        } else if (attrs.contains("\\trash")) {
            this.hasTrash = true;
            return 4;
        } else if (attrs.contains("\\junk")) {
            return 6;
        } else {
            if (!attrs.contains("\\drafts")) {
                return -1;
            }
            this.hasDrafts = true;
            return 3;
        }
    }

    /**
     * Posts a status 2 event on "basic_SyncFolder" for this account. The callback failures pass
     * null, and only the not-logged-in path passes an SDK exception.
     */
    private void postFailure(AlimeiSdkException exception) {
        if (AndroidInstantRuntime.support($ipChange, "-2142367506")) {
            $ipChange.ipc$dispatch("-2142367506", new Object[]{this, exception});
            return;
        }
        EventMessage message = new EventMessage("basic_SyncFolder", this.accountName, 2);
        message.exception = exception;
        MailFacade.getStorage().dispatch(message);
    }

    /**
     * Returns true on both paths; the sync outcome reaches listeners only through events, and on
     * the logged-in path it arrives later via the callback.
     */
    @Override
    protected boolean execute() {
        if (AndroidInstantRuntime.support($ipChange, "1916224869")) {
            return ((Boolean) $ipChange.ipc$dispatch("1916224869", new Object[]{this})).booleanValue();
        }
        // Status 0 goes out before the login check, so listeners see a start event even when the
        // next event is the not-logged-in failure.
        MailFacade.getStorage().sendEvent("basic_SyncFolder", this.accountName, 0);
        if (isLoggedIn()) {
            CMailLogger.logInfoTagged("SyncImapFoldersTask", "MessageController.getInstance().listFolders");
            // Both failure callbacks below post status 2 with no exception attached, unlike the
            // not-logged-in path.
            MessageController.getInstance().listFolders2(this.account, new MailOperationCallback() {
                private static transient IpChange $ipChange;

                @Override
                public void listFoldersFailed(Account account) {
                    if (AndroidInstantRuntime.support($ipChange, "1368960580")) {
                        $ipChange.ipc$dispatch("1368960580", new Object[]{this, account});
                        return;
                    }
                    super.listFoldersFailed(account);
                    CMailLogger.logErrorTagged("SyncImapFoldersTask", "listFoldersFailed");
                    SyncFolderTask.this.postFailure(null);
                }

                @Override
                public void listRemoteFolders(Account account, List<? extends Folder> remoteFolders, MailFolderNames mailFolderNames) {
                    if (AndroidInstantRuntime.support($ipChange, "-712497039")) {
                        $ipChange.ipc$dispatch("-712497039", new Object[]{this, account, remoteFolders, mailFolderNames});
                        return;
                    }
                    super.listRemoteFolders(account, remoteFolders, mailFolderNames);
                    // A null folder list leads to no folder write and no further event from this
                    // method.
                    if (remoteFolders != null) {
                        FolderDatasource folderDatasource = DatasourceManager.getFolderDatasource();
                        // Folder rows are written before the inbox lookup below, so on a first
                        // sync the lookup can find the inbox row this write just created.
                        folderDatasource.syncFolders(SyncFolderTask.this.accountModel.getId(), SyncFolderTask.this.accountName, SyncFolderTask.this.buildSyncResult(remoteFolders, mailFolderNames, folderDatasource, SyncFolderTask.this.accountModel.getId()), true);
                        // Unless both auto-sync switches are on, completion is reported at once.
                        // Otherwise the inbox is looked up by role 0: if found, its mail sync
                        // starts and status 1 follows, and if not, status 2 is posted without an
                        // exception.
                        if (!MailFacade.getSession().isAutoSyncInbox() || !SyncFolderTask.this.autoSync) {
                            MailFacade.getStorage().dispatch(new EventMessage("basic_SyncFolder", SyncFolderTask.this.accountName, 1));
                        } else {
                            Mailbox inbox = folderDatasource.queryMailboxByRole(SyncFolderTask.this.accountModel.getId(), 0);
                            if (inbox != null) {
                                CMailLogger.logInfoTagged("SyncImapFoldersTask", "Auto sync inbox mails(AlimeiAdapterSDK.getMailApi(mAccountName).startSyncMails)");
                                CommonAdapterFacade.getMailApi(SyncFolderTask.this.accountName).startSyncMails(inbox.mId, inbox.mType, true);
                                MailFacade.getStorage().dispatch(new EventMessage("basic_SyncFolder", SyncFolderTask.this.accountName, 1));
                            } else {
                                MailFacade.getStorage().dispatch(new EventMessage("basic_SyncFolder", SyncFolderTask.this.accountName, 2));
                            }
                        }
                    }
                }

                @Override
                public void onNetworkException(NetworkException exception) {
                    if (AndroidInstantRuntime.support($ipChange, "-181818638")) {
                        $ipChange.ipc$dispatch("-181818638", new Object[]{this, exception});
                        return;
                    }
                    super.onNetworkException(exception);
                    CMailLogger.logErrorTagged("SyncImapFoldersTask", "listFoldersFailed for network");
                    SyncFolderTask.this.postFailure(null);
                }
            });
            return true;
        }
        postFailure(AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin));
        return true;
    }

    @Override
    protected String getTaskName() {
        // The log tags in this class use the same string as this task name.
        return AndroidInstantRuntime.support($ipChange, "415560464") ? (String) $ipChange.ipc$dispatch("415560464", new Object[]{this}) : "SyncImapFoldersTask";
    }
}
