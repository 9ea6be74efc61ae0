/*
 * Fetches the detail of one note in the user's NOTE space or a project's NOTE space, as a single
 * request. onPreSync always lets it start, and onPostSync never asks for a follow-up.
 */
package com.alibaba.alimei.big.task.sync;

import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcNoteService;

/**
 * 笔记详情的同步
 */
public class SyncNoteDetailTask extends AbsSyncNoteTask {

    private String noteId;

    public SyncNoteDetailTask(String noteId) {
        // A null projectId makes the base class use the user's own NOTE space.
        this(noteId, null);
    }

    public SyncNoteDetailTask(String noteId, String projectId) {
        super(projectId);
        this.noteId = noteId;
    }

    @Override
    protected boolean onPreSync(String spaceId) {
        return true;
    }

    @Override
    protected boolean onPostSync(SyncNoteResult data, String spaceId) {
        UserAccountModel mAccount = FrameworkFacade.getAccountApi().getDefaultUserAccount();
        DatasourceCenter.getNoteDatasource().handleSyncNoteDetailResult
                (mAccount.getId(), spaceId, data);
        // Returning false means one response finishes the task.
        return false;
    }

    @Override
    protected void executeSyncNote(RpcNoteService rpcNoteService, String spaceId) {
        // Sends no sync key; the note is selected by noteId within the resolved space.
        rpcNoteService.syncNotesDetail(null, spaceId, noteId, 100, callback);
    }
}
