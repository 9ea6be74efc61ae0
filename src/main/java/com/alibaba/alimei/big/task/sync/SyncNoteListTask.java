/*
 * Pages through the notes of one folder. onPreSync reads the folder's sync_key from the local
 * _folder table and cancels the task if there is no row for this folder and space. Each response
 * goes to the note datasource. When more data remains, the folder's sync key is read again, and
 * another request follows only if it differs from the key just sent.
 */
package com.alibaba.alimei.big.task.sync;

import android.text.TextUtils;

import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.entry.FolderEntry;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcNoteService;

/**
 * 笔记列表的同步
 */
public class SyncNoteListTask extends AbsSyncNoteTask {


    /**
     * The key that the next syncNotes call sends.
     */
    private String currentSyncKey;

    /**
     * The key that produced the response being handled.
     */
    private String lastSyncKey;

    private String foldId;

    public SyncNoteListTask(String foldId) {
        // A null projectId selects the user's own NOTE space in the base class.
        this(null, foldId);
    }

    public SyncNoteListTask(String projectId, String foldId) {
        super(projectId);
        this.foldId = foldId;
    }

    @Override
    protected boolean onPreSync(String spaceId) {
        Select select = new Select(FolderEntry.class,
                "almbig.db", "_folder");
        select.addColumn("sync_key");
        select.columnAnd("folderId", foldId);
        select.columnAnd("spaceId", spaceId);
        FolderEntry entry = (FolderEntry) select.executeSingle();

        // A folder that is not stored locally for this space makes execute return false without
        // sending a request.
        if (entry == null) {
            return false;
        }
        // A null or empty stored key becomes "", so the first request always has a non-null key.
        currentSyncKey = lastSyncKey = TextUtils.isEmpty(entry.syncKey) ? "" : entry.syncKey;
        return true;
    }

    @Override
    protected void executeSyncNote(RpcNoteService rpcNoteService, String spaceId) {
        rpcNoteService.syncNotes(currentSyncKey, spaceId, foldId, 100, callback);
    }

    @Override
    protected boolean onPostSync(SyncNoteResult data, String spaceId) {
        // Saves the key used for this page before currentSyncKey is replaced below.
        lastSyncKey = currentSyncKey;
        UserAccountModel mAccount = FrameworkFacade.getAccountApi().getDefaultUserAccount();

        DatasourceCenter.getNoteDatasource().handleSyncNoteListResult(mAccount.getId(),
                spaceId, foldId, data);
        if (data.isMore()) {
            // This lookup matches on both folderId and spaceId.
            Select select = new Select(FolderEntry.class,
                    "almbig.db", "_folder");
            select.addColumn("sync_key");
            select.columnAnd("folderId", foldId);
            select.columnAnd("spaceId", spaceId);
            FolderEntry syncFolder = (FolderEntry) select.executeSingle();
            if (syncFolder == null) {
                return false;
            }

            // The key as it is stored after the result has been handled.
            currentSyncKey = syncFolder.syncKey;

            // For example, if "k1" was sent and the row now holds "k2", this returns true and the
            // next request sends "k2". If the row still holds "k1", paging stops.
            return !lastSyncKey.equalsIgnoreCase(currentSyncKey);
        }

        // The server reports no more data, so no further request is made.
        return false;
    }
}
