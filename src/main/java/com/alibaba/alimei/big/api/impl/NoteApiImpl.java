/*
 * Serves one account's notes. Sync calls start commands directly. Loading more notes calls the
 * note RPC service and stores the page it returns. Queries and edits run through
 * executeInAnAsyncTask with an AccountCheckRunnable, whose handleExecuteResult receives the
 * checked account and writes its value into ApiResult.result, with the caller's callback passed
 * alongside. Before touching storage, each project or user call resolves a space id through
 * getSpaceId. Edits post a "big_UpdateNote" local change event, and moves and deletes that report
 * a positive count also start an upload command.
 */
package com.alibaba.alimei.big.api.impl;

import android.text.TextUtils;

import com.alibaba.alimei.big.api.NoteApi;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.big.task.cmmd.SyncNoteDetailCommand;
import com.alibaba.alimei.big.task.cmmd.SyncNoteListCommand;
import com.alibaba.alimei.big.task.cmmd.UpdateNoteCommand;
import app.account.api.FrameworkFacade;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.api.AbsApiImpl;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcNoteService;

import java.util.List;

import app.log4.Logger2;

import com.alibaba.alimei.big.AlimeiBig;

import app.event.EventMessage;

/**
 * Holds no fields of its own; each method builds a fresh runnable or command, and the account name
 * comes back from the base class through getAccountName.
 */
public class NoteApiImpl extends AbsApiImpl implements NoteApi {

    public NoteApiImpl(String accountName) {
        super(accountName);
    }

    @Override
    public void syncNoteList(String accountName, String spaceId) {
        // The command runs straight from the caller, with no account check or async wrapper,
        // unlike the storage methods below.
        new SyncNoteListCommand(spaceId, accountName).executeCommand();
    }

    @Override
    public void syncNoteList(String accountName) {
        new SyncNoteListCommand(accountName).executeCommand();
    }

    @Override
    public void syncNoteDetail(String accountName, String noteId, ResultCallback<NoteModel> callback) {
        new SyncNoteDetailCommand(noteId, accountName).executeCommand();
    }

    @Override
    public void loadMoreNotes(final String projectId, final String folderId, final String olderNoteId,
                              ResultCallback<Integer> resultCallback) {
        // The RPC callbacks below write into the same ApiResult this runnable was handed, so the
        // reported value is whatever they set on it.
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult result, UserAccountModel userAccountModel) {
                final UserAccountModel checkedAccountModel = userAccountModel;
                // This path reads the account name from the API itself, while the other methods
                // use the checked account's accountName.
                String accountName = NoteApiImpl.this.getAccountName();
                // An empty or null projectId resolves the user's own note space; a failed lookup
                // gives "" and the request below still goes out with it.
                final String spaceId = getSpaceId(accountName, projectId);
                RpcNoteService noteService = AlimeiResfulApi.getNoteService(NoteApiImpl.this.getAccountName(), false);
                RpcCallback<SyncNoteResult> rpcCallback = new RpcCallback<SyncNoteResult>() {
                    @Override
                    public void onPostExecute(SyncNoteResult syncNoteResult) {
                    }

                    @Override
                    public void onSuccess(SyncNoteResult syncNoteResult) {
                        // The page is stored under this API's account id, and the local change
                        // event is posted only after the store.
                        UserAccountModel userAccountModel = checkedAccountModel;
                        if (userAccountModel != null) {
                            DatasourceCenter.getNoteDatasource().handleSyncNoteListResult(userAccountModel.getId(),
                                    spaceId, folderId, syncNoteResult);
                            // The result is 3 when the server reports more notes beyond this page
                            // and 1 when it does not; both exception paths set 0. With no
                            // account nothing is stored, no event is posted and the result keeps
                            // its prior value.
                            result.result = syncNoteResult.isMore() ? 3 : 1;
                            sendLocalChangedMessage("big_UpdateNote", 1);
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        Logger2.errorWithThrowable("load more notes network error -----> " + networkException, networkException);
                        result.result = 0;
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        Logger2.errorWithThrowable("load more notes service error -----> " + serviceException, serviceException);
                        result.result = 0;
                    }
                };
                // spaceId and folderId here are the same values the success callback uses when it
                // stores the returned page.
                noteService.loadMoreNotes(spaceId, folderId, olderNoteId, 15, rpcCallback);
            }
        }, resultCallback);
    }

    @Override
    public void queryDirtyNotes(ResultCallback<List<NoteModel>> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<NoteModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                // Only this account's notes are queried, keyed by the checked account's id.
                result.result = DatasourceCenter.getNoteDatasource().queryDirtyNotes(userAccountModel.getId());
            }
        }, resultCallback);
    }

    @Override
    public void moveNotesFolder(final String projectId, final String noteIds, final String folderId,
                                ResultCallback<Integer> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                // The space lookup uses the checked account's name, so the space comes from the
                // same account the notes are stored under.
                String accountName = userAccountModel.accountName;
                String spaceId = getSpaceId(accountName, projectId);
                // The returned status becomes the caller's result as is.
                int status = DatasourceCenter.getNoteDatasource().moveNotesFolder(userAccountModel.getId(),
                        spaceId, noteIds, folderId, false);
                result.result = status;
                // The change event is posted whatever the status, even when nothing moved.
                sendLocalChangedMessage("big_UpdateNote", 1);
                // An upload is started only when the move reports a positive status; a status of 0
                // or below skips it.
                if (status > 0) {
                    executeUpload();
                }
            }
        }, resultCallback);
    }

    @Override
    public void queryAllProjectNotes(final String projectId, final String folderId, ResultCallback<List<NoteModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<NoteModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                String accountName = userAccountModel.accountName;
                String spaceId = getSpaceId(accountName, projectId);
                // Unlike most datasource calls here, the account id is the last argument, after
                // spaceId and folderId.
                List<NoteModel> models = DatasourceCenter.getNoteDatasource().queryAllNotes(spaceId, folderId,
                        userAccountModel.getId());
                result.result = models;
            }
        }, callback);
    }

    @Override
    public void queryAllUserNotes(final String folderId, ResultCallback<List<NoteModel>> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<List<NoteModel>>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                String accountName = userAccountModel.accountName;
                // Passing null as projectId makes getSpaceId pick the user's own note space
                // instead of a project space.
                String spaceId = getSpaceId(accountName, null);
                List<NoteModel> models = DatasourceCenter.getNoteDatasource().queryAllNotes(spaceId, folderId,
                        userAccountModel.getId());
                result.result = models;
            }
        }, callback);
    }

    @Override
    public void saveNote(final String projectId, final String folderId, final NoteModel note, ResultCallback<Long> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                String accountName = userAccountModel.accountName;
                String spaceId = getSpaceId(accountName, projectId);
                // This overload takes folderId before spaceId, and its Long return is handed back
                // as the result.
                result.result = DatasourceCenter.getNoteDatasource().addNote(userAccountModel.getId(),
                        folderId, spaceId, note);
                sendLocalChangedMessage("big_UpdateNote", 1);
            }
        }, resultCallback);
    }

    @Override
    public void saveProjectNote(final String projectId, final String folderId, final NoteModel note,
                                ResultCallback<Long> resultCallback) {
        // Delegates unchanged; the project id reaches getSpaceId through saveNote.
        saveNote(projectId, folderId, note, resultCallback);
    }

    @Override
    public void saveUserNote(final String folderId, final NoteModel note,
                             ResultCallback<Long> resultCallback) {
        // A null project id routes the note into the user's own space.
        saveNote(null, folderId, note, resultCallback);
    }

    @Override
    public void saveProjectNote(final String projectId, final String folderId, final String subject,
                                final String bodyHtml, final String summary, boolean isAttach,
                                ResultCallback<NoteModel> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<NoteModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                String accountName = userAccountModel.accountName;
                String spaceId = getSpaceId(accountName, projectId);
                NoteModel noteModel = null;
                // Only a null folderId falls back to the account's default folder; an empty string
                // is passed on as the folder id, unlike getSpaceId, which treats empty and null
                // alike.
                if (folderId == null) {
                    String folder = DatasourceCenter.getFolderDatasource().queryDefaultFolderId(userAccountModel.getId());
                    noteModel = addNote(userAccountModel, spaceId, folder, subject, bodyHtml, summary);

                } else {
                    noteModel = addNote(userAccountModel, spaceId, folderId, subject, bodyHtml, summary);
                }
                result.result = noteModel;
                // The event is posted after addNote has stored the note, so listeners see it in
                // storage.
                sendLocalChangedMessage("big_UpdateNote", 1);
            }
        }, resultCallback);
    }

    @Override
    public void saveUserNote(final String subject, final String bodyHtml, final String summary,
                             boolean isAttach, ResultCallback<NoteModel> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<NoteModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                String accountName = userAccountModel.accountName;
                String spaceId = getSpaceId(accountName, null);
                // The user variant always stores into the default folder of the checked account.
                String folder = DatasourceCenter.getFolderDatasource().queryDefaultFolderId(userAccountModel.getId());
                NoteModel model = addNote(userAccountModel, spaceId, folder, subject, bodyHtml, summary);
                result.result = model;
                sendLocalChangedMessage("big_UpdateNote", 1);
            }
        }, resultCallback);
    }

    /**
     * Builds a new note for the given account, space and folder, stores it through the
     * two-argument addNote, and returns the same instance the datasource received.
     */
    private NoteModel addNote(UserAccountModel userAccountModel, String spaceId, String folderId,
                              String subject, String bodyHtml, String summary) {
        NoteModel noteModel = new NoteModel();
        noteModel.accountId = userAccountModel.getId();
        noteModel.createTime = System.currentTimeMillis();
        // Reusing createTime gives both timestamps the same instant instead of two clock reads
        // that could differ.
        noteModel.modifiedTime = noteModel.createTime;
        noteModel.creatorNick = userAccountModel.nickName;
        noteModel.folderId = folderId;
        noteModel.spaceId = spaceId;
        noteModel.subject = subject;
        noteModel.bodyHtml = bodyHtml;
        noteModel.summary = summary;
        // Every note built here starts with dirty and isLocal both true.
        noteModel.dirty = true;
        noteModel.isLocal = true;
        DatasourceCenter.getNoteDatasource().addNote(userAccountModel.getId(), noteModel);
        return noteModel;
    }

    @Override
    public void uploadDirtyNotes() {
        // Starts the upload command directly, without the account-check runnable the other storage
        // calls use.
        executeUpload();
    }

    @Override
    public void queryNoteById(final long noteId, ResultCallback<NoteModel> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<NoteModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                NoteModel model = DatasourceCenter.getNoteDatasource().queryNoteByNoteId(userAccountModel.getId(), noteId);
                // Attached files are looked up by the "NOTE" type and the same local noteId, then
                // set on the model before it is returned.
                model.setFileModels(DatasourceCenter.getFileDatasource().queryMineFileById("NOTE", noteId));
                result.result = model;
            }
        }, resultCallback);
    }

    @Override
    public void updateNoteById(final NoteModel noteModel, ResultCallback<Long> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Long>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                // The event follows the update, but no upload is started here, unlike
                // moveNotesFolder and deleteNoteById.
                result.result = DatasourceCenter.getNoteDatasource().updateNoteById(userAccountModel.getId(), noteModel);
                sendLocalChangedMessage("big_UpdateNote", 1);
            }
        }, resultCallback);
    }

    @Override
    public void deleteNoteById(final long noteId, ResultCallback<Integer> resultCallback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Integer>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult result, UserAccountModel userAccountModel) {
                // The datasource's count is returned as is; the event below is posted even when it
                // is 0.
                int responseCode = DatasourceCenter.getNoteDatasource().delteNoteById(userAccountModel.getId(), noteId);
                result.result = responseCode;
                sendLocalChangedMessage("big_UpdateNote", 1);
                // Upload starts only for a positive count, so a delete that matched nothing does
                // not trigger one.
                if (responseCode > 0) {
                    executeUpload();
                }
            }
        }, resultCallback);
    }

    /**
     * The command is built with this API's account name, not the name of the account checked in
     * the runnable.
     */
    private void executeUpload() {
        new UpdateNoteCommand(getAccountName()).executeCommand();
    }

    /**
     * An empty or null projectId selects the user's "NOTE" space, and any other projectId selects
     * that project's "NOTE" space. For example, projectId "" queries the user space, and a lookup
     * that throws AlimeiSdkException leaves spaceModel null, so the result is "".
     */
    private String getSpaceId (String accountName, String projectId) {
        SpaceModel spaceModel = null;
        try {
            if (TextUtils.isEmpty(projectId)) {
                spaceModel = AlimeiBig.getSpaceApi(accountName).queryUserSpaceByBizType("NOTE", true);
            } else {
                spaceModel = AlimeiBig.getSpaceApi(accountName).queryProjectSpaceByBizType(projectId,
                        "NOTE", true);
            }
        } catch (AlimeiSdkException e) {
            // The exception is printed and then handled like a missing space, so callers never see
            // it.
            e.printStackTrace();
        }
        // A null model and an empty spaceId both collapse to "", so callers always get a non-null
        // string.
        if (spaceModel == null || TextUtils.isEmpty(spaceModel.spaceId)) {
            return "";
        }
        return spaceModel.spaceId;
    }

    private void sendLocalChangedMessage(String event, int type) {
        // The event carries the API's account name and the given type; every caller in this class
        // passes 1.
        EventMessage e = new EventMessage(event, getAccountName(), type);
        FrameworkFacade.getSyncPolicy().postEvent(e);
    }
}
