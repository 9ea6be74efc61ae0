/*
 * Pushes locally changed notes to the server. Rows with dirty=1 are read from the _note table and
 * grouped by space id. Each note becomes an add/update, delete or move request; add/update and
 * delete requests go in batches of MAX_UPDATE_SIZE, and moves go one note at a time. Each
 * request's callback matches the server's results to the queued UploadOps by position, then clears
 * the dirty flag, stores server ids, or removes the local row. The ops lists are fields shared
 * across spaces and are cleared after every send.
 */
package com.alibaba.alimei.big.task.sync;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FileDatasource;
import com.alibaba.alimei.big.db.datasource.NoteDatasource;
import com.alibaba.alimei.big.db.entry.NoteEntry;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.data.Creator;
import com.alibaba.alimei.restfulapi.v2.data.Modifier;
import com.alibaba.alimei.restfulapi.v2.data.Note;
import com.alibaba.alimei.restfulapi.v2.data.NoteResourceItem;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateNoteTask extends AbsTask {

    private static final String TAG = "UpdateNoteTask";

    /**
     * Batch size for add/update and delete requests. With 3 pending adds in one space, the first
     * two go out as one request and the third is sent by the flush after the loop.
     */
    private static final int MAX_UPDATE_SIZE = 2;

    private String mAccountName;

    /**
     * Local row ids and op types for the current add/update batch, in the same order as the Note
     * list sent, so result i maps to entry i.
     */
    private List<UploadOps> mAddOrUpdateOpsList = new ArrayList<UploadOps>();
    private List<UploadOps> mDeleteOpsList = new ArrayList<UploadOps>();
    private List<UploadOps> mMoveOpsList = new ArrayList<UploadOps>();

    public UpdateNoteTask(String accountName) {
        mAccountName = accountName;
    }

    @Override
    protected boolean execute() {
        sendLocalChanges();
        return true;
    }

    private void sendLocalChanges() {

        Map<String, List<NoteEntry>> spaceIdNotesMaps = new HashMap<String, List<NoteEntry>>();

        Select select = new Select(NoteEntry.class, "almbig.db", "_note");
        // Only rows flagged dirty are sent. The callbacks reset the flag or remove the row once
        // the server reports success.
        select.where("dirty=?", Integer.valueOf(1));
        List<NoteEntry> dirtyNotes = select.execute();

        if (dirtyNotes != null && dirtyNotes.size() > 0) {
            for (NoteEntry noteEntry : dirtyNotes) {
                String spaceId = noteEntry.spaceId;
                // Notes without a space id are skipped, since every request is addressed to a
                // space.
                if (TextUtils.isEmpty(spaceId)) {
                    continue;
                }

                List<NoteEntry> entries = spaceIdNotesMaps.get(spaceId);
                if (entries == null) {
                    entries = new ArrayList<NoteEntry>();
                    spaceIdNotesMaps.put(spaceId, entries);
                }

                entries.add(noteEntry);
            }

            Set<Map.Entry<String, List<NoteEntry>>> entries = spaceIdNotesMaps.entrySet();

            for (Map.Entry<String, List<NoteEntry>> entry : entries) {

                List<NoteEntry> spaceNotes = entry.getValue();

                if (spaceNotes == null) {
                    continue;
                }

                String spaceId = entry.getKey();

                // Per-space request bodies. Their UploadOps counterparts live in the shared fields
                // and are cleared in step with them.
                List<Note> mNotes = new ArrayList<Note>();
                List<String> mDeleteIds = new ArrayList<String>();
                List<String> mMoveIds = new ArrayList<String>();


                for (NoteEntry item : spaceNotes) {
                    // 1: add or update, 3: delete, 9: move
                    int action = 1;

                    // A note with no server noteId always takes action 1, even if it is flagged
                    // deleted or moved. A note already on the server becomes a delete (3) when
                    // isDelete is set, else a move (9) when isMove is set, else an update (1).
                    if (!TextUtils.isEmpty(item.noteId)) {
                        if (item.isDelete) {
                            action = 3;
                        } else if (item.isMove) {
                            action = 9;
                        }
                    }

                    UploadOps uploadOps = new UploadOps(action, item.id);

                    switch (action) {
                        case 1:
                            Note note = new Note();
                            note.setSubject(item.subject);
                            note.setBodyHtml(item.bodyHtml);
                            note.setCreateTime(item.createTime);

                            if (!TextUtils.isEmpty(item.createorEmail)) {
                                Creator creator = new Creator();
                                creator.setAliasEmail(item.createorEmail);
                                creator.setDisplayName(item.creatorNick);
                                note.setCreator(creator);
                            }

                            note.setLinkId(item.linkId);
                            note.setSummary(item.summary);
                            note.setModifiedTime(item.modifiedTime);
                            Modifier modifier = new Modifier();
                            modifier.setAliasEmail(item.modifierEmail);
                            modifier.setDisplayName(item.modifierNick);
                            note.setModifier(modifier);

                            note.setFolderId(item.folderId);
                            note.setWarnTime(item.warnTime);

                            FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();
                            // Attachments stored for this note under the NOTE type. Each must
                            // already have a server temp URL or a download id before the note can
                            // be sent.
                            List<FileModel> fileModels = fileDatasource.queryMineFileById("NOTE", item.id);
                            boolean isAllFileUploaded = true;

                            if (fileModels != null) {
                                List<NoteResourceItem> noteResourceItems = new ArrayList<NoteResourceItem>();
                                for (FileModel fileModel : fileModels) {
                                    // A null entry, or an attachment with neither URL nor id,
                                    // stops the scan and holds the whole note back.
                                    if (fileModel == null) {
                                        isAllFileUploaded = false;
                                        break;
                                    }

                                    if (TextUtils.isEmpty(fileModel.tempUrl) && TextUtils.isEmpty(fileModel.downloadId)) {
                                        isAllFileUploaded = false;
                                        break;
                                    }

                                    NoteResourceItem noteResourceItem = new NoteResourceItem();
                                    // tempUrl and id are filled only when non-empty, so one item
                                    // can carry both.
                                    if (!TextUtils.isEmpty(fileModel.tempUrl)) {
                                        noteResourceItem.tempUrl = fileModel.tempUrl;
                                    }
                                    if (!TextUtils.isEmpty(fileModel.downloadId)) {
                                        noteResourceItem.id = fileModel.downloadId;
                                    }
                                    noteResourceItem.contentId = fileModel.contentId;
                                    noteResourceItem.name = fileModel.fileName;

                                    noteResourceItems.add(noteResourceItem);
                                }

                                if (noteResourceItems.size() > 0) {
                                    note.setResources(noteResourceItems);
                                }
                            }

                            // notes with attachments not yet uploaded are skipped
                            if (!isAllFileUploaded) {
                                // The note stays dirty and is not sent this run. Its UploadOps is
                                // never added, so the ops list stays aligned with mNotes.
                                break;
                            }

                            note.setLinkId(item.linkId);
                            note.setId(item.noteId);
                            // The action is always 1 on this path. noteId comes from the local row
                            // and is empty for a note not yet on the server.
                            note.setAction(action);

                            mAddOrUpdateOpsList.add(uploadOps);
                            mNotes.add(note);

                            // Sends as soon as the batch is full. Clearing the lists afterwards
                            // does not affect the callback, which works from its own copy of the
                            // ops list.
                            if (mNotes.size() >= MAX_UPDATE_SIZE) {
                                executeUpload(spaceId, mNotes, mAddOrUpdateOpsList);
                                mNotes.clear();
                                mAddOrUpdateOpsList.clear();
                            }
                            break;
                        case 9:
                            // Each move request takes a single target folderId, so moves are sent
                            // one note per request. The server identifies the note by linkId.
                            mMoveIds.add(item.linkId);
                            mMoveOpsList.add(uploadOps);
                            executeMove(spaceId, mMoveIds, item.folderId, mMoveOpsList);
                            mMoveIds.clear();
                            mMoveOpsList.clear();
                            break;
                        case 3:
                            mDeleteOpsList.add(uploadOps);
                            // The server identifies deletes by linkId, while the local row id
                            // stays in the ops list for cleanup after the response.
                            mDeleteIds.add(item.linkId);

                            if (mDeleteIds.size() >= MAX_UPDATE_SIZE) {
                                executeDelete(spaceId, mDeleteIds, mDeleteOpsList);
                                mDeleteIds.clear();
                                mDeleteOpsList.clear();
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Flushes the rest of this space's batch, so a partial batch is not carried into
                // the next space.
                if (mNotes.size() > 0 && mNotes.size() < MAX_UPDATE_SIZE) {
                    executeUpload(spaceId, mNotes, mAddOrUpdateOpsList);
                    mNotes.clear();
                    mAddOrUpdateOpsList.clear();
                }

                // Same flush for the pending deletes of this space.
                if (mDeleteIds.size() > 0 && mDeleteIds.size() < MAX_UPDATE_SIZE) {
                    executeDelete(spaceId, mDeleteIds, mDeleteOpsList);
                    mDeleteIds.clear();
                    mDeleteOpsList.clear();
                }

            }
        }
    }

    private void executeUpload(String spaceId, List<Note> notes, List<UploadOps> addOrUpdateOpsList) {
        // The caller clears the passed ops list right after this returns, so the callback needs
        // its own copy.
        final List<UploadOps> copyAddOrUpdateList = new ArrayList<UploadOps>();
        copyAddOrUpdateList.addAll(addOrUpdateOpsList);

        RpcCallback<NoteUpdateResults> callback = new RpcCallback<NoteUpdateResults>() {

            @Override
            public void onSuccess(NoteUpdateResults result) {
                Log.d(TAG, "upload note success" + result);

                List<NoteUpdateResult> noteUpdateResults = result.getItems();
                // Results are matched to ops by index. Any count mismatch ignores the whole
                // response, and every note in the batch stays dirty.
                if (noteUpdateResults.size() != copyAddOrUpdateList.size()) {
                    return;
                }

                int resultSize = noteUpdateResults.size();

                FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();

                for (int i = 0; i < resultSize; i++) {

                    NoteUpdateResult updateResult = noteUpdateResults.get(i);
                    // Failed items are skipped and keep dirty=1.
                    if (!updateResult.isSuccess()) {
                        continue;
                    }
                    UploadOps uploadOps = copyAddOrUpdateList.get(i);
                    int action = uploadOps.opType;

                    Update update = new Update(NoteEntry.class, "almbig.db", "_note");
                    update.addUpdateColumn("dirty", 0);
                    // Stores the server's noteId and linkId on the row, so later changes to this
                    // note are classified as update, delete or move instead of add.
                    update.addUpdateColumn("noteId", updateResult.getValue().getId());
                    update.addUpdateColumn("linkId", updateResult.getValue().getLinkId());
                    update.columnAnd("_id", uploadOps.id);

                    switch (action) {
                        case 1:
                            int count = update.execute();
                            Log.d(TAG, "update note database count = " + count);

                            if (updateResult.getValue().getResources() != null && updateResult.getValue()
                                    .getResources().size() > 0) {
                                List<NoteResourceItem> noteItems = updateResult.getValue().getResources();
                                for (NoteResourceItem noteItem : noteItems) {
                                    // Writes each returned resource back to its attachment, keyed
                                    // by local note id and contentId, with the server URL, id and
                                    // size.
                                    fileDatasource.updateMineFileServerUrl(uploadOps.id, "NOTE", noteItem.contentId, noteItem.tempUrl, noteItem.id, updateResult.getValue().getId(), noteItem.size);
                                }
                            }

                            break;
                        case 3:
                            // Removes both the local row and its NOTE attachments.
                            Delete delete = new Delete(NoteEntry.class, "almbig.db", "_note");
                            delete.columnAnd("_id", uploadOps.id);
                            delete.execute();
                            fileDatasource.deleteFile(uploadOps.id, "NOTE");

                            break;
                        default:
                            break;
                    }


                }


            }

            @Override
            public void onPostExecute(NoteUpdateResults result) {

            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                Log.e(TAG, "update note task service exception ----> " + serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                Log.e(TAG, "update note task network exception ---> " + networkException);
            }
        };

        AlimeiResfulApi.getNoteService(mAccountName, false).addorUpdateNotes(spaceId, notes, callback);
    }

    private void executeDelete(String spaceId, List<String> deleteIds, List<UploadOps> deleteOpsList) {
        final List<UploadOps> copyDeleteList = new ArrayList<UploadOps>();
        copyDeleteList.addAll(deleteOpsList);

        RpcCallback<NoteUpdateResults> callback = new RpcCallback<NoteUpdateResults>() {

            @Override
            public void onSuccess(NoteUpdateResults result) {
                Log.d(TAG, "delete note success, result = " + result);

                List<NoteUpdateResult> noteUpdateResults = result.getItems();
                // Uses the same index-based matching as uploads. A mismatch leaves every note in
                // the batch unchanged.
                if (noteUpdateResults.size() != copyDeleteList.size()) {
                    return;
                }

                NoteDatasource noteDatasource = DatasourceCenter.getNoteDatasource();
                int size = copyDeleteList.size();
                for (int i = 0; i < size; i++) {
                    UploadOps uploadOps = copyDeleteList.get(i);
                    NoteUpdateResult updateResult = noteUpdateResults.get(i);

                    if (updateResult.isSuccess()) {
                        // Only items the server accepted are removed locally. Failures stay
                        // flagged.
                        noteDatasource.deleteNoteById(uploadOps.id, true);
                    }
                }
            }

            @Override
            public void onPostExecute(NoteUpdateResults result) {

            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                Log.d(TAG, "delete note exception, exception = " + serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                Log.d(TAG, "delete note network exception, exception = " + networkException);
            }
        };

        AlimeiResfulApi.getNoteService(mAccountName, false).deleteNotes(spaceId, deleteIds, callback);
    }

    private void executeMove(String spaceId, List<String> moveIds, String folderId, List<UploadOps> moveOpsList) {
        final List<UploadOps> copyMoveList = new ArrayList<UploadOps>();
        copyMoveList.addAll(moveOpsList);

        RpcCallback<NoteUpdateResults> callback = new RpcCallback<NoteUpdateResults>() {

            @Override
            public void onSuccess(NoteUpdateResults result) {
                Log.d(TAG, "move note success, result = " + result);

                List<NoteUpdateResult> noteUpdateResults = result.getItems();

                // A missing or empty result list leaves the note still flagged as moved and dirty.
                if (null == noteUpdateResults || noteUpdateResults.isEmpty()) {
                    return;
                }

                if (copyMoveList.size() != noteUpdateResults.size()) {
                    return;
                }

                int size = noteUpdateResults.size();
                // Per-item success is not checked here. Once the counts match, every row in the
                // batch has dirty and isMove reset to 0.
                for (int i = 0; i < size; i++) {
                    UploadOps item = copyMoveList.get(i);

                    Update update = new Update(NoteEntry.class, "almbig.db", "_note");
                    update.addUpdateColumn("dirty", 0);
                    update.addUpdateColumn("isMove", 0);
                    update.where("_id=?", Long.valueOf(item.id));

                    update.execute();
                }
            }

            @Override
            public void onPostExecute(NoteUpdateResults result) {

            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                Log.d(TAG, "move note exception, exception = " + serviceException);
            }

            @Override
            public void onNetworkException(NetworkException networkException) {
                Log.d(TAG, "move note network exception, exception = " + networkException);
            }
        };

        AlimeiResfulApi.getNoteService(mAccountName, false).moveNotesFolder(spaceId, moveIds, folderId, callback);
    }


    /**
     * Pairs a local _note row id with the action queued for it: 1, 3 or 9.
     */
    class UploadOps {
        int opType;
        long id;

        public UploadOps(int opType, long id) {
            this.opType = opType;
            this.id = id;
        }
    }

}
