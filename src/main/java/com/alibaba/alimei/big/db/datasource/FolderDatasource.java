package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.restfulapi.v2.response.SyncFoldersResult;

import java.util.List;

/**
 * 文件夹数据操作代理
 *
 */
public interface FolderDatasource {

    /**
     * 获取默认文件夹
     *
     * @return 默认文件夹syncKey值
     */
    String queryDefaultFolderId(long id);

    /**
     * 根据类型查询文件夹
     *
     * @param type     文件夹类型
     * @param parentId 文件夹父节点
     * @return 文件夹列表
     */
    List<FolderModel> queryFolderByBizType(int type, String parentId, long id);

    /**
     * 根据名称查询某父节点下的文件夹
     *
     * @return 文件夹模型
     */
    List<FolderModel> queryFolderByName(int type, String parentId, String name, long id);

    /**
     * 处理FolderSyncResult结果
     *
     * @param projectId   项目id
     * @param spaceType   空间类型
     * @param spaceId     空间id
     * @param parentId    父文件夹id
     * @param result      FolderSyncResult结果操作结果
     */
    void handleSyncFolderResult(String projectId, String spaceType, String spaceId, String parentId, SyncFoldersResult result);
}
