package com.alibaba.alimei.big.api;

import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

/**
 * Folder types are plain ints. The implementation maps 1 to the FILE space and 2 to the NOTE
 * space. A null projectId selects the user's own space instead of a project space.
 */
public interface FolderApi {

    /**
     * request to get all folders with biz_type
     *
     * @param folderType fileType
     * @param spaceId spaceId
     * @param callback callback
     */
    void queryAllFolders(int folderType, long spaceId, ResultCallback<List<FolderModel>> callback);

    /**
     * request to get folder by biz_type folder_type
     *
     * @param folderType folderType
     * @param projectId projectId
     * @param callback callback
     */
    void queryFolderByBizType(int folderType,String projectId, ResultCallback<List<FolderModel>> callback);

    /**
     * request to get folder by biz_type folder_type folder_name
     *
     * @param folderName folderName
     * @param folderType folderType
     * @param projectId projectId
     * @param callback callback
     */
    void queryFolderByName(String folderName,int folderType, String projectId, ResultCallback<List<FolderModel>> callback);

    /**
     * sync folders to local
     *
     * @param accountName accountName
     * @param bizTypeName bizTypeName
     */
    void syncFolderByBizType(String accountName,String bizTypeName);

}
