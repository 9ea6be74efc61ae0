/*
 * Converts between FileModel objects, FileEntry rows of the "_files" table in "almbig.db" and
 * server File items, and runs inserts, partial updates, queries and deletes on that table. Sync
 * data enters through handleSyncFileResult. Each item becomes a FileModel through
 * buildFileModelByResponse, then getFileEntry turns it into a row, and saveOrUpdate picks one of
 * three paths: update by row id, merge into a row that matches on account, space and download id,
 * or insert. The update method writes only non-empty or positive values, so a sparse entry leaves
 * the stored columns untouched. Queries map rows back with buildFileModel, and no instance state
 * is kept between calls.
 */
package com.alibaba.alimei.big.db.datasource.impl;

import android.text.TextUtils;

import com.alibaba.alimei.big.db.datasource.FileDatasource;
import com.alibaba.alimei.big.db.entry.FileEntry;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.v2.data.File;
import com.alibaba.alimei.restfulapi.v2.response.SyncFileResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件本地存储逻辑处理类
 *
 */
public class FileDatasourceImpl extends BaseDatasource implements FileDatasource {


    /**
     * Every query in this class also passes this same database name explicitly.
     */
    @Override
    protected String getDatabaseName() {
        return "almbig.db";
    }

    /**
     * Copies every stored column into a new model. A null entry yields an empty FileModel rather
     * than null, so callers of this method never receive null.
     */
    public static FileModel buildFileModel(FileEntry entry) {
        FileModel model = new FileModel();
        if (entry != null) {
            model.setId(entry.id);
            model.accountKey = entry.accountKey;
            model.fileId = entry.fileId;
            model.fileName = entry.fileName;
            model.fileType = entry.fileType;
            model.parentId = entry.parentId;
            model.spaceId = entry.spaceId;
            model.createTime = entry.createTime;
            model.modifiedTime = entry.modifiedTime;
            model.creatorId = entry.creatorId;
            model.creatorNick = entry.creatorNick;
            model.size = entry.size;
            model.localUrl = entry.localUrl;
            model.downloadId = entry.downloadId;
            model.creatorEmail = entry.creatorEmail;
            model.mineType = entry.mineType;
            model.mineId = entry.mineId;
            model.contentId = entry.contentId;
            model.width = entry.width;
            model.height = entry.height;
            model.linkId = entry.linkId;
            model.versionType = entry.versionType;
            model.tempUrl = entry.tempUrl;
            model.isWifiOnly = entry.isWifiOnly;
        }
        return model;
    }

    /**
     * The account key and space id come from the caller rather than from the File. Local-only
     * fields such as id, localUrl, parentId, mineType and mineId stay at their defaults. Because
     * id stays 0, saving the model always takes the lookup-or-insert path in saveOrUpdate. A null
     * file yields an empty model.
     */
    public static FileModel buildFileModelByResponse(File file, long accountKey, String spaceId) {
        FileModel model = new FileModel();
        if (file != null) {
            model.accountKey = accountKey;
            model.fileId = file.getId();
            model.fileName = file.getName();
            model.fileType = file.getFileType();
            model.spaceId = spaceId;
            model.createTime = file.getCreateTime();
            model.modifiedTime = file.getModifiedTime();

            // Without a creator, creatorEmail and creatorNick stay unset instead of throwing.
            if (file.getCreator() != null) {
                model.creatorEmail = file.getCreator().getAliasEmail();
                model.creatorNick = file.getCreator().getDisplayName();
            }
            model.size = file.getSize();
            model.downloadId = file.getDownloadId();
            model.linkId = file.getLinkId();
            model.versionType = file.getVersionType();
        }
        return model;
    }

    /**
     * This is the reverse of buildFileModel. A null model returns null, which saveOrUpdate turns
     * into a result of 0.
     */
    private FileEntry getFileEntry(FileModel model) {
        if (model == null) {
            return null;
        }
        FileEntry fileEntry = new FileEntry();
        fileEntry.id = model.getId();
        fileEntry.parentId = model.parentId;
        fileEntry.size = model.size;

        fileEntry.accountKey = model.accountKey;
        fileEntry.createTime = model.createTime;
        fileEntry.creatorId = model.creatorId;
        fileEntry.modifiedTime = model.modifiedTime;
        fileEntry.creatorNick = model.creatorNick;
        fileEntry.fileId = model.fileId;
        fileEntry.fileName = model.fileName;
        fileEntry.fileType = model.fileType;
        fileEntry.spaceId = model.spaceId;
        // The stored localUrl is trimmed, so later lookups by "localUrl=?" must use the trimmed
        // form.
        if (model.localUrl != null) {
            fileEntry.localUrl = model.localUrl.trim();

        }
        fileEntry.downloadId = model.downloadId;
        fileEntry.creatorEmail = model.creatorEmail;
        fileEntry.mineId = model.mineId;
        fileEntry.mineType = model.mineType;
        fileEntry.contentId = model.contentId;
        fileEntry.width = model.width;
        fileEntry.height = model.height;
        fileEntry.linkId = model.linkId;
        fileEntry.versionType = model.versionType;
        fileEntry.tempUrl = model.tempUrl;
        fileEntry.isWifiOnly = model.isWifiOnly;
        return fileEntry;
    }

    /**
     * Returns the row id. A positive id updates that row and returns the same id. An empty fileId
     * always inserts. Otherwise the method looks for an existing row and either merges into it or
     * inserts. A null entry returns 0 and writes nothing.
     */
    private long saveOrUpdate(FileEntry entry) {
        if (entry != null) {
            if (entry.id > 0) {
                this.update(entry);
                return entry.id;
            } else {
                // No duplicate check happens here. Saving two unsaved entries without a fileId
                // creates two rows.
                if (TextUtils.isEmpty(entry.fileId)) {
                    return entry.save();
                } else {
                    // The match uses downloadId, not fileId. For example, two saves with account
                    // 5, space "s" and downloadId "d" end up in one row.
                    Select select = new Select(FileEntry.class, "almbig.db", "_files");
                    select.where("accountKey=?", entry.accountKey);
                    select.and("spaceId=?", entry.spaceId);
                    select.and("downloadId=?", entry.downloadId);
                    // When mineType is set, mineType and mineId must also match. The same download
                    // under two different mineType/mineId pairs therefore stays as separate rows.
                    if (!TextUtils.isEmpty(entry.mineType)) {
                        select.and("mineType=?", entry.mineType);
                        select.and("mineId=?", entry.mineId);
                    }
                    FileEntry fileEntry = (FileEntry) select.executeSingle();

                    if (fileEntry != null) {
                        // Adopting the found row's id makes update target that row. The method
                        // then returns this id, not the result of update.
                        entry.id = fileEntry.id;
                        this.update(entry);
                        return entry.id;
                    } else {
                        return entry.save();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Builds a partial update. Strings are written only when non-empty and numbers only when
     * greater than 0, so an empty or zero field can never clear a stored value. For example, an
     * entry with size 0 keeps the size already stored.
     */
    private long update(FileEntry fileEntry) {
        Update update = new Update(FileEntry.class, "almbig.db", "_files");
        if (fileEntry.accountKey > 0) {
            update.addUpdateColumn("accountKey", fileEntry.accountKey);
        }
        if (!TextUtils.isEmpty(fileEntry.fileId)) {
            update.addUpdateColumn("fileId", fileEntry.fileId);
        }
        if (!TextUtils.isEmpty(fileEntry.fileName)) {
            update.addUpdateColumn("fileName", fileEntry.fileName);
        }
        if (!TextUtils.isEmpty(fileEntry.fileType)) {
            update.addUpdateColumn("fileType", fileEntry.fileType);
        }
        if (!TextUtils.isEmpty(fileEntry.spaceId)) {
            update.addUpdateColumn("spaceId", fileEntry.spaceId);
        }
        if (fileEntry.parentId > 0) {
            update.addUpdateColumn("parentId", fileEntry.parentId);
        }
        if (fileEntry.createTime > 0) {
            update.addUpdateColumn("createTime", fileEntry.createTime);
        }
        if (fileEntry.modifiedTime > 0) {
            update.addUpdateColumn("modifiedTime", fileEntry.modifiedTime);
        }
        if (!TextUtils.isEmpty(fileEntry.creatorId)) {
            update.addUpdateColumn("creatorId", fileEntry.creatorId);
        }
        if (!TextUtils.isEmpty(fileEntry.creatorNick)) {
            update.addUpdateColumn("creatorNick", fileEntry.creatorNick);
        }
        if (fileEntry.size > 0) {
            update.addUpdateColumn("size", fileEntry.size);
        }
        if (!TextUtils.isEmpty(fileEntry.localUrl)) {
            update.addUpdateColumn("localUrl", fileEntry.localUrl);
        }
        if (!TextUtils.isEmpty(fileEntry.downloadId)) {
            update.addUpdateColumn("downloadId", fileEntry.downloadId);
        }
        if (!TextUtils.isEmpty(fileEntry.creatorEmail)) {
            update.addUpdateColumn("creatorEmail", fileEntry.creatorEmail);
        }
        if (fileEntry.mineId > 0) {
            update.addUpdateColumn("mineId", fileEntry.mineId);
        }
        if (!TextUtils.isEmpty(fileEntry.mineType)) {
            update.addUpdateColumn("mineType", fileEntry.mineType);
        }
        if (!TextUtils.isEmpty(fileEntry.contentId)) {
            update.addUpdateColumn("contentId", fileEntry.contentId);
        }
        if (fileEntry.width > 0) {
            update.addUpdateColumn("width", fileEntry.width);
        }
        if (fileEntry.height > 0) {
            update.addUpdateColumn("height", fileEntry.height);
        }
        if (!TextUtils.isEmpty(fileEntry.linkId)) {
            update.addUpdateColumn("linkId", fileEntry.linkId);
        }
        // Unlike the other columns, isWifiOnly is written unconditionally, so the stored flag
        // always takes the entry's current value.
        update.addUpdateColumn("isWifiOnly", fileEntry.isWifiOnly);
        if (!TextUtils.isEmpty(fileEntry.versionType)) {
            update.addUpdateColumn("versionType", fileEntry.versionType);
        }
        if (!TextUtils.isEmpty(fileEntry.tempUrl)) {
            update.addUpdateColumn("tempUrl", fileEntry.tempUrl);
        }
        // The entry must already carry its row id, or no row matches.
        update.where("_id=?", fileEntry.id);
        return update.execute();
    }

    @Override
    public void deleteFile(long accountKey, String fileid, String spaceId) {
        Delete deleteFile = new Delete(FileEntry.class, "almbig.db", "_files");
        deleteFile.where("accountKey=?", accountKey);
        deleteFile.and("fileId=?", fileid);
        deleteFile.and("spaceId=?", spaceId);
        deleteFile.execute();
    }

    /**
     * Returns null, not an empty list, when the result or its items are null or empty. Items with
     * action 0 or 1, or any item when isSend is true, are saved. Action 3 deletes, and other
     * actions are skipped. For actions [1, 3, 2] with isSend false, one model is returned, one row
     * is deleted and one item is ignored. With isSend true, all three are saved and none are
     * deleted.
     */
    @Override
    public List<FileModel> handleSyncFileResult(long accountKey, String spaceId, SyncFileResult syncFileResult,
                                                boolean isSend) {
        if (syncFileResult == null || syncFileResult.getItems() == null || syncFileResult.getItems()
                .size() <= 0) {
            return null;
        }
        List<FileModel> fileList = new ArrayList<FileModel>();
        for (File file : syncFileResult.getItems()) {
            if (file.getAction() == 1 || file.getAction() == 0 || isSend) {
                FileModel fileModel = buildFileModelByResponse(file, accountKey, spaceId);
                // The id from saveOrUpdate is written back, so the returned models reference their
                // rows.
                long id = this.saveOrUpdateFile(fileModel);
                fileModel.setId(id);
                fileList.add(fileModel);
            } else if (file.getAction() == 3) {
                deleteFile(accountKey, file.getId(), spaceId);
            }
        }

        return fileList;
    }

    /**
     * Results are sorted newest-modified first. The list is empty, never null, when no rows match.
     */
    @Override
    public List<FileModel> queryAllFiles(String spaceId, long accountKey) {
        Select select = new Select(FileEntry.class, "almbig.db", "_files");
        select.where("spaceId=?", spaceId);
        select.and("accountKey=?", accountKey);
        select.orderBy("modifiedTime DESC");
        List<FileEntry> entrys = select.execute();
        List<FileModel> modelList = new ArrayList<FileModel>();
        if (entrys != null) {
            for (FileEntry entry : entrys) {
                modelList.add(buildFileModel(entry));
            }
        }

        return modelList;
    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    public FileModel queryFileById(long id) {
        Select select = new Select(FileEntry.class, "almbig.db", "_files");
        select.where("_id=?", id);

        FileEntry fileEntry = (FileEntry) select.executeSingle();
        if (fileEntry != null) return buildFileModel(fileEntry);
        return null;
    }

    /**
     * Groups the rows of one account, space and mineType by mineId. Rows with mineId 7, 7 and 9
     * give {7: [a, b], 9: [c]}. Returns null only when the select yields null.
     */
    @Override
    public HashMap<Long, List<FileModel>> queryFilesBySpaceId(long accountKey, String spaceId, String mineType) {
        Select select = new Select(FileEntry.class, "almbig.db", "_files");
        select.where("mineType=?", mineType);
        select.and("spaceId=?", spaceId);
        select.and("accountKey=?", accountKey);

        List<FileEntry> entrylist = select.execute();
        if (entrylist != null) {
            HashMap<Long, List<FileModel>> result = new HashMap<Long, List<FileModel>>();
            for (FileEntry entry : entrylist) {
                FileModel model = buildFileModel(entry);
                if (result.containsKey(model.mineId)) {
                    List<FileModel> models = result.get(model.mineId);
                    models.add(model);
                    result.put(model.mineId, models);
                } else {
                    List<FileModel> models = new ArrayList<FileModel>();
                    models.add(model);
                    result.put(model.mineId, models);
                }
            }
            return result;
        }

        return null;
    }

    /**
     * Not filtered by account, so rows from every account with this mineType and mineId are
     * returned. The list is empty, never null, when nothing matches.
     */
    @Override
    public List<FileModel> queryMineFileById(String mineType, long mineId) {
        Select select = new Select(FileEntry.class, "almbig.db", "_files");
        select.where("mineType=?", mineType);
        select.and("mineId=?", mineId);

        List<FileEntry> entrys = select.execute();
        List<FileModel> modelList = new ArrayList<FileModel>();
        if (entrys != null) {
            for (FileEntry entry : entrys) {
                modelList.add(buildFileModel(entry));
            }
        }

        return modelList;

    }

    /**
     * Sets only the non-empty values among tempUrl and contentId. The update applies to rows
     * matching account, owner and the exact stored localUrl. Returns true unless execute reports
     * -1.
     */
    @Override
    public boolean saveFileTempLocation(long accountKey, long mineId, String mineType, String localUrl,
                                        String tempUrl, String contentId) {
        Update update = new Update(FileEntry.class, "almbig.db", "_files");
        if (!TextUtils.isEmpty(tempUrl)) {
            update.addUpdateColumn("tempUrl", tempUrl);
        }
        if (!TextUtils.isEmpty(contentId)) {
            update.addUpdateColumn("contentId", contentId);
        }
        update.where("accountKey=?", accountKey);
        update.and("mineId=?", mineId);
        update.and("mineType=?", mineType);
        update.and("localUrl=?", localUrl);
        return update.execute() != -1;
    }

    /**
     * Changes the given models in place by assigning each model's row id, then returns the same
     * list. A null or empty list is returned as given.
     */
    @Override
    public List<FileModel> saveFiles(List<FileModel> repliesFiles) {
        if (repliesFiles != null && repliesFiles.size() > 0) {
            for (FileModel file : repliesFiles) {
                FileEntry fileEntry = getFileEntry(file);
                long id = this.saveOrUpdate(fileEntry);
                file.setId(id);
            }

            return repliesFiles;
        }
        return repliesFiles;
    }

    @Override
    public long saveOrUpdateFile(FileModel fileModel) {
        return this.saveOrUpdate(getFileEntry(fileModel));
    }

    /**
     * The first parameter is the row _id, and the second is the new server fileId.
     */
    @Override
    public void updateFileId(long fileId, String updateFileId) {
        Update update = new Update(FileEntry.class, "almbig.db", "_files");
        update.addUpdateColumn("fileId", updateFileId);
        update.where("_id=?", fileId);
        update.execute();
    }

    /**
     * Matches on fileId and downloadId only, so matching rows in every account and space get the
     * new localUrl.
     */
    @Override
    public void updateFileLocalUrl(String localUrl, String fileId, String downloadId) {
        Update update = new Update(FileEntry.class, "almbig.db", "_files");
        update.addUpdateColumn("localUrl", localUrl);
        update.where("fileId=?", fileId);
        update.and("downloadId=?", downloadId);
        update.execute();
    }

    /**
     * The parameter named file is a local path. Rows stored with that localUrl in the space
     * receive the server fileId, downloadId and linkId.
     */
    @Override
    public void updateFileServerUrl(String file, String spaceId, String fileId, String downloadId, String linkId) {
        Update update = new Update(FileEntry.class, "almbig.db", "_files");

        update.addUpdateColumn("fileId", fileId);
        update.addUpdateColumn("downloadId", downloadId);
        update.addUpdateColumn("linkId", linkId);
        update.where("localUrl=?", file);
        update.and("spaceId=?", spaceId);
        update.execute();
    }

    /**
     * Rows are located by mineId, mineType and tempUrl, and all three new values are written even
     * when they are empty or zero.
     */
    @Override
    public void updateMineFileServerUrl(long mineId, String mineType, String localUrl, String tempUrl, String downloadId, String fileId, long size) {

        Update update = new Update(FileEntry.class, "almbig.db", "_files");

        update.addUpdateColumn("downloadId", downloadId);
        update.addUpdateColumn("size", size);
        update.addUpdateColumn("fileId", fileId);
        update.where("mineId=?", mineId);
        update.and("mineType=?", mineType);
        update.and("tempUrl=?", tempUrl);
        update.execute();
    }

    @Override
    public void deleteFile(long id) {
        Delete delete = new Delete(FileEntry.class, "almbig.db", "_files");
        delete.where("_id=?", id);
        delete.execute();
    }

    @Override
    public void deleteFile(long mineId, String mineType) {
        Delete delete = new Delete(FileEntry.class, "almbig.db", "_files");
        delete.where("mineId=?", mineId);
        delete.and("mineType=?", mineType);
        delete.execute();
    }

    /**
     * Has the same rules as the other saveFileTempLocation overload, but targets one row by its
     * _id.
     */
    @Override
    public boolean saveFileTempLocation(long id, String tempUrl, String contentId) {
        Update update = new Update(FileEntry.class, "almbig.db", "_files");
        if (!TextUtils.isEmpty(tempUrl)) {
            update.addUpdateColumn("tempUrl", tempUrl);
        }
        if (!TextUtils.isEmpty(contentId)) {
            update.addUpdateColumn("contentId", contentId);
        }
        update.where("_id=?", id);
        return update.execute() != -1;
    }

    /**
     * All four values must match for a row to be removed.
     */
    @Override
    public void deleteFile(long accountKey, long mineId, String mineType, String fileId) {
        Delete delete = new Delete(FileEntry.class, "almbig.db", "_files");
        delete.where("mineId=?", mineId);
        delete.and("accountKey=?", accountKey);
        delete.and("mineType=?", mineType);
        delete.and("fileId=?", fileId);
        delete.execute();
    }
}
