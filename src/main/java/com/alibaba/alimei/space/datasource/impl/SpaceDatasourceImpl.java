/*
 * Keeps a local SQLite copy ("space.db", tables "space" and "spaceInfo") of each account's
 * cloud-space file tree and capacity figures, built through the ORM's Select, Update and Delete
 * builders, and converts rows into FileModel and SpaceInfoModel for callers. Most writes follow
 * one pattern: change the row, read it back by _id or item_id, convert it with buildFileModel,
 * place it in a FileGroupModel as added, changed or deleted, and pass that to
 * SpaceDatasourceCenter.notifyFileChanged. Nearly every query is scoped by account_key and target,
 * and many also require origin 1. A directory's descendants are found by a LIKE match on its path
 * plus "%", which is why the code gives directory paths a trailing separator wherever it builds
 * them. handleListDirFilesResult merges a server listing with local children, while renames
 * rewrite descendant paths with a raw SQL replace.
 */
package com.alibaba.alimei.space.datasource.impl;

import android.net.Uri;
import android.text.TextUtils;

import app.log4.Logger2;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.orm.util.SQLUtils;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceAccountInfo;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceDirFilesResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceFileInfo;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.datasource.SpaceDatasource;
import com.alibaba.alimei.space.datasource.SpaceDatasourceCenter;
import com.alibaba.alimei.space.db.table.Space;
import com.alibaba.alimei.space.db.table.SpaceInfo;
import com.alibaba.alimei.space.model.FileGroupModel;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.LoadFilesResultModel;
import com.alibaba.alimei.space.model.SpaceInfoModel;
import com.alibaba.alimei.space.utils.InnerUtils;
import com.alibaba.alimei.space.utils.SpaceUtils;

import com.alibaba.alimei.space.SpaceSdkConfig;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Space rows describe files and directories, with type 0 for a directory and 1 otherwise, as
 * isDir and the server-info converters show; SpaceInfo rows hold one capacity record per account
 * and target.
 */
public class SpaceDatasourceImpl extends BaseDatasource implements SpaceDatasource {

  private static final String TAG = "SpaceDatasourceImpl";

  /**
   * Every builder in this class is created against this name, and queryItemIdsNotInTarget passes
   * the same literal directly, so both must change together.
   */
  @Override
  protected String getDatabaseName() {
    return "space.db";
  }

  @Override
  public Space insertFileSpace(long accountId, String target, String destPath, String fileUri,
      String accountName) {
    String destDirPath = SpaceUtils.getDirPath(destPath);
    Uri uri = Uri.parse(fileUri);
    Space space = new Space();
    space.mAccountKey = accountId;
    space.mTarget = target;
    space.mPath = destDirPath + uri.getLastPathSegment();
    space.mContentUri = fileUri;
    space.mName = uri.getLastPathSegment();
    // java.io.File.length returns 0 when nothing exists at the URI's path, so a URI without a real
    // file path is recorded with size 0.
    space.mSize = new File(uri.getPath()).length();
    space.mType = 1;
    space.mStatus = 1;
    // The parent lookup uses the raw destPath rather than destDirPath, fetches only item_id, and
    // requires origin 1; if no row matches, mParentId stays unset.
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.addColumn("item_id");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("path", destPath);
    select.columnAnd("origin", 1);
    Space parent = (Space) select.executeSingle();
    if (parent != null) {
      space.mParentId = parent.mItemId;
    }
    // Creation and modification time share one clock reading, so a new row starts with both equal.
    space.mCreateTime = space.mModifyTime = System.currentTimeMillis();
    space.mOwner = accountName;
    space.mCreator = accountName;
    space.mTarget = target;
    // save returns the new row id; it is copied into mId so the broadcast model carries it, and
    // nothing is broadcast unless the id is positive.
    long result = space.save();
    space.mId = result;
    if (result > 0) {
      FileModel fileModel = buildFileModel(space);
      FileGroupModel group = new FileGroupModel(accountId);
      List<FileModel> fileModels = new ArrayList<FileModel>();
      fileModels.add(fileModel);
      group.setAddedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    }
    return space;
  }

  /**
   * Sets the status of one row matched by account, target and _id, returning the affected-row
   * count. On success the row is re-read by _id alone and broadcast as changed; if that re-read
   * finds nothing, a warning is logged and the count is still returned without a broadcast.
   */
  @Override
  public int updateStatus(long accountId, String target, long fileId, int status) {
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("status", status);
    update.columnAnd("account_key", accountId);
    update.columnAnd("target", target);
    update.columnAnd("_id", fileId);
    int result = update.execute();
    Logger2.info(TAG, "update status: " + status + ", id: " + fileId + ", result: " + result);
    if (result > 0) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.columnAnd("_id", fileId);
      Space space = (Space) select.executeSingle();
      if (space == null) {
        Logger2.warn(TAG, "query space fail, id: " + fileId);
        return result;
      }
      Logger2.info(TAG, "update status: " + status + ", name: " + space.mName + ", itemId: "
          + space.mItemId);
      FileModel fileModel = buildFileModel(space);
      FileGroupModel group = new FileGroupModel(accountId);
      List<FileModel> fileModels = new ArrayList<FileModel>();
      fileModels.add(fileModel);
      group.setChangedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    }
    return result;
  }

  /**
   * Overwrites an existing row's metadata with server data and broadcasts it as changed; it never
   * inserts. It returns null when the info is null, its item id is empty, or no row with that item
   * id exists for the account and target.
   */
  @Override
  public FileModel updateSpaceInfo(long accountKey, String target, SpaceFileInfo spaceFileInfo) {
    if (spaceFileInfo == null) {
      return null;
    }
    final String itemId = spaceFileInfo.itemId;
    if (TextUtils.isEmpty(itemId)) {
      return null;
    }
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    select.columnAnd("item_id", itemId);
    // count runs the same conditions that the later re-read reuses, so this check decides whether
    // any update happens at all.
    if (select.count() <= 0) {
      return null;
    }
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("name", spaceFileInfo.name);
    update.addUpdateColumn("item_id", itemId);
    update.addUpdateColumn("path", spaceFileInfo.path);
    update.addUpdateColumn("size", spaceFileInfo.size);
    // Directories are stored as type 0 and everything else as 1, the same encoding isDir reads.
    update.addUpdateColumn("type", spaceFileInfo.isDir() ? 0 : 1);
    update.addUpdateColumn("parent_item_id", spaceFileInfo.parentItemId);
    update.addUpdateColumn("creator", spaceFileInfo.creator);
    update.addUpdateColumn("owner", spaceFileInfo.owner);
    // The server times arrive in seconds and are stored through SpaceUtils.getMillisSecond, the
    // same conversion used by buildSpace and handleListDirFilesResult.
    update.addUpdateColumn("create_time",
        SpaceUtils.getMillisSecond(spaceFileInfo.cTime.getSecond()));
    update.addUpdateColumn("modify_time",
        SpaceUtils.getMillisSecond(spaceFileInfo.uTime.getSecond()));
    update.addUpdateColumn("summary", spaceFileInfo.summary);
    update.addUpdateColumn("version", spaceFileInfo.version);
    update.columnAnd("item_id", itemId);
    update.columnAnd("account_key", accountKey);
    update.columnAnd("target", target);
    // The affected count is ignored; because item_id is rewritten with its own value, the earlier
    // select on account, target and item_id still finds the updated row.
    update.execute();
    Space space = (Space) select.executeSingle();
    FileModel fileModel = space == null ? null : buildFileModel(space);
    if (fileModel != null) {
      FileGroupModel group = new FileGroupModel(accountKey);
      List<FileModel> fileModels = new ArrayList<FileModel>();
      fileModels.add(fileModel);
      group.setChangedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    }
    return fileModel;
  }

  /**
   * 更新空间容量信息，不存在则新建
   */
  @Override
  public SpaceInfoModel updateSpaceInfo(long accountKey, String target,
      SpaceAccountInfo spaceAccountInfo) {
    Select select = new Select(SpaceInfo.class, getDatabaseName(), "spaceInfo");
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    // Upsert: an existing capacity row for this account and target is updated in place, otherwise
    // a fresh one is built and saved.
    if ((SpaceInfo) select.executeSingle() != null) {
      Update update = new Update(SpaceInfo.class, getDatabaseName(), "spaceInfo");
      update.addUpdateColumn("capacity_size", spaceAccountInfo.capacity);
      update.addUpdateColumn("used_size", spaceAccountInfo.usedSize);
      update.addUpdateColumn("display_capacity_size", spaceAccountInfo.displayCapacity);
      update.columnAnd("account_key", accountKey);
      update.columnAnd("target", target);
      update.execute();
    } else {
      buildSpaceInfo(accountKey, target, spaceAccountInfo).save();
    }
    // The same select is run again after either branch so the returned model carries the database
    // id and stored values; it is null only if no row exists afterwards.
    SpaceInfo spaceInfo = (SpaceInfo) select.executeSingle();
    if (spaceInfo == null) {
      return null;
    }
    return buildSpaceInfoModel(spaceInfo);
  }

  /**
   * 同步更新cont uri
   */
  @Override
  public int updateContentUriById(long accountId, String target, long id, String contentUri) {
    // Stores a new content URI for one row and, when a row changed, re-reads it through
    // querySpaceById and broadcasts it as changed. Returns the affected-row count.
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("contenturi", contentUri);
    update.columnAnd("account_key", accountId);
    update.columnAnd("target", target);
    update.columnAnd("_id", id);
    int result = update.execute();
    if (result > 0) {
      Space space = querySpaceById(id);
      FileModel fileModel = buildFileModel(space);
      FileGroupModel group = new FileGroupModel(accountId);
      List<FileModel> fileModels = new ArrayList<FileModel>(1);
      fileModels.add(fileModel);
      group.setChangedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    }
    return result;
  }

  /**
   * Applies a server item id and a new name to a row found by local _id, account and target; the
   * path column is left as it was. Rows created by insertFileSpace have no item id until a call
   * like this sets one.
   */
  @Override
  public int updateItemIdAndFileName(long accountId, String target, long id, String itemId,
      String name) {
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("item_id", itemId);
    update.addUpdateColumn("name", name);
    update.columnAnd("account_key", accountId);
    update.columnAnd("target", target);
    update.columnAnd("_id", id);
    int result = update.execute();
    // The re-read uses _id alone; if it finds nothing the count is returned without a broadcast.
    if (result > 0) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.columnAnd("_id", id);
      Space space = (Space) select.executeSingle();
      if (space == null) {
        return result;
      }
      FileModel fileModel = buildFileModel(space);
      FileGroupModel group = new FileGroupModel(accountId);
      List<FileModel> fileModels = new ArrayList<FileModel>();
      fileModels.add(fileModel);
      group.setChangedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    }
    return result;
  }

  /**
   * Stores a transfer position in range_pos for one row. With notify false only the write happens,
   * so callers can record frequent progress without a re-read and broadcast; with notify true a
   * successful write is followed by both.
   */
  @Override
  public int updateRangePos(long accountId, String target, long id, long rangePos, boolean notify) {
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("range_pos", rangePos);
    update.columnAnd("account_key", accountId);
    update.columnAnd("target", target);
    update.columnAnd("_id", id);
    int result = update.execute();

    if (result > 0 && notify) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.columnAnd("_id", id);
      Space space = (Space) select.executeSingle();
      if (space == null) {
        return result;
      }
      StringBuilder builder = new StringBuilder();
      builder.append("rangePos = ").append(rangePos).append(", size = ").append(space.mSize);
      builder.append(", percent = ").append(rangePos * 100.0 / space.mSize);
      FileModel fileModel = buildFileModel(space);
      FileGroupModel group = new FileGroupModel(accountId);
      List<FileModel> fileModels = new ArrayList<FileModel>();
      fileModels.add(fileModel);
      group.setChangedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    }
    return result;
  }

  /**
   * Like updateRangePos, but also stores block_pos as a string in the same update, so both values
   * change together or not at all.
   */
  @Override
  public int updateBlockPos(long accountId, String target, long id, long rangePos, String blockPos,
      boolean notify) {
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("range_pos", rangePos);
    update.addUpdateColumn("block_pos", blockPos);
    update.columnAnd("account_key", accountId);
    update.columnAnd("target", target);
    update.columnAnd("_id", id);
    int result = update.execute();
    if (result > 0 && notify) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.columnAnd("_id", id);
      Space space = (Space) select.executeSingle();
      if (space == null) {
        return result;
      }
      FileModel fileModel = buildFileModel(space);
      FileGroupModel group = new FileGroupModel(accountId);
      List<FileModel> fileModels = new ArrayList<FileModel>();
      fileModels.add(fileModel);
      group.setChangedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    }
    return result;
  }

  /**
   * Stores the upload id for one row and returns the affected-row count; unlike the other
   * single-column updates it never broadcasts.
   */
  @Override
  public int updateUploadId(long accountId, String target, long id, String uploadId) {
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("upload_id", uploadId);
    update.columnAnd("account_key", accountId);
    update.columnAnd("target", target);
    update.columnAnd("_id", id);
    return update.execute();
  }

  /**
   * Points mContentUri at an already downloaded copy when the row is not a directory and an
   * account name is present. The account name is only a gate; the download folder comes from the
   * row's account key, and when the generated file does not exist mContentUri is left untouched.
   */
  private static void fillContentUri(String accountName, Space space) {
    if (!TextUtils.isEmpty(accountName) && !space.isDir()) {
      File file = InnerUtils.generateDownloadFile(
          SpaceUtils.getDownloadDir(AliSpaceSDK.getAppContext(), space.mAccountKey), space);
      if (file.exists()) {
        space.mContentUri = Uri.fromFile(file).toString();
      }
    }
  }

  /**
   * 根据目录信息查询本地数据，若返回数据为空，则表示本地数据库中没有相关本地目录数据
   */
  @Override
  public List<FileModel> queryLocalFiles(long accountKey, String accountName, String path) {
    // Finds the directory row by exact path with origin 1, then returns only its direct children,
    // matched on parent_item_id equal to the directory's item id. Returns null when the directory
    // row is missing.
    String target = SpaceUtils.getTarget(accountName);
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    select.columnAnd("path", path);
    select.columnAnd("origin", 1);

    Space space = (Space) select.executeSingle();
    if (space == null) {
      return null;
    }

    // resetSelectAndKeepColumns clears the path condition but keeps the selected columns, so the
    // rebuilt conditions select children by parent_item_id instead of path.
    select.resetSelectAndKeepColumns();
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    select.columnAnd("parent_item_id", space.mItemId);
    select.columnAnd("origin", 1);

    List<Space> spaceList = select.execute();
    if (spaceList == null) {
      return null;
    }

    List<FileModel> fileModelList = new ArrayList<FileModel>(spaceList.size());
    for (Space entry : spaceList) {
      fileModelList.add(buildFileModel(entry));
    }

    return fileModelList;
  }

  /**
   * 根据文件夹路径查询文件夹下文件列表
   */
  private List<FileModel> queryDirFiles(long accountId, String target, String path) {
    List<Space> spaceList = queryDirSpaces(accountId, target, path);
    if (spaceList != null) {
      List<FileModel> fileModels = new ArrayList<FileModel>(spaceList.size());
      for (Space space : spaceList) {
        fileModels.add(buildFileModel(space));
      }
      return fileModels;
    }
    return null;
  }

  /**
   * 根据文件夹路径查询文件夹下文件列表排除掉未上传完成的
   */
  private List<FileModel> queryDirFilesExceptUnupload(long accountId, String target, String path) {
    // NOTNULL is SQLite's postfix form of IS NOT NULL, so rows without a server item id are
    // excluded. Unlike queryDirFiles, this query has no origin condition.
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.where("path like ? AND path!=? AND item_id NOTNULL", new Object[]{
        path + "%", path
    });
    List<Space> spaceList = select.execute();
    if (spaceList != null) {
      List<FileModel> fileModels = new ArrayList<FileModel>(spaceList.size());
      for (Space space : spaceList) {
        fileModels.add(buildFileModel(space));
      }
      return fileModels;
    }
    return null;
  }

  /**
   * 根据文件夹路径查询文件夹自身及其下文件列表
   */
  private List<FileModel> queryDirFilesIncludeSelf(long accountId, String target, String path) {
    // Without the path!=? condition the directory's own row matches its prefix too, so the result
    // includes the directory plus all descendants of any origin.
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.where("path like ?", new Object[]{
        path + "%"
    });
    List<Space> spaceList = select.execute();
    if (spaceList != null) {
      List<FileModel> fileModels = new ArrayList<FileModel>(spaceList.size());
      for (Space space : spaceList) {
        fileModels.add(buildFileModel(space));
      }
      return fileModels;
    }
    return null;
  }

  /**
   * Looks up by _id alone, so the account is not checked; null when no row has that id.
   */
  @Override
  public FileModel queryFileModel(long id) {
    Space space = querySpaceById(id);
    if (space == null) {
      return null;
    }
    return buildFileModel(space);
  }

  @Override
  public FileModel queryFileModelByPath(long accountId, String target, String path) {
    Space space = querySpaceByPath(accountId, target, path);
    if (space == null) {
      return null;
    }
    return buildFileModel(space);
  }

  /**
   * Matches on _id only, with no account, target or origin condition.
   */
  @Override
  public Space querySpaceById(long id) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("_id", id);
    return (Space) select.executeSingle();
  }

  /**
   * No origin condition, so a row of any origin with this item id can be returned; executeSingle
   * yields one row even if several match.
   */
  @Override
  public Space querySpaceByItemId(long accountId, String target, String itemId) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("item_id", itemId);
    return (Space) select.executeSingle();
  }

  /**
   * Only origin-1 rows are matched, so entries of other origins with the same path are ignored.
   */
  @Override
  public Space querySpaceByPath(long accountId, String target, String path) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("path", path);
    select.columnAnd("origin", 1);
    return (Space) select.executeSingle();
  }

  /**
   * Fetches just the item_id column; the result is null both when the row is missing and when the
   * row has not been given an item id yet.
   */
  @Override
  public String queryItemIdById(long id) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.addColumn("item_id");
    select.columnAnd("_id", id);
    Space space = (Space) select.executeSingle();
    if (space == null) {
      return null;
    }
    return space.mItemId;
  }

  /**
   * Returns null and logs a warning when no origin-1 row has this path; only item_id is loaded.
   */
  @Override
  public String queryItemIdByPath(long accountId, String target, String path) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.addColumn("item_id");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("path", path);
    select.columnAnd("origin", 1);
    Space space = (Space) select.executeSingle();
    if (space == null) {
      Logger2.warn(TAG, "no path exists, path = " + path + "accountId = " + accountId);
      return null;
    }
    return space.mItemId;
  }

  /**
   * Maps local ids to server item ids with one IN query built by SQLUtils.queryInCompact. The
   * optional map receives every found id, including ids whose item id is empty, while the returned
   * list skips empty ones. Example: ids [5,6,7] where 7 is missing and 6 has no item id give map
   * entries for 5 and 6, a one-element list, and a size-mismatch warning. Returns null for a null
   * or empty id list or when no rows are found.
   */
  @Override
  public List<String> queryItemIdsByIds(long accountId, String target, List<Long> idList,
      Map<Long, String> idItemIdMap) {
    List<String> itemIdList = null;
    if (idList != null && !idList.isEmpty()) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      // Both columns are loaded because the loop reads mId to key the map as well as mItemId.
      select.addColumn("_id");
      select.addColumn("item_id");
      List<Space> spaceList = SQLUtils.queryInCompact(select, "_id", idList);
      if (spaceList != null && !spaceList.isEmpty()) {
        itemIdList = new ArrayList<String>(idList.size());
        boolean needKeyValue = idItemIdMap != null;
        for (Space space : spaceList) {
          long id = space.mId;
          String itemId = space.mItemId;
          if (needKeyValue) {
            idItemIdMap.put(id, itemId);
          }
          if (TextUtils.isEmpty(itemId)) {
            continue;
          }
          itemIdList.add(itemId);
        }
        if (itemIdList.size() != idList.size()) {
          Logger2.warn(TAG, "存在path的文件没有找到对应的itemId");
        }
      }
    }
    return itemIdList;
  }

  /**
   * Resolves paths to item ids among origin-1 rows of the account and target, skipping rows
   * without an item id and warning when fewer ids than paths come back. Returns null for a null or
   * empty list or when no row matches; the order follows the query result, not pathList.
   */
  @Override
  public List<String> queryItemIdsByPaths(long accountId, String target, List<String> pathList) {
    if (pathList != null && !pathList.isEmpty()) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.addColumn("item_id");
      select.columnAnd("account_key", accountId);
      select.columnAnd("target", target);
      select.columnAnd("origin", 1);
      List<Space> spaceList = SQLUtils.queryInCompact(select, "path", pathList);
      if (spaceList != null && !spaceList.isEmpty()) {
        List<String> itemIdList = new ArrayList<String>(pathList.size());
        for (Space space : spaceList) {
          String itemId = space.mItemId;
          if (TextUtils.isEmpty(itemId)) {
            continue;
          }
          itemIdList.add(itemId);
        }
        if (itemIdList.size() != pathList.size()) {
          Logger2.warn(TAG, "存在path的文件没有找到对应的itemId");
        }
        return itemIdList;
      }
    }
    return null;
  }

  /**
   * 请求重命名文件名
   */
  @Override
  public boolean updateSpaceByItemId(long accountId, String target, String itemId, String newItemId,
      String newName) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("item_id", itemId);
    select.columnAnd("origin", 1);

    Space oldSpace = (Space) select.executeSingle();
    if (oldSpace == null) {
      return false;
    }

    List<FileModel> dirFiles = null;
    boolean isDir = oldSpace.isDir();
    if (isDir) {
      // The descendants are captured before any write, because after the path rewrite nothing
      // matches the old prefix any more; this snapshot becomes the deleted list in the broadcast.
      dirFiles = queryDirFiles(accountId, target, oldSpace.mPath);
    }
    // renamePath keeps the parent path and swaps the last segment; for a directory at
    // "/#user/a/old/" whose parent path is "/#user/a/", newName "new" gives "/#user/a/new/".
    String newPath = renamePath(oldSpace.mPath, newName, isDir);
    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("item_id", newItemId);
    update.addUpdateColumn("name", newName);
    update.addUpdateColumn("origin", 1);
    update.addUpdateColumn("path", newPath);
    // The local file is renamed only when a content URI exists and the SDK config enables
    // renaming; renameFileName returns null when the file is absent, and that null is then written
    // as the content URI.
    if (!TextUtils.isEmpty(oldSpace.mContentUri)) {
      SpaceSdkConfig sdkConfig = AliSpaceSDK.getSDKConfig();
      if (sdkConfig != null && sdkConfig.isRenameEnabled()) {
        String renameFileUri = renameFileName(oldSpace.mContentUri, newName);
        update.addUpdateColumn("contenturi", renameFileUri);
      }
    }
    update.columnAnd("account_key", accountId);
    update.columnAnd("target", target);
    update.columnAnd("item_id", itemId);
    int result = update.execute();
    // SQLite's replace substitutes every occurrence of oldPath in each path, so with oldPath
    // "/#user/a/old/" and newPath "/#user/a/new/" a child at "/#user/a/old/x.txt" becomes
    // "/#user/a/new/x.txt". Only the path column changes; this statement runs whether or not the
    // row update matched.
    if (oldSpace.isDir()) {
      String oldPath = oldSpace.mPath;
      // 同步替换子文件的路径前缀
      getDefaultSQLiteDatabase().execSQL(
          "UPDATE space SET path=replace(path,?,?) WHERE account_key=? AND target=? AND origin=1",
          new Object[]{oldPath, newPath, accountId, target});
    }

    if (result > 0) {
      // resetSelect drops the earlier conditions, and the re-read matches the new item id without
      // an origin condition.
      select.resetSelect();
      select.columnAnd("account_key", accountId);
      select.columnAnd("target", target);
      select.columnAnd("item_id", newItemId);
      Space newSpace = (Space) select.executeSingle();
      FileGroupModel group = new FileGroupModel(accountId);
      FileModel fileModel = buildFileModel(newSpace);
      if (fileModel != null) {
        List<FileModel> fileModelList = new ArrayList<FileModel>();
        fileModelList.add(fileModel);
        // For a directory the broadcast lists its descendants under the new path as added and the
        // pre-rename snapshot as deleted, next to the directory itself as changed.
        if (fileModel.isDirectory()) {
          // 父目录下添加和删除tag,主要是目录下的重命名列表
          List<FileModel> newDirFiles = queryDirFiles(accountId, target, newPath);
          if (newDirFiles != null && newDirFiles.size() > 0) {
            group.setAddedFiles(target, newDirFiles);
          }
          if (dirFiles != null && dirFiles.size() > 0) {
            group.setDeletedFiles(target, dirFiles);
          }
        }
        group.setChangedFiles(target, fileModelList);
        if (!group.isEmpty()) {
          SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
        }
      }
    }
    return result > 0;
  }

  /**
   * Removes only rows with origin 3 for this item id, so an origin-1 row with the same item id is
   * kept; there is no broadcast.
   */
  @Override
  public int deleteSharedToFile(long accountKey, String target, String fileId) {
    Delete delete = new Delete(Space.class, getDatabaseName(), "space");
    delete.columnAnd("account_key", accountKey);
    delete.columnAnd("target", target);
    delete.columnAnd("item_id", fileId);
    delete.columnAnd("origin", 3);
    return delete.execute();
  }

  /**
   * Returns null when no capacity row has been stored for this account and target.
   */
  @Override
  public SpaceInfoModel querySpaceInfo(long accountKey, String target) {
    Select select = new Select(SpaceInfo.class, getDatabaseName(), "spaceInfo");
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    SpaceInfo spaceInfo = (SpaceInfo) select.executeSingle();
    if (spaceInfo == null) {
      return null;
    }
    return buildSpaceInfoModel(spaceInfo);
  }

  /**
   * Makes sure an origin-1 row exists for the root path, defaulting to "/#user/" when none is
   * given. Returns true when the row was already there or the insert produced a positive id; the
   * new row's item id comes from SpaceUtils.getRootItemId.
   */
  @Override
  public boolean createRootDirIfNeed(long accountKey, String accountName, String rootPath) {
    if (TextUtils.isEmpty(rootPath)) {
      rootPath = "/#user/";
    }
    String target = SpaceUtils.getTarget(accountName);
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    select.columnAnd("path", rootPath);
    select.columnAnd("origin", 1);
    boolean ret = select.isExist();
    if (!ret) {
      Space space = new Space();
      space.mTarget = target;
      space.mAccountKey = accountKey;
      space.mPath = rootPath;
      space.mItemId = SpaceUtils.getRootItemId(rootPath);
      space.mOrigin = 1;
      ret = space.save() > 0L;
    }
    return ret;
  }

  /**
   * When a row with the model's item id already exists, with any origin, nothing is written. At
   * most the caller's FileModel gets mContentUri set to an existing downloaded copy, and the
   * existing id is returned. Otherwise a new row is inserted with the given origin and save's
   * result is returned.
   */
  @Override
  public long saveFileWithOrigin(long accountKey, String target, FileModel fileModel, int origin) {
    boolean exist;
    Space existSpace = querySpaceByItemId(accountKey, target, fileModel.mItemId);
    exist = existSpace != null;
    if (exist) {
      UserAccountModel accountModel =
          AliSpaceSDK.getAccountApi().queryAccount(accountKey);
      // When the account cannot be resolved, the existing id is returned without checking for a
      // downloaded copy.
      if (accountModel == null) {
        return existSpace.mId;
      }
      File file =
          InnerUtils.generateDownloadFile(
              SpaceUtils.getDownloadDir(AliSpaceSDK.getAppContext(), accountKey), existSpace);
      if (file.exists()) {
        fileModel.mContentUri = Uri.fromFile(file).toString();
      }
      return existSpace.mId;
    } else {
      Space space = buildSpace(fileModel);
      space.mTarget = target;
      space.mAccountKey = accountKey;
      space.mOrigin = origin;
      return space.save();
    }
  }

  /**
   * Broadcasts then removes one entry found by local _id, including all descendants for a
   * directory. When the row is missing, a deletion carrying only the id is still broadcast so
   * listeners can drop the entry, and false is returned. Otherwise the result is true whatever the
   * delete counts were.
   */
  @Override
  public boolean deleteSpaceById(long accountId, String target, long fileId) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("_id", fileId);
    Space space = (Space) select.executeSingle();
    if (space == null) {
      Logger2.warn(TAG, "can not find target: " + target + ", fileId: " + fileId);
      notifyDeleteFile(accountId, target, fileId);
      return false;
    }
    boolean isDir = isDir(space);
    List<FileModel> fileModels = new ArrayList<FileModel>();
    String path = space.mPath;
    if (isDir) {
      List<FileModel> fileModelList = queryDirFiles(accountId, target, path);
      if (fileModelList != null && fileModelList.size() > 0) {
        fileModels.addAll(fileModelList);
      }
    }
    fileModels.add(buildFileModel(space));
    FileGroupModel group = new FileGroupModel(accountId);
    group.setDeletedFiles(target, fileModels);
    // The broadcast is issued before the rows are removed below.
    SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    if (isDir) {
      // A directory is removed through the prefix delete, which takes its own row and every row
      // beneath it of any origin; a file is removed by _id only.
      deleteFileByPathIncludeSelf(accountId, target, path, isDir);
    } else {
      deleteFileByIdInner(accountId, target, fileId);
    }

    return true;
  }

  /**
   * Same flow as deleteSpaceById but keyed by item id, with no broadcast when nothing is found.
   * Both cases go through deleteFileByPathIncludeSelf; for a file that is an exact-path delete,
   * which removes every row in the account and target that has this path.
   */
  @Override
  public boolean deleteSpaceByItemId(long accountId, String target, String itemId) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("item_id", itemId);
    Space space = (Space) select.executeSingle();
    if (space == null) {
      Logger2.warn(TAG, "can not find target: " + target + ", itemId: " + itemId);
      return false;
    }
    boolean isDir = isDir(space);
    List<FileModel> fileModels = new ArrayList<FileModel>();
    String path = space.mPath;
    if (isDir) {
      List<FileModel> fileModelList = queryDirFiles(accountId, target, path);
      if (fileModelList != null && fileModelList.size() > 0) {
        fileModels.addAll(fileModelList);
      }
    }
    fileModels.add(buildFileModel(space));
    FileGroupModel group = new FileGroupModel(accountId);
    group.setDeletedFiles(target, fileModels);
    SpaceDatasourceCenter.getInstance().notifyFileChanged(group);
    deleteFileByPathIncludeSelf(accountId, target, path, isDir);
    return true;
  }

  /**
   * Returns those of the given item ids whose local rows sit under a parent other than
   * parentItemId, or null if none do. In SQL a comparison with NULL is never true, so rows with a
   * NULL parent_item_id never match, and a null parentItemId returns nothing.
   */
  @Override
  public List<String> queryItemIdsNotInTarget(long accountKey, String target,
      List<String> itemIdList, String parentItemId) {
    if (itemIdList != null && !itemIdList.isEmpty()) {
      Select select = new Select(Space.class, "space.db", "space");
      select.addColumn("item_id");
      select.columnAnd("account_key", accountKey);
      select.columnAnd("target", target);
      select.where("parent_item_id!=?", new Object[]{
          parentItemId
      });
      List<Space> spaceList = SQLUtils.queryInCompact(select, "item_id", itemIdList);
      if (spaceList != null && !spaceList.isEmpty()) {
        List<String> resultList = new ArrayList<String>(spaceList.size());
        for (Space space : spaceList) {
          resultList.add(space.mItemId);
        }
        return resultList;
      }
    }
    return null;
  }

  /**
   * Deletes the rows via deleteSpaceByItemIdsInner and broadcasts them as deleted in one group;
   * returns true only when at least one model was collected.
   */
  @Override
  public boolean deleteSpaceByItemIds(long accountId, String target, List<String> itemIds) {
    List<FileModel> deletedFiles = deleteSpaceByItemIdsInner(accountId, target, itemIds);
    if (deletedFiles != null && deletedFiles.size() > 0) {
      FileGroupModel groupModel = new FileGroupModel(accountId);
      groupModel.setDeletedFiles(target, deletedFiles);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(groupModel);
      return true;
    }
    return false;
  }

  /**
   * Deletes each entry with the given item ids, directories together with their descendants, and
   * returns models for everything removed without broadcasting. This lets handleListDirFilesResult
   * fold these deletions into its single combined notification. Returns null and logs a warning
   * for an empty list or when no rows match.
   */
  public List<FileModel> deleteSpaceByItemIdsInner(long accountId, String target,
      List<String> itemIds) {
    if (itemIds != null && !itemIds.isEmpty()) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.columnAnd("account_key", accountId);
      select.columnAnd("target", target);
      List<Space> spaceList = SQLUtils.queryInCompact(select, "item_id", itemIds);
      if (spaceList != null && !spaceList.isEmpty()) {
        List<FileModel> allDeletedFiles = new ArrayList<FileModel>(spaceList.size());
        for (Space space : spaceList) {
          boolean isDir = isDir(space);
          String path = space.mPath;
          if (isDir) {
            List<FileModel> fileModelList = queryDirFiles(accountId, target, path);
            if (fileModelList != null && !fileModelList.isEmpty()) {
              allDeletedFiles.addAll(fileModelList);
            }
          }
          // Each entry's models are gathered before its rows are deleted, since afterwards the
          // query would find nothing to report.
          allDeletedFiles.add(buildFileModel(space));
          deleteFileByPathIncludeSelf(accountId, target, path, isDir);
        }
        return allDeletedFiles;
      } else {
        Logger2.warn(TAG, "no space found in itemIdList: " + itemIds);
        return null;
      }
    } else {
      Logger2.warn(TAG, "delete itemIdList is null");
      return null;
    }
  }

  /**
   * 请求删除文件
   */
  private int deleteFileById(long accountId, String target, long id) {
    Delete delete = new Delete(Space.class, getDatabaseName(), "space");
    delete.columnAnd("account_key", accountId);
    delete.columnAnd("target", target);
    delete.columnAnd("_id", id);
    return delete.execute();
  }

  /**
   * 根据path删除目录下的文件
   */
  private int deleteFileByPath(long accountId, String target, String path) {
    Delete delete = new Delete(Space.class, getDatabaseName(), "space");
    delete.columnAnd("account_key", accountId);
    delete.columnAnd("target", target);
    delete.where("path like ? AND path !=?", new Object[]{
        path + "%", path
    });
    return delete.execute();
  }

  /**
   * 根据path删除目录下已上传的文件
   */
  private int deleteFileByPathExcepteUnupload(long accountId, String target, String path) {
    Delete delete = new Delete(Space.class, getDatabaseName(), "space");
    delete.columnAnd("account_key", accountId);
    delete.columnAnd("target", target);
    delete.where("path like ? AND path !=? AND item_id NOTNULL", new Object[]{
        path + "%", path
    });
    return delete.execute();
  }

  /**
   * 根据path删除文件，是否包含子文件
   */
  private int deleteFileByPathIncludeSelf(long accountId, String target, String path,
      boolean isContainSelf) {
    Delete delete = new Delete(Space.class, getDatabaseName(), "space");
    delete.columnAnd("account_key", accountId);
    delete.columnAnd("target", target);
    if (isContainSelf) {
      delete.where("path like ?", new Object[]{
          path + "%"
      });
    } else {
      delete.columnAnd("path", path);
    }
    return delete.execute();
  }

  /**
   * 根据id删除文件
   */
  private int deleteFileByIdInner(long accountId, String target, long id) {
    Delete delete = new Delete(Space.class, getDatabaseName(), "space");
    delete.columnAnd("account_key", accountId);
    delete.columnAnd("target", target);
    delete.columnAnd("_id", id);
    return delete.execute();
  }

  /**
   * Counts direct origin-1 children by parent_item_id, so deeper descendants are not included.
   */
  @Override
  public int queryChildCountByItemId(long accountKey, String target, String itemId) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.addColumn("item_id");
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    select.columnAnd("parent_item_id", itemId);
    select.columnAnd("origin", 1);
    return select.count();
  }

  /**
   * Returns 0 when no origin-1 row has the path or the row is not a directory; otherwise counts
   * its direct children by the row's item id.
   */
  @Override
  public int queryChildCountByPath(long accountKey, String target, String path) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.addColumn("item_id");
    select.columnAnd("account_key", accountKey);
    select.columnAnd("target", target);
    select.columnAnd("path", path);
    select.columnAnd("origin", 1);
    Space space = (Space) select.executeSingle();
    if (space == null) {
      return 0;
    }
    if (!space.isDir()) {
      return 0;
    }
    return queryChildCountByItemId(accountKey, target, space.mItemId);
  }

  /**
   * Merges a server listing of one directory into the local table: it finds or creates the
   * directory row, stores the listing's version, updates known children, inserts new ones and
   * deletes children the server no longer lists. Everything is reported in one broadcast, and the
   * returned model holds the added models followed by the changed ones. Returns null when the
   * listing is null, or when the directory is unknown and no row is created.
   */
  @Override
  public LoadFilesResultModel handleListDirFilesResult(long accountId, String target, String itemId,
      boolean createIfNeed, SpaceDirFilesResult spaceDirFiles) {
    // The lock is this instance, so two listings handled by the same object run one after another;
    // the other methods here do not take it.
    synchronized (SpaceDatasourceImpl.this) {
      if (spaceDirFiles == null) {
        return null;
      }
      List<SpaceFileInfo> fileInfoList = spaceDirFiles.getItemInfos();
      List<FileModel> changedFileModels = new ArrayList<FileModel>();
      List<FileModel> addedFileModels = new ArrayList<FileModel>();
      String parentItemId = itemId;
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.columnAnd("account_key", accountId);
      select.columnAnd("target", target);
      select.columnAnd("item_id", itemId);
      select.columnAnd("origin", 1);
      Space dirSpace = (Space) select.executeSingle();
      if (dirSpace == null) {
        // A missing directory row is created only when createIfNeed is set and the listing has
        // entries, so an empty listing for an unknown directory writes nothing.
        if (createIfNeed && fileInfoList != null && fileInfoList.size() > 0) {
          dirSpace = new Space();
          dirSpace.mType = 0;
          dirSpace.mPath = SpaceUtils.getPath(itemId);
          // For "/#user/fromshare/" the first entry's parentItemId becomes both the new row's item
          // id and the parent id used by every later query; for any other itemId the row gets
          // SpaceUtils.getRootItemId(itemId).
          if (itemId.equals("/#user/fromshare/")) {
            parentItemId = fileInfoList.get(0).parentItemId;
            dirSpace.mItemId = fileInfoList.get(0).parentItemId;
          } else {
            dirSpace.mItemId = SpaceUtils.getRootItemId(itemId);
          }
          dirSpace.mName = SpaceUtils.getRootItemId(parentItemId);
          dirSpace.mAccountKey = accountId;
          dirSpace.mTarget = target;
          dirSpace.mVersion = spaceDirFiles.getChangedKey();
          dirSpace.mId = dirSpace.save();
        } else {
          return null;
        }
      }

      String version = spaceDirFiles.changedKey;
      boolean isDirChanged = spaceDirFiles.dirChanged;
      FileGroupModel groupModel = new FileGroupModel(accountId);
      // The version is written whenever dirChanged is set, even if empty, and otherwise only when
      // non-empty; with dirChanged false and an empty changedKey the stored version stays as it
      // was.
      if (isDirChanged) {
        Update updateVersion = new Update(Space.class, getDatabaseName(), "space");
        updateVersion.addUpdateColumn("version", version);
        updateVersion.columnAnd("account_key", accountId);
        updateVersion.columnAnd("target", target);
        updateVersion.columnAnd("item_id", parentItemId);
        updateVersion.columnAnd("origin", 1);
        updateVersion.execute();
      } else {
        if (!TextUtils.isEmpty(version)) {
          Update updateVersion = new Update(Space.class, getDatabaseName(), "space");
          updateVersion.addUpdateColumn("version", version);
          updateVersion.columnAnd("account_key", accountId);
          updateVersion.columnAnd("target", target);
          updateVersion.columnAnd("item_id", parentItemId);
          updateVersion.columnAnd("origin", 1);
          updateVersion.execute();
        }
      }
      LoadFilesResultModel result = new LoadFilesResultModel();
      List<String> deletedItemIds = new ArrayList<String>();
      Map<String, Space> itemIdSpaceMap = new HashMap<String, Space>();
      // Existing children are loaded only when the directory changed; when it did not, the map
      // stays empty and every listed entry takes the insert branch below.
      if (isDirChanged) {
        select.resetSelect();
        select.columnAnd("account_key", accountId);
        select.columnAnd("target", target);
        select.columnAnd("parent_item_id", parentItemId);
        // Only children that already have a server item id become candidates, and candidates still
        // present at the end of the loop are treated as deleted on the server.
        select.where("item_id NOTNULL");
        List<Space> spaceList = select.execute();
        if (spaceList != null && spaceList.size() > 0) {
          for (Space space : spaceList) {
            deletedItemIds.add(space.mItemId);
            itemIdSpaceMap.put(space.mItemId, space);
          }
        }
      }
      if (fileInfoList != null && fileInfoList.size() > 0) {
        boolean renameEnabled = AliSpaceSDK.getSDKConfig().isRenameEnabled();
        String accountName = null;
        // A failed account lookup is logged and ignored; accountName stays null, and
        // fillContentUri then skips the downloaded-file check for new rows.
        try {
          UserAccountModel account =
              AliSpaceSDK.getAccountApi().queryAccount(accountId);
          if (account != null) {
            accountName = account.accountName;
          }
        } catch (Throwable e) {
          e.fillInStackTrace();
          Logger2.error(TAG, "获取账号失败", e);
        }
        // One Update is reused for every entry; resetUpdate at the top of each branch clears the
        // previous entry's columns and conditions.
        Update update = new Update(Space.class, getDatabaseName(), "space");
        for (SpaceFileInfo fileInfo : fileInfoList) {
          String itemId1 = fileInfo.itemId;
          // The id is removed from both the candidate list and the map, so a second listed entry
          // with the same item id falls through to the insert branch.
          if (itemIdSpaceMap.containsKey(itemId1)) {
            // 移除已更新的itemId，剩下的则为已删除文件
            deletedItemIds.remove(itemId1);
            // 更新
            Space oldSpace = itemIdSpaceMap.remove(itemId1);
            update.resetUpdate();
            update.addUpdateColumn("creator", fileInfo.creator);
            // 更新文件的父itemId
            update.addUpdateColumn("parent_item_id", fileInfo.parentItemId);
            update.addUpdateColumn("type", fileInfo.isDir() ? 0 : 1);
            update.addUpdateColumn("name", fileInfo.name);
            update.addUpdateColumn("owner", fileInfo.owner);
            update.addUpdateColumn("create_time",
                SpaceUtils.getMillisSecond(fileInfo.cTime.getSecond()));
            update.addUpdateColumn("modify_time",
                SpaceUtils.getMillisSecond(fileInfo.uTime.getSecond()));
            // Refreshing from the server also clears transfer state: range_pos 0, no upload id,
            // status 0, and origin forced to 1.
            update.addUpdateColumn("range_pos", 0);
            update.addUpdateColumn("upload_id", null);
            update.addUpdateColumn("status", 0);
            update.addUpdateColumn("path", getFileInfoPath(fileInfo));
            update.addUpdateColumn("size", fileInfo.size);
            update.addUpdateColumn("summary", fileInfo.summary);
            update.addUpdateColumn("version", fileInfo.version);
            update.addUpdateColumn("origin", 1);
            update.addUpdateColumn("share_list",
                SpaceUtils.packShareList(fileInfo.shareList));
            update.columnAnd("account_key", accountId);
            update.columnAnd("target", target);
            update.columnAnd("item_id", fileInfo.itemId);
            // The local copy is renamed on disk only when renaming is enabled, the row is a file
            // with a content URI, and the listed name differs from the stored one.
            if (renameEnabled && oldSpace.isFile() && !TextUtils.isEmpty(oldSpace.mContentUri)) {
              if (!oldSpace.mName.equals(fileInfo.name)) {
                String newUri = renameFileName(oldSpace.mContentUri, fileInfo.name);
                update.addUpdateColumn("contenturi", newUri);
              }
            }
            // Only rows the update actually touched are re-read and reported as changed.
            int affect = update.execute();
            if (affect > 0) {
              select.resetSelect();
              select.columnAnd("account_key", accountId);
              select.columnAnd("target", target);
              select.columnAnd("item_id", itemId1);
              Space newSpace = (Space) select.executeSingle();
              FileModel model = buildFileModel(newSpace);
              if (model != null) {
                changedFileModels.add(model);
              }
            }
          } else {
            // 新增
            Space space = buildSpace(null, fileInfo);
            space.mAccountKey = accountId;
            space.mTarget = target;
            fillContentUri(accountName, space);
            FileModel fileModel = buildFileModel(space);
            fileModel.setId(space.save());
            addedFileModels.add(fileModel);
          }
        }
        // The leftover candidates are local children absent from the listing; they and their
        // descendants are deleted, and they feed the deleted part of the broadcast.
        if (!deletedItemIds.isEmpty()) {
          List<FileModel> deletedFiles =
              deleteSpaceByItemIdsInner(accountId, target, deletedItemIds);
          if (deletedFiles != null && deletedFiles.size() > 0) {
            groupModel.setDeletedFiles(target, deletedFiles);
          }
        }
        if (addedFileModels.size() > 0) {
          groupModel.setAddedFiles(target, addedFileModels);
          result.addAll(addedFileModels);
        }

        if (changedFileModels.size() > 0) {
          Logger2.warn(TAG, "handle dir list changed files = " + changedFileModels);
          groupModel.setChangedFiles(target, changedFileModels);
          result.addAll(changedFileModels);
        }
      }

      // A single notification carries the added, changed and deleted lists, and it is skipped when
      // all of them are empty.
      if (!groupModel.isEmpty()) {
        SpaceDatasourceCenter.getInstance().notifyFileChanged(groupModel);
      }
      return result;
    }
  }

  /**
   * Null-safe: a null row counts as not a directory, otherwise type 0 means directory.
   */
  private static boolean isDir(Space space) {
    if (space == null) {
      return false;
    }
    return space.mType == 0;
  }

  /**
   * Inserts a directory row from caller-supplied ids, name and path, returning 1 when save yields
   * a positive id and 0 otherwise. On success the row is broadcast as added in a group that also
   * carries the account name.
   */
  @Override
  public int createDir(long accountId, String target, String accountName, String parentItemId,
      String itemId, String name, String path, String creator, String owner) {
    Space space = new Space();
    space.mAccountKey = accountId;
    space.mParentId = parentItemId;
    space.mItemId = itemId;
    space.mName = name;
    space.mPath = path;
    space.mType = 0;
    space.mOwner = creator;
    space.mCreator = creator;
    space.mCreateTime = space.mModifyTime = System.currentTimeMillis();
    space.mTarget = target;
    long id = space.save();
    boolean isSuccess = id > 0;
    int result = isSuccess ? 1 : 0;
    if (result > 0) {
      space.mId = id;
      FileGroupModel groupModel = new FileGroupModel(accountId, accountName);
      FileModel model = buildFileModel(space);
      List<FileModel> fileModels = new ArrayList<FileModel>(1);
      fileModels.add(model);
      groupModel.setAddedFiles(target, fileModels);
      SpaceDatasourceCenter.getInstance().notifyFileChanged(groupModel);
    }
    return result;
  }

  /**
   * 生成获取文件Uri重命名后的Uri
   */
  private static String renameFileName(String oldContentUri, String newFileName) {
    Uri oldUri = Uri.parse(oldContentUri);
    File file = new File(oldUri.getPath());
    if (file.exists()) {
      File parentFile = file.getParentFile();
      File newFile = new File(parentFile, newFileName);
      if (!isDirectChild(parentFile, newFile)) {
        Logger2.warn(TAG, "rename skipped, invalid file name: " + newFileName);
        return oldContentUri;
      }
      file.renameTo(newFile);
      return Uri.decode(Uri.fromFile(newFile).toString());
    }
    return null;
  }

  /**
   * Canonical paths resolve ".." and symbolic links, so a name like "../e.txt" in "/d" resolves to
   * "/e.txt", whose parent "/" is not "/d", and the result is false. A null directory or an
   * IOException also gives false.
   */
  private static boolean isDirectChild(File dir, File file) {
    if (dir == null) {
      return false;
    }
    try {
      File parent = file.getCanonicalFile().getParentFile();
      return parent != null && parent.equals(dir.getCanonicalFile());
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Rebuilds a path with a new last segment under the same parent, adding a separator for
   * directories; returns null when either argument is empty.
   */
  private static String renamePath(String oldPath, String newName, boolean isDir) {
    if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newName)) {
      return null;
    }
    String parentPath = SpaceUtils.getParentPath(oldPath);
    StringBuilder builder = new StringBuilder(parentPath);
    builder.append(newName);
    if (isDir) {
      builder.append(File.separator);
    }
    return builder.toString();
  }

  /**
   * Ensures directory paths end with "/", so a server path "/#user/a" for a directory becomes
   * "/#user/a/" and prefix matches stay inside it; file paths pass through unchanged.
   */
  private static String getFileInfoPath(SpaceFileInfo spaceFileInfo) {
    if (spaceFileInfo == null) {
      return null;
    }
    String path = spaceFileInfo.path;
    return (spaceFileInfo.isDir() && !path.endsWith("/")) ? path + "/" : path;
  }

  /**
   * Returns the text after the last '/': "/#user/a/b.txt" gives "b.txt", "/#user/a/" gives "", an
   * id without any '/' gives null, and an empty or null id is returned as is.
   */
  private String getItemIdLast(String itemId) {
    if (TextUtils.isEmpty(itemId)) {
      return itemId;
    }
    int index = itemId.lastIndexOf('/');
    if (index >= 0) {
      return itemId.substring(index + 1);
    }
    return null;
  }

  /**
   * Checks that destPath is an origin-1 directory, then removes each listed source, directories
   * with all descendants, and reports them as deleted; this method writes no rows under destPath.
   * Returns false for an empty list, a missing or non-directory destination, or no matching
   * sources, and true otherwise.
   */
  @Override
  public boolean handleMoveToPath(long accountId, String target, List<String> itemIds,
      String destPath) {
    if (itemIds == null || itemIds.isEmpty()) {
      return false;
    }
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("path", destPath);
    select.columnAnd("origin", 1);
    Space parentSpace = (Space) select.executeSingle();
    if (parentSpace == null) {
      return false;
    }
    if (!parentSpace.isDir()) {
      return false;
    }

    select.resetSelect();
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("origin", 1);
    List<Space> spaceList = SQLUtils.queryInCompact(select, "item_id", itemIds);
    if (spaceList == null || spaceList.isEmpty()) {
      return false;
    }
    List<FileModel> addFileModels = new ArrayList<FileModel>();
    List<FileModel> deleteFileModels = new ArrayList<FileModel>();
    FileGroupModel groupModel = new FileGroupModel(accountId);
    for (Space space : spaceList) {
      List<FileModel> fileModels;
      if (space.isDir()) {
        // The directory and its descendants are listed before the prefix delete so they can still
        // be reported as deleted.
        fileModels = queryDirFilesIncludeSelf(accountId, target, space.mPath);
        deleteFileByPathIncludeSelf(accountId, target, space.mPath, true);
      } else {
        FileModel fileModel = buildFileModel(space);
        fileModels = new ArrayList<FileModel>(1);
        fileModels.add(fileModel);
        deleteFileById(accountId, target, space.mId);
      }
      if (fileModels != null && fileModels.size() > 0) {
        deleteFileModels.addAll(fileModels);
      }
    }

    if (addFileModels.size() > 0) {
      groupModel.setAddedFiles(target, addFileModels);
    }
    if (deleteFileModels.size() > 0) {
      groupModel.setDeletedFiles(target, deleteFileModels);
    }
    if (!groupModel.isEmpty()) {
      SpaceDatasourceCenter.getInstance().notifyFileChanged(groupModel);
    }
    return true;
  }

  /**
   * Checks that destPath is an origin-1 directory, then clones every listed source, directories
   * with their descendants, beneath it through insertNewSpace and broadcasts the copies as added.
   * Returns true once any source was found, even if no copy was saved.
   */
  @Override
  public boolean handleCopyToPath(long accountId, String target, List<String> itemIds,
      String destPath) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("path", destPath);
    select.columnAnd("origin", 1);
    Space parentSpace = (Space) select.executeSingle();
    if (parentSpace == null) {
      return false;
    }
    if (!parentSpace.isDir()) {
      return false;
    }

    select.resetSelect();
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("origin", 1);
    List<Space> spaceList = SQLUtils.queryInCompact(select, "item_id", itemIds);
    if (spaceList == null || spaceList.isEmpty()) {
      return false;
    }

    List<FileModel> allFileModels = new ArrayList<FileModel>();
    FileGroupModel groupModel = new FileGroupModel(accountId);
    for (Space space : spaceList) {
      List<FileModel> fileModels = insertNewSpace(space, destPath);
      if (fileModels != null && fileModels.size() > 0) {
        allFileModels.addAll(fileModels);
      }
    }
    if (allFileModels.size() > 0) {
      groupModel.setAddedFiles(target, allFileModels);
    }
    if (!groupModel.isEmpty()) {
      SpaceDatasourceCenter.getInstance().notifyFileChanged(groupModel);
    }
    return true;
  }

  /**
   * Saves a clone of sourceSpace under destDirPath and, for a directory, clones of its descendants
   * too, returning models for every row written. A file gets path dest + name, item id dest + the
   * last segment of its old item id, and parent dest. A directory gets dest + name + "/" for both
   * path and item id. Returns null for an empty destination or null source.
   */
  private List<FileModel> insertNewSpace(Space sourceSpace, String destDirPath) {
    if (TextUtils.isEmpty(destDirPath) || sourceSpace == null) {
      return null;
    }
    List<FileModel> fileModels = new ArrayList<FileModel>();
    String oldPath = sourceSpace.mPath;
    String oldItemId = sourceSpace.mItemId;
    String oldParentItemId = sourceSpace.mParentId;
    Space newSpace = Space.clone(sourceSpace);
    String fileName = sourceSpace.mName;
    StringBuilder pathBuilder = new StringBuilder(destDirPath);
    pathBuilder.append(fileName);
    String newPath = pathBuilder.toString();
    newSpace.mPath = newPath;
    newSpace.mItemId = destDirPath + getItemIdLast(sourceSpace.mItemId);
    newSpace.mParentId = destDirPath;
    boolean isDir = sourceSpace.isDir();
    if (isDir) {
      pathBuilder.append(File.separator);
      newSpace.mPath = pathBuilder.toString();
      newSpace.mItemId = destDirPath + fileName + File.separator;
    }
    newSpace.mId = newSpace.save();
    fileModels.add(buildFileModel(newSpace));
    if (!isDir) {
      return fileModels;
    }

    // The descendants are read from the source's original path and keep origin 1, which is the
    // filter queryDirSpaces applies.
    List<Space> dirSpaces =
        queryDirSpaces(sourceSpace.mAccountKey, sourceSpace.mTarget,
            sourceSpace.mPath);
    if (dirSpaces == null || dirSpaces.isEmpty()) {
      return fileModels;
    }
    for (Space space : dirSpaces) {
      Space mapSpace = Space.clone(space);
      String path = mapSpace.mPath;
      String itemId = mapSpace.mItemId;
      String parentItemId = mapSpace.mParentId;
      // String.replace rewrites every occurrence; copying "/#user/a/" to "/#user/b/" maps child
      // "/#user/a/x.txt" to "/#user/b/a/x.txt", and item ids and parent ids are remapped the same
      // way.
      mapSpace.mPath = path.replace(oldPath, newSpace.mPath);
      mapSpace.mItemId = itemId.replace(oldItemId, newSpace.mItemId);
      mapSpace.mParentId = parentItemId == null ? null
          : parentItemId.replace(oldItemId, newSpace.mItemId);
      mapSpace.mId = mapSpace.save();
      fileModels.add(buildFileModel(mapSpace));
    }
    return fileModels;
  }

  /**
   * Loads origin-1 rows strictly beneath path, since the path!=? condition excludes the
   * directory's own row.
   */
  private List<Space> queryDirSpaces(long accountId, String target, String path) {
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("account_key", accountId);
    select.columnAnd("target", target);
    select.columnAnd("origin", 1);
    select.where("path like ? AND path!=?", new Object[]{
        path + "%", path
    });
    return select.execute();
  }

  /**
   * Moves one row under parentPath by rewriting its path and parent_item_id by _id. A directory
   * gets a suffixed name, so "docs" under "/#user/b/" becomes "/#user/b/docs_<millis>/", and its
   * descendants' paths are rewritten through SQL replace. Returns models for the row and any
   * rewritten descendants, or null on invalid input or a failed re-read.
   */
  private List<FileModel> updateChildPathAndItemId(Space space, String parentPath,
      String parentItemId) {
    if (space == null || TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(parentItemId)) {
      return null;
    }
    boolean isDir = space.isDir();
    List<FileModel> fileModels = new ArrayList<FileModel>();
    String newPath = parentPath + space.mName;
    if (isDir) {
      newPath = parentPath + space.mName + "_" + System.currentTimeMillis() + File.separator;
    }

    Update update = new Update(Space.class, getDatabaseName(), "space");
    update.addUpdateColumn("path", newPath);
    update.addUpdateColumn("parent_item_id", parentItemId);
    update.columnAnd("_id", space.mId);
    int result = update.execute();

    if (result > 0) {
      Select select = new Select(Space.class, getDatabaseName(), "space");
      select.columnAnd("_id", space.mId);
      Space newSpace = (Space) select.executeSingle();
      if (newSpace == null) {
        return null;
      }
      fileModels.add(buildFileModel(newSpace));
    }
    if (!isDir) {
      return fileModels;
    }

    long accountId = space.mAccountKey;
    String target = space.mTarget;
    String path = space.mPath;
    // The descendants' item ids are collected before the path rewrite, since afterwards the old
    // prefix matches nothing; item ids are untouched by the rewrite, so they can find the rows
    // again.
    List<Space> dirSpaces = queryDirSpaces(accountId, target, path);
    if (dirSpaces == null || dirSpaces.isEmpty()) {
      return fileModels;
    }
    List<String> itemIds = new ArrayList<String>(dirSpaces.size());
    for (Space space2 : dirSpaces) {
      itemIds.add(space2.mItemId);
    }
    getDefaultSQLiteDatabase().execSQL(
        "UPDATE space SET path=replace(path,?,?) WHERE account_key=? AND target=? AND origin=1",
        new Object[]{path, newPath, accountId, target});
    Select select = new Select(Space.class, getDatabaseName(), "space");
    select.columnAnd("target", target);
    select.columnAnd("account_key", accountId);
    List<Space> newDirSpaces = SQLUtils.queryInCompact(select, "item_id", itemIds);
    if (newDirSpaces != null && !newDirSpaces.isEmpty()) {
      List<FileModel> dirFileModels = new ArrayList<FileModel>(newDirSpaces.size());
      for (Space space2 : newDirSpaces) {
        dirFileModels.add(buildFileModel(space2));
      }
      fileModels.addAll(dirFileModels);
    }
    return fileModels;
  }

  /**
   * Removes every space and spaceInfo row of the account across all targets. The expression groups
   * as (spaceInfo count + space count) > 0, so deleting, say, 12 file rows and no capacity row
   * returns 1.
   */
  @Override
  public int logout(long accountId) {
    Delete d = new Delete(Space.class, getDatabaseName(), "space");
    d.columnAnd("account_key", accountId);
    int ret = d.execute();
    d = new Delete(SpaceInfo.class, getDatabaseName(), "spaceInfo");
    d.columnAnd("account_key", accountId);
    return d.execute() + ret > 0 ? 1 : 0;
  }

  /**
   * Returns null for a null row. Parent id, version, origin, upload id, block position, account
   * and target are not copied into the model.
   */
  private static FileModel buildFileModel(Space space) {
    if (space == null) {
      return null;
    }
    FileModel fileModel = new FileModel();
    fileModel.setId(space.mId);
    fileModel.mOwner = space.mOwner;
    fileModel.mModifyTime = space.mModifyTime;
    fileModel.mContentUri = space.mContentUri;
    fileModel.mCreateTime = space.mCreateTime;
    fileModel.mCreator = space.mCreator;
    fileModel.mName = space.mName;
    fileModel.mPath = space.mPath;
    fileModel.mSize = space.mSize;
    fileModel.mType = space.mType;
    fileModel.mRangePos = space.mRangePos;
    fileModel.mStatus = space.mStatus;
    fileModel.mSummary = space.mSummary;
    fileModel.mItemId = space.mItemId;
    fileModel.mShareList = SpaceUtils.unPackShareList(space.mShareList);
    return fileModel;
  }

  /**
   * Reverse of buildFileModel; account, target, origin, parent id and version are left for the
   * caller, as saveFileWithOrigin does for the first three.
   */
  private Space buildSpace(FileModel fileModel) {
    Space space = new Space();
    space.mCreator = fileModel.mCreator;
    space.mOwner = fileModel.mOwner;

    space.mPath = fileModel.mPath;
    space.mName = fileModel.mName;
    space.mType = fileModel.mType;

    space.mContentUri = fileModel.mContentUri;
    space.mSize = fileModel.mSize;

    space.mSummary = fileModel.mSummary;

    space.mItemId = fileModel.mItemId;
    space.mModifyTime = fileModel.mModifyTime;
    space.mCreateTime = fileModel.mCreateTime;

    space.mRangePos = fileModel.mRangePos;

    space.mStatus = fileModel.mStatus;
    space.mShareList = SpaceUtils.packShareList(fileModel.mShareList);
    return space;
  }

  /**
   * Fills the given row, or a new one when null, from server info, converting second timestamps to
   * milliseconds and normalising directory paths. Account, target, origin and content URI are left
   * for the caller.
   */
  private Space buildSpace(Space space, SpaceFileInfo fileInfo) {
    if (space == null) {
      space = new Space();
    }
    space.mCreator = fileInfo.creator;
    space.mOwner = fileInfo.owner;

    space.mName = fileInfo.name;
    space.mItemId = fileInfo.itemId;
    space.mParentId = fileInfo.parentItemId;
    space.mPath = getFileInfoPath(fileInfo);
    space.mSize = fileInfo.size;
    space.mType = fileInfo.isDir() ? 0 : 1;

    space.mCreateTime = SpaceUtils.getMillisSecond(fileInfo.cTime.getSecond());
    space.mModifyTime = SpaceUtils.getMillisSecond(fileInfo.uTime.getSecond());
    space.mVersion = fileInfo.version;
    space.mShareList = SpaceUtils.packShareList(fileInfo.shareList);
    return space;
  }

  /**
   * Returns null when no account info is given; otherwise the record is unsaved and has no id yet.
   */
  private SpaceInfo buildSpaceInfo(long accountId, String target, SpaceAccountInfo spaceAccountInfo) {
    if (spaceAccountInfo == null) {
      return null;
    }
    SpaceInfo spaceInfo = new SpaceInfo();
    spaceInfo.mAccountKey = accountId;
    spaceInfo.mTarget = target;
    spaceInfo.mDisplayCapacitySize = spaceAccountInfo.displayCapacity;
    spaceInfo.mCapacitySize = spaceAccountInfo.capacity;
    spaceInfo.mUsedSize = spaceAccountInfo.usedSize;
    return spaceInfo;
  }

  private SpaceInfoModel buildSpaceInfoModel(SpaceInfo spaceInfo) {
    SpaceInfoModel infoModel = new SpaceInfoModel();
    infoModel.mAccountKey = spaceInfo.mAccountKey;
    infoModel.mDisplayCapacitySize = spaceInfo.mDisplayCapacitySize;
    infoModel.mCapacitySize = spaceInfo.mCapacitySize;
    infoModel.mId = spaceInfo.mId;
    infoModel.mUsedSize = spaceInfo.mUsedSize;
    infoModel.mTarget = spaceInfo.mTarget;
    return infoModel;
  }

  /**
   * Broadcasts a deletion for a model that carries only the local id, used when the row itself
   * could no longer be found.
   */
  private void notifyDeleteFile(long accountId, String target, long id) {
    FileModel fileModel = new FileModel();
    fileModel.setId(id);
    List<FileModel> fileModels = new ArrayList<FileModel>();
    fileModels.add(fileModel);
    FileGroupModel groupModel = new FileGroupModel(accountId);
    groupModel.setDeletedFiles(target, fileModels);
    SpaceDatasourceCenter.getInstance().notifyFileChanged(groupModel);
  }

}
