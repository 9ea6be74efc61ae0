/*
 * Converts notes between server responses, the model type and rows of the "_note" table in
 * "almbig.db", and keeps those rows and their attached file rows in step with sync results. The
 * sync handlers turn each server Note into a NoteModel and pass it to handleSyncNote, which finds
 * or inserts the matching row and returns its id. handleImgs then reconciles that note's resources
 * through the file datasource. Local edits go through addNote, updateNoteById and the delete
 * methods, which set the dirty column so queryDirtyNotes can return those rows later. Most writing
 * methods wrap their work in the base class's begin/setSuccessful/end transaction calls; logout
 * and moveNotesFolder do not.
 */
package com.alibaba.alimei.big.db.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.FileDatasource;
import com.alibaba.alimei.big.db.datasource.NoteDatasource;
import com.alibaba.alimei.big.db.entry.FolderEntry;
import com.alibaba.alimei.big.db.entry.NoteEntry;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.v2.data.Note;
import com.alibaba.alimei.restfulapi.v2.data.NoteResourceItem;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteDatasourceImpl extends BaseDatasource implements NoteDatasource {

    private static final String TAG = "NoteDatasourceImpl";

    /**
     * Passed to orderBy in queryAllNotes so the most recently modified notes come first.
     */
    private static final String QUERY_SORT = "modifiedTime DESC ";

    /**
     * Copies a model onto a new row object field by field. The model's getId becomes the row
     * primary key, so an id of 0 or less means the row is not saved yet, which handleSyncNote
     * relies on. creatorEmail is stored in the createorEmail field, and dirty is stored in
     * isDirty.
     */
    public static NoteEntry buildNoteEntry(NoteModel item) {
        NoteEntry entry = new NoteEntry();
        entry.id = item.getId();
        entry.accountId = item.accountId;
        entry.createTime = item.createTime;
        entry.creatorNick = item.creatorNick;
        entry.createorEmail = item.creatorEmail;
        entry.modifiedTime = item.modifiedTime;
        entry.modifierNick = item.modifierNick;
        entry.modifierEmail = item.modifierEmail;
        entry.summary = item.summary;
        entry.folderId = item.folderId;
        entry.spaceId = item.spaceId;
        entry.linkId = item.linkId;
        entry.noteId = item.noteId;
        entry.isLocal = item.isLocal;
        entry.subject = item.subject;
        entry.isDirty = item.dirty;
        entry.warnTime = item.warnTime;
        entry.bodyHtml = item.bodyHtml;
        entry.isDelete = item.isDelete;

        return entry;
    }

    /**
     * The reverse of buildNoteEntry, except that isDirty is not copied back, so a model read
     * through here keeps NoteModel's own default for dirty. fileModels is also left unset;
     * queryAllNotes and queryDirtyNotes fill it afterwards.
     */
    public static NoteModel buildNoteModel(NoteEntry entry) {
        NoteModel item = new NoteModel();
        item.setId(entry.id);
        item.accountId = entry.accountId;
        item.createTime = entry.createTime;
        item.creatorNick = entry.creatorNick;
        item.creatorEmail = entry.createorEmail;
        item.modifiedTime = entry.modifiedTime;
        item.modifierNick = entry.modifierNick;
        item.modifierEmail = entry.modifierEmail;
        item.folderId = entry.folderId;
        item.summary = entry.summary;
        item.noteId = entry.noteId;
        item.spaceId = entry.spaceId;
        item.linkId = entry.linkId;
        item.subject = entry.subject;
        item.isLocal = entry.isLocal;
        item.warnTime = entry.warnTime;
        item.bodyHtml = entry.bodyHtml;
        item.isDelete = entry.isDelete;

        return item;
    }

    /**
     * Builds an unsaved model whose row id is not set. The server's id goes into noteId, not the
     * row id. A null note yields an empty model without even the account id. Only the creator's
     * display name is taken, and modifier fields and resources are not copied; resources are
     * handled separately by handleImgs.
     */
    public static NoteModel buildNoteModelByResponse(Note item, long accountId, String spaceId) {
        NoteModel note = new NoteModel();

        if (item != null) {
            note.accountId = accountId;
            note.noteId = item.getId();
            note.folderId = item.getFolderId();
            note.bodyHtml = item.getBodyHtml();
            note.subject = item.getSubject();
            note.summary = item.getSummary();
            note.spaceId = spaceId;
            note.linkId = item.getLinkId();
            note.createTime = item.getCreateTime();
            note.modifiedTime = item.getModifiedTime();
            note.warnTime = item.getWarnTime();

            if (item.getCreator() != null) {
                note.creatorNick = item.getCreator().getDisplayName();
            }
        }

        return note;
    }

    @Override
    public void loadMoreNotes(String spaceId, String folderId, String cursorTimeStamp) {

    }

    /**
     * Reconciles a note's server resource list with its local file rows. Nothing happens when the
     * list is null or empty, or the owner id is not positive, so existing local files are kept
     * rather than cleared.
     */
    private void handleImgs(Note note, long noteId, long accountId, String spaceId) {

        if(noteId > 0 && note != null && note.getResources()!= null && note.getResources().size() > 0) {
            FileDatasource fileDatasource = DatasourceCenter.getFileDatasource();

            // The existing file rows owned by this note row, found by the "NOTE" owner type plus
            // the local row id.
            List<FileModel> fileModels = fileDatasource.queryMineFileById("NOTE", noteId);

            // Local files not present in the server resource list are removed afterwards
            HashMap<String, Long> delMap = new HashMap<String, Long>();

            if(fileModels != null && fileModels.size() > 0) {

                for (FileModel fileModel : fileModels) {
                    // A row without a download id cannot be matched to a server resource, so it is
                    // neither reused nor deleted below.
                    if (!TextUtils.isEmpty(fileModel.downloadId)) {
                        delMap.put(fileModel.downloadId, fileModel.id);
                    }
                }
            }

            // Example: local rows {a→5, b→6} and server resources [a, c]. Resource a reuses id 5,
            // so saveOrUpdateFile updates that row, and a is removed from delMap. Resource c has
            // no id and is inserted. Row 6 is left in delMap and is deleted afterwards.
            for (NoteResourceItem resourceItem : note.getResources()) {
                FileModel fileModel = new FileModel();
                // fileId holds the server note id, while mineId holds the local row id that
                // queries later group files by.
                fileModel.fileId = note.getId();
                fileModel.downloadId = resourceItem.getId();
                fileModel.accountKey = accountId;
                fileModel.mineId = noteId;
                fileModel.mineType = "NOTE";
                fileModel.fileName = resourceItem.name;
                fileModel.contentId = resourceItem.contentId;
                fileModel.size = resourceItem.size;
                fileModel.spaceId = spaceId;

                if (delMap.containsKey(resourceItem.getId())) {
                    fileModel.id = delMap.get(resourceItem.getId());
                    delMap.remove(resourceItem.getId());
                }

                fileDatasource.saveOrUpdateFile(fileModel);
            }

            if (delMap.size() > 0) {
                for (Map.Entry<String, Long> entry : delMap.entrySet()) {
                    fileDatasource.deleteFile(entry.getValue());
                }
            }
        }
    }

    /**
     * Writes one synced model and returns the local row id that files attach to. A model that
     * already has a row id goes through the public update path, which stamps the current time and
     * sets dirty. A model without a server id is inserted. Otherwise the row is looked up within
     * the account. Example: noteId "n1", empty linkId and an existing clean row 12 lead to row 12
     * being updated with the server's data, and 12 is returned.
     */
    private long handleSyncNote(NoteModel note) {

        NoteEntry entry = buildNoteEntry(note);

        if (entry.id > 0) {
            updateNoteById(entry.accountId, note);
            return entry.id;
        } else {
            if (TextUtils.isEmpty(entry.noteId)) {
                return entry.save();
            } else {
                Select select = new Select(NoteEntry.class, "almbig.db", "_note");
                select.where("accountId=?", new Object[]{entry.accountId});

                // When a linkId is present it is the match key, and noteId is ignored.
                if (TextUtils.isEmpty(entry.linkId)) {
                    select.and("noteId=?", new Object[]{entry.noteId});
                } else {
                    select.and("linkId=?", new Object[]{entry.linkId});
                }

                NoteEntry oaldEntry = (NoteEntry) select.executeSingle();

                if (oaldEntry != null) {
                    // Locally modified notes are not overwritten by server data
                    if (oaldEntry.isDirty) {
                        // The caller receives -1 here and handleImgs skips it, so the dirty row
                        // keeps its local content.
                        return -1;
                    } else {
                        note.id = oaldEntry.id;
                        // With fromServer true and keepDirty false, the server's modified time and
                        // modifier fields are stored and the dirty column is left as it is. The
                        // return value is the row id set just above.
                        return updateNoteById(entry.accountId, note, true, false);
                    }
                } else {
                    // No local match, so a new row is inserted and save returns its id.
                    return entry.save();
                }
            }
        }
    }

    @Override
    public NoteModel addNote(long accountId, NoteModel item) {
        beginTransaction();
        item.dirty = true;
        item.accountId = accountId;
        NoteEntry entry = buildNoteEntry(item);
        long nodeId = entry.save();
        item.setId(nodeId);
        new StringBuilder().append("here save note").append(entry.bodyHtml);
        setTransactionSuccessful();
        endTransaction();
        return item;
    }

    @Override
    public int deleteNoteById(long noteId, boolean realDelete) {
        beginTransaction();

        int count = 0;

        if (realDelete) {
            Delete delete = new Delete(NoteEntry.class, getDatabaseName(), "_note");
            delete.columnAnd("_id", noteId);
            count = delete.execute();
        } else {
            Update update = new Update(NoteEntry.class, getDatabaseName(), "_note");
            update.addUpdateColumn("dirty", 1);
            update.addUpdateColumn("isDelete", 1);
            update.columnAnd("_id", noteId);
            count = update.execute();
        }

        setTransactionSuccessful();
        endTransaction();

        return count;
    }

    @Override
    public int delteNoteById(long accountId, long entryId) {
        beginTransaction();

        Select select = new Select(NoteEntry.class, getDatabaseName(), "_note");
        // Only noteId is read, which is all the choice between a hard and a soft delete needs.
        select.addColumn("noteId");
        select.columnAnd("accountId", accountId);
        select.columnAnd("_id", entryId);
        NoteEntry entry = (NoteEntry) select.executeSingle();
        // No row matches, so the transaction ends without being marked successful; nothing has
        // been written at this point.
        if (entry == null) {
            endTransaction();
            return 0;
        }

        int count;
        // Notes never synced to the server are deleted, others are marked for deletion
        if (TextUtils.isEmpty(entry.noteId)) {
            Delete delete = new Delete(NoteEntry.class, getDatabaseName(), "_note");
            delete.columnAnd("accountId", accountId);
            delete.columnAnd("_id", entryId);
            count = delete.execute();
        } else {
            Update update = new Update(NoteEntry.class, getDatabaseName(), "_note");
            update.addUpdateColumn("dirty", 1);
            update.addUpdateColumn("isDelete", 1);
            update.columnAnd("accountId", accountId);
            update.columnAnd("_id", entryId);
            count = update.execute();
        }

        setTransactionSuccessful();
        endTransaction();

        return count;
    }

    @Override
    public void handleSyncNoteDetailResult(long accountId, String spaceId, SyncNoteResult syncNoteResult) {
        beginTransaction();

        if (syncNoteResult != null && syncNoteResult.getItems() != null && syncNoteResult.getItems().size() > 0) {

            for (Note item : syncNoteResult.getItems()) {

                String noteId = item.getId();

                if (TextUtils.isEmpty(noteId)) {
                    continue;
                }

                Select select = new Select(NoteEntry.class, "almbig.db", "_note");
                select.addColumn("summary");
                // The lookup uses noteId alone, without the account, and reads only the summary
                // column.
                select.where("noteId=?", new Object[]{noteId});
                NoteEntry oaldEntry = (NoteEntry) select.executeSingle();

                if (oaldEntry != null) {
                    // The stored summary replaces the server's before the model is built, so a
                    // detail sync keeps the summary already held locally.
                    item.setSummary(oaldEntry.summary);
                }

                NoteModel note = buildNoteModelByResponse(item, accountId, spaceId);

                long oaldNoteId = handleSyncNote(note);
                // For a dirty row handleSyncNote returns -1, and handleImgs then does nothing
                // because the id is not positive.
                handleImgs(item, oaldNoteId, accountId, spaceId);

            }
        }

        setTransactionSuccessful();
        endTransaction();
    }

    @Override
    public void handleSyncNoteListResult(long accountId, String spaceId, String folderId, SyncNoteResult syncNoteResult) {
        beginTransaction();

        if (syncNoteResult != null && syncNoteResult.getItems() != null && syncNoteResult.getItems().size() > 0) {

            for (Note item : syncNoteResult.getItems()) {
                NoteModel note = buildNoteModelByResponse(item, accountId, spaceId);
                long oaldNoteId = handleSyncNote(note);
                handleImgs(item, oaldNoteId, accountId, spaceId);
            }

            // The folder's sync key is stored for the next incremental request. Because this sits
            // inside the item check, an empty result leaves the stored key unchanged.
            Update update = new Update(FolderEntry.class, "almbig.db", "_folder");
            update.addUpdateColumn("sync_key", syncNoteResult.getSyncKey());
            update.columnAnd("folderId", folderId);
            update.columnAnd("spaceId", spaceId);

            long updataCount = update.execute();
            new StringBuilder().append("handleSyncNoteListResult syncKey = ").append(syncNoteResult.getSyncKey()).append(", count = ").append(updataCount);
        }

        setTransactionSuccessful();
        endTransaction();
    }

    @Override
    protected String getDatabaseName() {
        return "almbig.db";
    }

    @Override
    public int logout(long accountId) {
        Delete delete = new Delete(NoteEntry.class, getDatabaseName(), "_note");
        delete.columnAnd("accountId", accountId);

        return delete.execute();
    }

    @Override
    public int moveNotesFolder(long accountId, String spaceId, String linkId, String oldFolderId, boolean isMove) {
        Update update = new Update(NoteEntry.class, "almbig.db", "_note");
        update.addUpdateColumn("foldId", oldFolderId);

        if (!isMove) {
            update.addUpdateColumn("isMove", 1);
            update.addUpdateColumn("dirty", 1);
        }

        update.where("linkId=?", new Object[]{linkId});

        return update.execute();
    }

    @Override
    public List<NoteModel> queryAllNotes(String spaceId, String folderId, long accountId) {
        Select select = new Select(NoteEntry.class, getDatabaseName(), "_note");
        select.columnAnd("accountId", accountId);
        select.columnAnd("foldId", folderId);
        select.columnAnd("spaceId", spaceId);
        select.columnAnd("isDelete", false);
        select.orderBy(QUERY_SORT);

        new StringBuilder().append("queryAllNotes spaceId: ").append(spaceId)
                        .append(", folderId: ").append(folderId)
                        .append(", accountId: ").append(accountId);
        // The files are fetched once for the whole space, as a map from note row id to file list.
        // Each note then picks its own list by row id, and a note with no entry keeps the model's
        // default fileModels.
        HashMap<Long, List<FileModel>> files = DatasourceCenter.getFileDatasource().queryFilesBySpaceId(accountId, spaceId, "NOTE");

        List<NoteModel> result = new ArrayList<NoteModel>();

        List<NoteEntry> entrys = select.execute();

        if (entrys != null) {
            for (NoteEntry entry : entrys) {
                NoteModel model = buildNoteModel(entry);

                if (files != null) {
                    if (files.containsKey(model.getId())) {
                        model.fileModels = files.get(model.getId());
                    }
                }
                result.add(model);
            }
        }
        return result;
    }

    @Override
    public List<NoteModel> queryDirtyNotes(long accountId) {

        Select select = new Select(NoteEntry.class, "almbig.db", "_note");
        select.where("dirty=?", new Object[]{1});
        select.and("accountId=?", new Object[]{accountId});

        List<NoteEntry> entries = select.execute();

        if (entries != null && entries.size() > 0) {

            List<NoteModel> models = new ArrayList<NoteModel>();
            for (NoteEntry entry : entries) {
                NoteModel item = buildNoteModel(entry);
                item.fileModels = DatasourceCenter.getFileDatasource().queryMineFileById("NOTE", entry.id);
                models.add(item);
            }

            return models;
        }

        return null;
    }

    /**
     * Matches on linkId alone, with no account filter, and uses the one-argument Select. Returns
     * the first match or null.
     */
    public NoteModel queryNoteByLinkId(String linkId) {
        Select select = new Select(NoteEntry.class);
        select.columnAnd("linkId", linkId);
        NoteEntry entry = (NoteEntry) select.executeSingle();

        if (entry != null) {
            return buildNoteModel(entry);
        }

        return null;
    }

    @Override
    public NoteModel queryNoteByNoteId(long accountId, long noteId) {
        Select select = new Select(NoteEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("_id", noteId);
        NoteEntry entry = (NoteEntry) select.executeSingle();

        if (entry != null) {
            return buildNoteModel(entry);
        }

        return null;
    }

    @Override
    public long updateNoteById(long accountId, NoteModel item) {
        beginTransaction();
        long noteId = updateNoteById(accountId, item, false, false);
        setTransactionSuccessful();
        endTransaction();

        return noteId;
    }

    // fromServer keeps the given modified time; keepDirty additionally marks the note dirty
    private long updateNoteById(long accountId, NoteModel item, boolean fromServer, boolean keepDirty) {
        // A null or unsaved item returns 0, and no update is built.
        if (item == null || item.getId() <= 0) {
            return 0;
        }

        new StringBuilder().append("noteId:").append(item.getId());

        Update update = new Update(NoteEntry.class, "almbig.db", "_note");

        update.addUpdateColumn("subject", item.subject);
        update.addUpdateColumn("bodyHtml", item.bodyHtml);
        update.addUpdateColumn("summary", item.summary);
        update.addUpdateColumn("creatorId", item.creatorId);
        update.addUpdateColumn("warnTime", item.warnTime);
        update.addUpdateColumn("createTime", item.createTime);
        update.addUpdateColumn("creatorNick", item.creatorNick);
        update.addUpdateColumn("creatorEmail", item.creatorEmail);
        update.addUpdateColumn("foldId", item.folderId);
        update.addUpdateColumn("noteId", item.noteId);

        update.addUpdateColumn("resource_list", item.resourceList);

        // Only the local path replaces the time with the current time. When fromServer is true and
        // keepDirty is false, this is the one case that writes the modifier fields and leaves
        // dirty as stored, so a clean row stays clean.
        if (!fromServer) {
            update.addUpdateColumn("modifiedTime", System.currentTimeMillis());
            update.addUpdateColumn("dirty", 1);
        } else {
            if (keepDirty) {
                update.addUpdateColumn("modifiedTime", item.modifiedTime);
                update.addUpdateColumn("dirty", 1);
            } else {
                update.addUpdateColumn("modifiedTime", item.modifiedTime);
                update.addUpdateColumn("modifierNick", item.modifierNick);
                update.addUpdateColumn("modifierEmail", item.modifierEmail);
            }
        }

        update.where("_id=?", new Object[]{item.getId()});

        update.execute();

        // The item's id is returned whether or not any row matched the update.
        return item.getId();
    }

    @Override
    public long addNote(long accountId, String folderId, String spaceId, NoteModel item) {

        beginTransaction();
        item.dirty = true;
        item.folderId = folderId;
        item.spaceId = spaceId;
        item.accountId = accountId;

        NoteEntry entry = buildNoteEntry(item);
        long newEntryId = entry.save();
        setTransactionSuccessful();
        endTransaction();

        return newEntryId;
    }
}
