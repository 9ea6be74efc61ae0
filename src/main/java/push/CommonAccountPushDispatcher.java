/*
 * Receives folder-change pushes for common mail accounts, turns them into changed IMAP folder
 * names or folder types, and starts a new-mail sync for the matching local folders. Only one sync
 * runs at a time. The syncing flag, guarded by lock, is set when a push is dispatched, and pushes
 * that arrive meanwhile are merged per account into the two pending maps. A sync ends when the
 * storage listener sees a finishing status, or when a step fails or finds nothing to sync; both
 * paths call resumePendingPush, which clears the flag and dispatches one queued account. Folder
 * lookup is asynchronous, so control passes from dispatchPush through a folder-query callback into
 * handleFoldersPush.
 */
package push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.adpater.api.impl.CommonMailApiImpl;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.FolderApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.push.data.ChangedFolders;
import com.alibaba.alimei.sdk.push.data.PushData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account3.CommonAdapterFacade;
import com.beetstra.jutf7.CharsetProvider;
import app.debug.MailLogUtils;
import app.event.EventListener;
import app.event.EventMessage;
import app.log3.CMailLogger;
import app.account4.MailFacade;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton. Its constructor registers the sync listener, so the first getInstance
 * call also starts listening for sync events.
 */
public class CommonAccountPushDispatcher {

    private static final String CORE_TAG = "CommonAccountPushDispatcher";

    private static volatile CommonAccountPushDispatcher instance;

    /**
     * Folder names waiting per account while a sync runs. They are merged without duplicates and
     * removed together with the same account's types when that account is dispatched.
     */
    private Map<String, List<String>> pendingImapFolders;

    /**
     * Folder types waiting per account; they are used only when no account has pending names.
     */
    private Map<String, List<Integer>> pendingFolderTypes;

    /**
     * True from the moment a push is dispatched until resumePendingPush finds nothing queued. It
     * is read and written only under lock.
     */
    private boolean syncing;

    private Object lock;

    private EventListener eventListener;

    /**
     * Charset for IMAP mailbox names (the modified UTF-7 of RFC 3501). Pushed folder paths are
     * decoded with it so they can be compared with FolderModel.serverId.
     */
    private Charset charset;

    private CommonAccountPushDispatcher() {
        this.pendingImapFolders = new HashMap<String, List<String>>();
        this.pendingFolderTypes = new HashMap<String, List<Integer>>();

        this.syncing = false;
        this.lock = new Object();

        registerSyncListener();
        charset = new CharsetProvider().charsetForName("X-RFC-3501");
    }

    /**
     * Queues the folders while a sync is running; otherwise marks a sync as started.
     * Returns whether a sync was already running.
     */
    private boolean queueIfSyncing(String accountName, List<String> imapFolders, List<Integer> folderTypes) {
        // The check and the set happen in one locked block, so two concurrent pushes cannot both
        // see syncing as false and start two syncs.
        synchronized (lock) {
            if (syncing) {
                CMailLogger.logInfoTagged(CORE_TAG, "syncing in progress, just save increment");
                if (imapFolders != null) {
                    // The merge keeps existing order and appends only unseen names. For example,
                    // pending [INBOX] plus [INBOX, Sent] gives [INBOX, Sent].
                    if (pendingImapFolders.containsKey(accountName)) {
                        List<String> pdImapFolders = pendingImapFolders.get(accountName);
                        for (String imapFolder : imapFolders) {
                            if (!pdImapFolders.contains(imapFolder)) {
                                pdImapFolders.add(imapFolder);
                            }
                        }
                    } else {
                        // The caller's list itself becomes the pending entry, so later merges
                        // append to that same list. An empty list can be stored here;
                        // resumePendingPush skips it.
                        pendingImapFolders.put(accountName, imapFolders);
                    }
                }
                if (folderTypes != null) {
                    if (pendingFolderTypes.containsKey(accountName)) {
                        List<Integer> pdFolderTypes = pendingFolderTypes.get(accountName);
                        for (Integer folderType : folderTypes) {
                            if (!pdFolderTypes.contains(folderType)) {
                                pdFolderTypes.add(folderType);
                            }
                        }
                    } else {
                        pendingFolderTypes.put(accountName, folderTypes);
                    }
                }
                return true;
            } else {
                // Claiming the sync makes the caller dispatch. The dispatch paths end either in
                // startSyncNewMails or in resumePendingPush, which releases the flag.
                syncing = true;
                return false;
            }
        }
    }

    private String decodeFolderName(String name) {
        try {
            // getBytes replaces characters outside US-ASCII, so only ASCII paths in IMAP's encoded
            // form decode faithfully.
            byte[] bytes = name.getBytes("US-ASCII");
            CharBuffer cb = this.charset.decode(ByteBuffer.wrap(bytes));
            return cb.toString();
        } catch (UnsupportedEncodingException e) {
            MailLogUtils.logMail(CORE_TAG, e.getMessage() + ", Unable to decode folder name " + name);
            return null;
        }
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static CommonAccountPushDispatcher getInstance() {
        if (instance == null) {
            synchronized (CommonAccountPushDispatcher.class) {
                if (instance == null) {
                    instance = new CommonAccountPushDispatcher();
                }
            }
        }
        return instance;
    }

    private void handleFoldersPush(final String accountName, List<FolderModel> folders,
            List<String> imapFolders, List<Integer> folderTypes) {
        // An empty query result ends this attempt and moves on to the next queued account.
        if (folders == null || folders.size() == 0) {
            resumePendingPush();
            return;
        }
        List<Long> fids = new ArrayList<Long>();
        List<Integer> fTypes = new ArrayList<Integer>();
        // Both callers pass null for one of imapFolders or folderTypes, so at most one of these
        // loops adds folders. For example, folders INBOX (id 3) and Sent (id 7) with imapFolders
        // [Sent] give fidArray [7].
        if (imapFolders != null && imapFolders.size() > 0) {
            for (FolderModel f : folders) {
                if (f != null && imapFolders.contains(f.serverId)) {
                    CMailLogger.logInfoTagged(CORE_TAG, "push --> handleFoldersPush folder: " + f.serverId);
                    fids.add(f.getId());
                    fTypes.add(f.type);
                }
            }
        }
        // Folders are matched on serverType, while the arrays collect the local type field.
        if (folderTypes != null && folderTypes.size() > 0) {
            for (FolderModel f : folders) {
                if (f != null && folderTypes.contains(f.serverType)) {
                    CMailLogger.logInfoTagged(CORE_TAG, "push --> handleFoldersPush folder: " + f.serverId);
                    fids.add(f.getId());
                    fTypes.add(f.type);
                }
            }
        }

        if (fids.size() > 0) {
            MailApi mailApi = FrameworkFacade.getApiFactory().getApiInstance(accountName, CommonMailApiImpl.class);
            if (mailApi == null) {
                resumePendingPush();
                return;
            }

            // These are parallel arrays: position i of ftArray holds the type of the folder whose
            // id is at position i of fidArray.
            long[] fidArray = new long[fids.size()];
            int i = 0;
            for (Long id : fids) {
                fidArray[i++] = id;
            }
            int[] ftArray = new int[fTypes.size()];
            i = 0;
            for (Integer type : fTypes) {
                ftArray[i++] = type;
            }

            // Once the sync starts, syncing stays true until the listener receives a finishing
            // status for a common account.
            mailApi.startSyncNewMails(fidArray, ftArray);
        } else {
            resumePendingPush();
        }
    }

    private void dispatchImapFolders(final String accountName, final List<String> imapFolders) {

        // With no folder API the push is abandoned and the next queued account is tried.
        final FolderApi folderApi = CommonAdapterFacade.getFolderApi(accountName);
        if (folderApi == null) {
            resumePendingPush();
            return;
        }
        CMailLogger.logInfoTagged(CORE_TAG, "push --> found imap folders:" + imapFolders.toString());
        // The folder list arrives asynchronously. Each callback either continues to
        // handleFoldersPush or releases the sync.
        folderApi.queryVisibleFoldersForDingTalk(false, new Callback2<List<FolderModel>>() {
            @Override
            public void onSuccess(List<FolderModel> folderModels) {
                handleFoldersPush(accountName, folderModels, imapFolders, null);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                CMailLogger.logErrorTagged(CORE_TAG, "queryVisibleFoldersForDingTalk error: " +
                        e.getErrorMsg());
                resumePendingPush();
            }
        });
    }

    /**
     * Fallback used when the push carried no decodable folder names. It matches system folders by
     * server type instead.
     */
    private void dispatchSystemFolders(final String accountName, final List<Integer> folderTypes) {
        final FolderApi folderApi = CommonAdapterFacade.getFolderApi(accountName);
        if (folderApi == null) {
            resumePendingPush();
            return;
        }
        CMailLogger.logInfoTagged(CORE_TAG, "push --> not found imap folder, use folder type instead");
        folderApi.querySystemMailFolders(new Callback2<List<FolderModel>>() {
            @Override
            public void onSuccess(List<FolderModel> folderModels) {
                handleFoldersPush(accountName, folderModels, null, folderTypes);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                CMailLogger.logErrorTagged(CORE_TAG, "querySystemMailFolders error: " +
                        e.getErrorMsg());
                resumePendingPush();
            }
        });
    }

    private void registerSyncListener() {
        eventListener = new EventListener() {
            @Override
            public void onEvent(EventMessage eventMessage) {
                String accountName = eventMessage.accountName;
                if (accountName == null) {
                    return;
                }
                // Events without an account name, or for accounts that are not common accounts,
                // leave the sync flag untouched.
                if (!CommonAdapterFacade.getAccountApi().isCommonAccount(accountName)) {
                    return;
                }
                // statuses 1 and 2 let the queued pushes continue
                if (eventMessage.status == 1 || eventMessage.status == 2) {
                    resumePendingPush();
                }
            }
        };

        // Only the two mail-sync event kinds are observed.
        MailFacade.getStorage().registerEventListener(eventListener, "basic_SyncMail", "basic_SyncNewMail");
    }

    /**
     * Called when a sync ends or a dispatch step gives up. It runs under lock; Java monitors are
     * reentrant, so a dispatch failure that calls back into this method on the same thread does
     * not deadlock.
     */
    private void resumePendingPush() {
        synchronized (lock) {
            syncing = false;
            CMailLogger.logInfoTagged(CORE_TAG, "common account push handler resume");

            String accountName = null;
            List<String> imapFolders = null;
            // HashMap order decides which account goes next. Names take priority over types across
            // all accounts.
            for (Map.Entry<String, List<String>> entry : pendingImapFolders.entrySet()) {
                if (entry.getValue() != null && entry.getValue().size() > 0) {
                    accountName = entry.getKey();
                    imapFolders = entry.getValue();
                    break;
                }
            }
            // Both maps' entries are removed, so an account with both names and types resumes by
            // names only and its queued types are discarded.
            if (accountName != null && imapFolders != null) {
                pendingImapFolders.remove(accountName);
                pendingFolderTypes.remove(accountName);
                // The flag is set again before dispatch so that pushes arriving during the folder
                // query are queued.
                syncing = true;
                CMailLogger.logInfoTagged(CORE_TAG, "resume handle increment folders " + imapFolders.toString());
                dispatchImapFolders(accountName, imapFolders);
            } else {
                // If no account has anything pending, syncing stays false and the next push
                // dispatches at once.
                List<Integer> folderTypes = null;
                for (Map.Entry<String, List<Integer>> entry : pendingFolderTypes.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().size() > 0) {
                        accountName = entry.getKey();
                        folderTypes = entry.getValue();
                        break;
                    }
                }
                if (accountName != null && folderTypes != null) {
                    pendingImapFolders.remove(accountName);
                    pendingFolderTypes.remove(accountName);
                    syncing = true;
                    CMailLogger.logInfoTagged(CORE_TAG, "resume handle increment folders " + folderTypes.toString());
                    dispatchSystemFolders(accountName, folderTypes);
                }
            }
        }
    }

    /**
     * Entry point for a push JSON object that carries "type" and "data" members.
     */
    public void dispatchPush(Context context, String accountName, JsonObject data) {
        AccountApi accountApi = MailFacade.getAccountApi();
        // A missing account API does not block the push; only an account known to be logged out
        // does.
        if (accountApi != null && !accountApi.hasLogin(accountName)) {
            CMailLogger.logInfoTagged(CORE_TAG, "push --> dispatch but account not login");
            return;
        }

        JsonElement pushType = data.get("type");
        JsonElement pushData = data.get("data");
        if (pushType == null || pushData == null) {
            return;
        }

        // Push kinds other than changed folders are ignored.
        PushData changedFolders = PushData.parsePushData(pushType.getAsString(), pushData);
        if (changedFolders instanceof ChangedFolders) {
            List<Integer> folderTypes = new ArrayList<Integer>();
            List<String> imapFolders = new ArrayList<String>();
            for (ChangedFolders.ChangedFolder folder : ((ChangedFolders) changedFolders).getFolders()) {
                String imapFolder = folder.getFolderImapPath();
                if (imapFolder != null && imapFolder.length() > 0) {
                    // Names that fail to decode, or decode to empty text, are left out.
                    imapFolder = decodeFolderName(imapFolder);
                    if (!TextUtils.isEmpty(imapFolder)) {
                        imapFolders.add(imapFolder);
                    }
                }
                // folder type 12 is not synced by type
                if (folder.getFolderType() != 12) {
                    folderTypes.add(folder.getFolderType());
                }
            }

            // Names are preferred, and types are used only when no name was decoded. For example,
            // a push whose only folder has type 12 and no path yields two empty lists. The
            // system-folder query then matches nothing and calls resumePendingPush.
            if (!queueIfSyncing(accountName, imapFolders, folderTypes)) {
                if (imapFolders.size() > 0) {
                    dispatchImapFolders(accountName, imapFolders);
                } else {
                    dispatchSystemFolders(accountName, folderTypes);
                }
            }
        }
    }
}
