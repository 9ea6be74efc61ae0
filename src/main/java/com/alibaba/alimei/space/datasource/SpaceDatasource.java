/*
 * Declares the local storage contract for space data: account-level space info, file and folder
 * records, transfer progress, and the merging of server listings. Most methods take a numeric id
 * plus a target string to scope the records, then find an entry by database id, path or server
 * item id. REST responses enter through handleListDirFilesResult and the two updateSpaceInfo
 * overloads, which return local models.
 */
package com.alibaba.alimei.space.datasource;

import com.alibaba.alimei.restfulapi.response.data.space.SpaceAccountInfo;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceDirFilesResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceFileInfo;
import com.alibaba.alimei.space.db.table.Space;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.LoadFilesResultModel;
import com.alibaba.alimei.space.model.SpaceInfoModel;

import java.util.List;
import java.util.Map;

public interface SpaceDatasource {
    SpaceInfoModel querySpaceInfo(long id, String target);

    int logout(long id);

    FileModel queryFileModel(long id);

    FileModel queryFileModelByPath(long id, String target, String path);

    List<FileModel> queryLocalFiles(long id, String target, String folder);

    Space querySpaceByPath(long spaceConfigId, String target, String path);

    Space querySpaceById(long id);

    Space querySpaceByItemId(long id, String target, String itemId);

    Space insertFileSpace(long id, String target, String itemId, String name, String path);

    /**
     * The transfer-progress updaters each address one record by its database id within a config id
     * and target. They set, in turn, the status, the stored content URI, the uploaded block
     * position with an upload id and an upload-allowed flag, the downloaded range position with an
     * is-last flag, and the upload id alone.
     */
    int updateStatus(long spaceConfigId, String target, long dbId, int status);

    int updateContentUriById(long spaceConfigId, String target, long dbId, String uri);

    int updateBlockPos(long spaceConfigId, String target, long dbId, long blockPos, String uploadId, boolean canUpload);

    int updateRangePos(long spaceConfigId, String target, long dbId, long rangePos, boolean isLast);

    int updateUploadId(long spaceConfigId, String target, long dbId, String uploadId);

    int updateItemIdAndFileName(long spaceConfigId, String target, long dbId, String itemId, String modifyTime);

    int queryChildCountByItemId(long spaceConfigId, String target, String parentItemId);

    int queryChildCountByPath(long spaceConfigId, String target, String parentPath);

    String queryItemIdById(long id);

    String queryItemIdByPath(long spaceConfigId, String target, String path);

    List<String> queryItemIdsByIds(long spaceConfigId, String target, List<Long> id , Map<Long, String> id2SpaceMap);

    List<String> queryItemIdsByPaths(long spaceConfigId, String target, List<String> paths);

    int deleteSharedToFile(long id, String target, String itemId);

    /**
     * updateSpaceInfo is overloaded on the response type. Account info yields a SpaceInfoModel and
     * file info yields a FileModel, so the argument's static type picks the version.
     */
    SpaceInfoModel updateSpaceInfo(long id, String target, SpaceAccountInfo spaceAccountInfo);

    boolean deleteSpaceById(long id, String target, long dbId);

    boolean deleteSpaceByItemId(long id, String target, String itemId);

    boolean deleteSpaceByItemIds(long id, String target, List<String> itemIds);

    boolean createRootDirIfNeed(long id, String target, String rootDir);

    boolean updateSpaceByItemId(long id, String target, String itemId, String newItemId, String newPath);

    boolean handleMoveToPath(long id, String target, List<String> itemIds, String toPath);

    boolean handleCopyToPath(long id, String target, List<String> itemIds, String toPath);

    LoadFilesResultModel handleListDirFilesResult(long id, String target, String queryParentItemId, boolean isMerge, SpaceDirFilesResult result);

    int createDir(long id, String target, String parentItemId, String parentPath, String name, String itemId, String path, String modifyTime, String creatorName);

    FileModel updateSpaceInfo(long id, String target, SpaceFileInfo spaceFileInfo);

    long saveFileWithOrigin(long id, String target, FileModel itemModel, int origin);

    List<String> queryItemIdsNotInTarget(long id, String target, List<String> itemIds, String targetPath);
}
