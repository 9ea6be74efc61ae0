/*
 * Declares the folder store for an account: reading folders either as Mailbox entity rows or as
 * FolderModel objects, found by type, role, name, path, id, parent or the mail they hold, plus
 * trees, counts and subfolder filters. Writes cover saving, inserting, renaming, moving, deleting
 * and clearing folders, and applying a server SyncFolderResult. Folder and tag sync keys, the last
 * sync time and the account status are read here too.
 */
package app.mail.api;

import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncFolderResult;
import com.alibaba.alimei.sdk.db.mail.entry.Mailbox;
import com.alibaba.alimei.sdk.model.AccountStatusModel;
import com.alibaba.alimei.sdk.model.CalendarFolderModel;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.FolderModel;

import java.util.List;
import java.util.Map;

public interface FolderDatasource {
    /**
     * Methods returning Mailbox give the db entry type, the others give FolderModel; some lookups,
     * such as by type or by name, exist in both forms, so pick by the type the caller needs.
     */
    List<Mailbox> queryMailboxes(long accountId);

    FolderModel queryFolderByType(long accountId, int folderType);

    int countFolders(long accountId);

    void updateFolder(long accountId, String token, String folderId, boolean newUpdated);

    List<FolderModel> queryFolderSummaries(long accountId);

    int saveFolders(long accountId, String folderId, List<FolderModel> folderModelList);

    List<FolderModel> queryFolderModels(long accountId);

    long getLastSyncTime(long accountId);

    FolderModel queryFolderByName(long accountId, String folderName);

    List<FolderModel> queryAllFolders(long accountId);

    Mailbox queryMailboxById(long accountId);

    Map<Long, Long> queryFolderCounts(long accountId);

    List<FolderModel> queryFolderList(long accountId);

    String getTagSyncKey(long accountId);

    List<FolderModel> queryFoldersWithFilter(long accountId, boolean withTree, boolean noSpecialType, String... filters);

    String getFolderSyncKey(long accountId);

    void saveCareOrder(long accountId, String orderType, CareOrderResult careOrderResult);

    int updateFolderCount(long accountId, int count, String totalCount);

    Mailbox queryMailboxByRole(long accountId, int folderRole);

    Mailbox queryMailboxByType(long accountId, int mailboxType);

    List<FolderModel> queryVisibleFolders(long accountId);

    /**
     * Its FolderGroupModel result is the same type DatasourceManager.notifyFolderChanged takes, so
     * a sync result can be posted to folder observers as is.
     */
    FolderGroupModel syncFolders(long accountId, String token, SyncFolderResult syncFolderResult, boolean forceUpdate);

    /**
     * Returns a long, whereas insertMailbox returns the Mailbox itself.
     */
    long insertFolder(long accountId, String parentId, int folderType, String
            folderName);

    AccountStatusModel queryAccountStatus(long accountId);

    List<FolderModel> queryFoldersByNames(long accountId, String folderName, String... otherNames);

    List<Mailbox> queryMailboxesByTypes(long accountId, int... mailboxTypes);

    List<FolderModel> queryFolderModelsByAccount(long accountId);

    List<CalendarFolderModel> queryCalendarFolders(long accountId);

    List<FolderModel> queryFoldersByIds(long accountId, String... folderIds);

    int moveFolder(long accountId, long newParentId, String folderId, long targetFolderId);

    List<FolderModel> queryFolderTree(long accountId);

    Mailbox queryMailboxByName(long accountId, String keyword);

    FolderModel queryFolderByParent(long accountId, long parentFolderId);

    Mailbox queryMailbox(long accountId);

    /**
     * Takes the account id as a String, unlike the long account ids used elsewhere in this
     * interface.
     */
    Mailbox queryMailboxByPath(String accountId, String path, String count);

    /**
     * Looks mailboxes up by account name rather than by numeric account id.
     */
    List<Mailbox> queryMailboxesByAccount(String accountName);

    boolean hasFolders(long accountId);

    Mailbox insertMailbox(long accountId, int mailboxType, String parentId, String endTime);

    List<FolderModel> queryFoldersWithSubfolders(long accountId, boolean excludeClosedFolders);

    boolean addDefaultFolderForAccount(long accountId);

    FolderModel queryFolderModelById(long accountId, long folderId);

    FolderModel queryFolderByPath(long accountId, String path);

    /**
     * Compared with queryFoldersWithFilter, this adds includeSubfolders, and folder names stay varargs.
     */
    List<FolderModel> queryFoldersByFilter(long accountId, boolean excludeClosedFolders, boolean includeSubfolders, String... folderNames);

    void renameFolder(long accountId, String folderId, String newFolderName);

    void deleteFolder(long accountId, String folderId);

    /**
     * Unlike deleteFolder, takes no folderId, so its scope is the whole account.
     */
    void clearFolders(long accountId);

    /** The folder that holds the mail with this server id, or null when the mail is not stored. */
    FolderModel queryFolderByMailServerId(long accountId, String mailServerId);

    /** The name of the account with this id, or null when there is none. */
    String getAccountName(long accountId);
}
