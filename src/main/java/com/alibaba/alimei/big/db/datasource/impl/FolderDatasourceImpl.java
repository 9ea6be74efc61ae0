/*
 * Stores server folder lists in the "_folder" table of "almbig.db" and answers folder queries.
 * handleSyncFolderResult applies a sync batch inside one transaction. It resolves the account key
 * from the user name, upserts items with action 0 or 50 through saveOrUpdate, deletes items with
 * action 52, then records the batch's sync key on the project or user space. Folder type strings
 * are stored as integers: "FILE" as 1 and "NOTE" as 2. The query methods take that integer as
 * bizType.
 */
package com.alibaba.alimei.big.db.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FolderDatasource;
import com.alibaba.alimei.big.db.datasource.SpaceDatasource;
import com.alibaba.alimei.big.db.entry.FolderEntry;
import com.alibaba.alimei.big.model.FolderModel;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.v2.data.FolderV2;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;

import java.util.ArrayList;
import java.util.List;

public class FolderDatasourceImpl extends BaseDatasource implements FolderDatasource {
    @Override
    protected String getDatabaseName() {
        return "almbig.db";
    }

    /**
     * Returns null for a null entry.
     */
    private FolderModel buildModelByEntry(FolderEntry entry) {
        if (entry == null) {
            return null;
        }
        FolderModel model = new FolderModel();
        model.id = entry.id;
        model.accountKey = entry.accountKey;
        model.spaceId = entry.spaceId;
        model.createTime = entry.createTime;
        model.folderId = entry.folderId;
        model.folderName = entry.folderName;
        model.folderType = entry.folderType;
        model.parentId = entry.parentId;
        model.isSystem = entry.isSystem;
        return model;
    }

    /**
     * folderType must not be null, because equals is called on it. Any string other than "FILE" or
     * "NOTE" matches rows with type 0.
     */
    private void delete(String spaceId, long accountKey, String folderType, String folderId) {
        Delete delete = new Delete(FolderEntry.class, "almbig.db", "_folder");
        delete.where("spaceId=?", spaceId);
        delete.and("accountKey=?", accountKey);
        delete.and("folderId=?", folderId);
        // folder type column: 1 = file, 2 = note, 0 = other
        delete.and("folderType=?", folderType.equals("FILE") ? 1 :
                (folderType.equals("NOTE") ? 2 : 0));
        delete.execute();
    }

    /**
     * An unsuccessful or empty result writes nothing and leaves the sync key unchanged, yet the
     * transaction is still marked successful. An exception skips setTransactionSuccessful, and the
     * finally block still ends the transaction.
     */
    @Override
    public void handleSyncFolderResult(
            String userId,
            String projectId,
            String spaceId,
            String folderType,
            SyncFoldersResult syncFoldersResult) {
        beginTransaction();
        try {
        if (syncFoldersResult != null && syncFoldersResult.isSuccess()
                && syncFoldersResult.getItems() != null
                && syncFoldersResult.getItems().size() > 0) {

            // The account must exist for userId; a null account here throws.
            long accountKey = FrameworkFacade.getDataStore().getAccountByName(userId).getId();
            for (FolderV2 folder : syncFoldersResult.getItems()) {
                // Action 0 or 50 upserts and 52 deletes; any other action is ignored.
                if (folder.getAction() == 50 || folder.getAction() == 0) {
                    saveOrUpdate(folder, accountKey, spaceId, folderType);
                } else if (folder.getAction() == 52) {
                    delete(spaceId, accountKey, folderType, folder.getId());
                }

            }
            SpaceDatasource spaceDatasource = DatasourceCenter.getSpaceDatasource();

            // A non-empty projectId stores the sync key on the project space; otherwise it goes on
            // the user's own space.
            if (!TextUtils.isEmpty(projectId)) {
                spaceDatasource.updateProjectSpaceSyncKey(
                        accountKey,
                        projectId,
                        folderType,
                        syncFoldersResult.getSyncKey(),
                        true);
            } else {
                spaceDatasource.updateUserSpaceSyncKey(
                        accountKey,
                        folderType,
                        syncFoldersResult.getSyncKey(),
                        true);
            }
        }
        setTransactionSuccessful();
        } finally {
            endTransaction();
        }

    }

    /**
     * Rows are matched on account, space and server folderId. A match is overwritten through
     * updateEntry, otherwise a new row is inserted. A folderType other than "FILE" or "NOTE"
     * leaves the entry's type at its default.
     */
    private void saveOrUpdate(FolderV2 folderV2, long accountKey, String spaceId, String folderType) {
        FolderEntry entry = new FolderEntry();
        entry.accountKey = accountKey;
        entry.createTime = folderV2.getCreateTime();
        entry.folderId = folderV2.getId();
        entry.folderName = folderV2.getName();
        entry.parentId = folderV2.getParentId();
        entry.isSystem = folderV2.isSystem() ? 1 : 0;
        entry.spaceId = spaceId;
        if (folderType.equals("FILE")) {
            entry.folderType = 1;
        } else if (folderType.equals("NOTE")) {
            entry.folderType = 2;
        }
        Select select = new Select(FolderEntry.class, "almbig.db", "_folder");
        select.where("accountKey=?", accountKey);
        select.and("spaceId=?", spaceId);
        select.and("folderId=?", folderV2.getId());
        FolderEntry needUpdate = (FolderEntry) select.executeSingle();
        if (needUpdate != null) {
            entry.id = needUpdate.id;
            updateEntry(entry);
        } else {
            entry.save();
        }
    }

    /**
     * Unlike the partial update for files, every column is written, including zero or empty
     * values.
     */
    private void updateEntry(FolderEntry entry) {
        Update update = new Update(FolderEntry.class, "almbig.db", "_folder");
        update.addUpdateColumn("accountKey", entry.accountKey);
        update.addUpdateColumn("createTime", entry.createTime);
        update.addUpdateColumn("folderId", entry.folderId);
        update.addUpdateColumn("folderName", entry.folderName);
        update.addUpdateColumn("folderType", entry.folderType);
        update.addUpdateColumn("parentId", entry.parentId);
        update.addUpdateColumn("isSystem", entry.isSystem);
        update.addUpdateColumn("spaceId", entry.spaceId);
        update.where("_id=?", entry.id);
        update.execute();
    }

    /**
     * The name must match exactly. The list is empty, never null, when nothing matches.
     */
    @Override
    public List<FolderModel> queryFolderByName(int bizType, String spaceId, String folderName, long accountKey) {
        Select select = new Select(FolderEntry.class, "almbig.db", "_folder");
        select.where("folderType=?", bizType);
        select.and("folderName=?", folderName);
        select.and("accountKey=?", accountKey);
        select.and("spaceId=?", spaceId);
        List<FolderEntry> entryList = select.execute();
        List<FolderModel> result = new ArrayList<FolderModel>();
        if (entryList != null) {
            for (FolderEntry entry : entryList) {
                result.add(buildModelByEntry(entry));
            }
        }
        return result;
    }

    /**
     * bizType uses the stored codes (1 for file, 2 for note). The list is empty, never null, when
     * nothing matches.
     */
    @Override
    public List<FolderModel> queryFolderByBizType(int bizType, String spaceId, long accountKey) {
        Select select = new Select(FolderEntry.class, "almbig.db", "_folder");
        select.where("folderType=?", bizType);
        select.and("accountKey=?", accountKey);
        select.and("spaceId=?", spaceId);
        List<FolderEntry> entryList = select.execute();
        List<FolderModel> result = new ArrayList<FolderModel>();
        if (entryList != null) {
            for (FolderEntry entry : entryList) {
                result.add(buildModelByEntry(entry));
            }
        }
        return result;
    }

    /**
     * Looks up a folder named "#default" for the account in any space or type. Returns the first
     * match's server folderId, or null when there is none.
     */
    @Override
    public String queryDefaultFolderId(long accountKey) {
        Select select = new Select(FolderEntry.class, "almbig.db", "_folder");
        select.where("accountKey=?", accountKey);
        select.and("folderName=?", "#default");
        FolderEntry entry = (FolderEntry) select.executeSingle();
        if (entry != null) {
            return entry.folderId;
        }
        return null;
    }
}
