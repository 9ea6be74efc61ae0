/*
 * Declares the storage contract for notes: applying note list and detail sync results, querying,
 * adding, updating, deleting and moving notes, listing dirty notes, and a per-account logout call.
 */
package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;

import java.util.List;

public interface NoteDatasource {

    void handleSyncNoteListResult(long accountId, String noteId, String type, SyncNoteResult noteResult);

    void handleSyncNoteDetailResult(long accountId, String folderId, SyncNoteResult noteResult);

    /**
     * queryAllNotes and loadMoreNotes take an account name, while the other methods take a numeric
     * account id.
     */
    List<NoteModel> queryAllNotes(String accountName, String folderId, long status);

    void loadMoreNotes(String accountName, String folderId, String noteId);

    NoteModel queryNoteByNoteId(long accountId, long id);

    /**
     * The two addNote overloads differ in input and output: this one takes noteId and type and
     * returns a long, while the next takes only the model and returns a NoteModel.
     */
    long addNote(long accountId, String noteId, String type, NoteModel noteModel);

    NoteModel addNote(long accountId, NoteModel noteModel);

    long updateNoteById(long accountId, NoteModel noteModel);

    int delteNoteById(long accountId, long id);

    int deleteNoteById(long accountId, boolean isImage);

    int moveNotesFolder(long accountId, String folderId, String targetFolderId, String documentId, boolean isImage);

    List<NoteModel> queryDirtyNotes(long accountId);

    int logout(long accountId);

}
