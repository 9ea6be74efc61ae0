package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.restfulapi.v2.response.SyncSpaceResult;

import java.util.List;

/**
 * 空间数据操作代理
 *
 */
public interface SpaceDatasource {
    
    /**
     * 更新sync key
     *
     * @param id        用户id
     * @param projectId 项目id
     * @param syncKey   sync key值
     */
    void insertOrUpdateSyncProjectSpaceSyncKey(long id, String projectId, String syncKey);
    
    /**
     * 获取我的空间
     *
     * @param id      用户id
     * @param spaceId 空间id
     * @return 空间模型
     */
    SpaceModel queryUserSpace(long id, String spaceId);

    /**
     * 获取项目空间
     *
     * @param id        用户id
     * @param projectId 项目id
     * @param spaceId   空间id
     * @return 空间模型
     */
    SpaceModel queryProjectSpace(long id, String projectId, String spaceId);

    /**
     * 检查我的文件夹是否存在
     *
     * @return 我的文件夹是否存在
     */
    boolean hasUserSpaces(long id);

    /**
     * 检查项目文件夹是否存在
     *
     * @param projectId 项目id
     * @return 项目文件夹是否存在
     */
    boolean hasProjectSpaces(long id, String projectId);

    /**
     * 获取我的空间列表
     *
     * @param id   用户id
     * @return (空间列表)我的文件夹列表
     */
    List<SpaceModel> queryAllUserSpaces(long id);
    
    /**
     * 获取项目空间列表
     *
     * @param projectId   项目id
     * @return (空间列表)项目文件夹列表
     */
    List<SpaceModel> queryAllProjectSpaces(long id, String projectId);

    /**
     * 根据空间id获取空间序列
     *
     * @param spaceId     空间id
     * @return 空间序列
     */
    String queryUserSpaceSyncKey(long id, String spaceId);
    
    /**
     * 根据空间id获取空间序列
     *
     * @param projectId 项目id
     * @param spaceId     空间id
     * @return 空间序列
     */
    String queryProjectSpaceSyncKey(long id, String projectId, String spaceId);

    /**
     * 根据项目id获取同步序列
     *
     * @param projectId 项目id
     * @return 同步序列
     */
    String getSyncProjectSpaceSyncKey(long id, String projectId);
    
    /**
     * 获取我的空间同步序列
     *
     * @param id 用户id
     * @return 同步序列
     */
    String getUserSpaceSyncKey(long id);

    /**
     * 插入或者更新空间
     *
     * @param syncKey     space sync key
     */
    void insertOrUpdateUserSpaceSyncKey(long id, String syncKey);
    
    /**
     * 插入或者更新项目空间
     *
     * @param spaceId     空间id
     * @param parentId    父节点id
     * @param syncKey     space sync key
     * @param projectId   项目id
     */
    void insertOrUpdateProjectSpaceSyncKey(long id, String spaceId, String parentId, String syncKey, String projectId);
    
    /**
     * 更新我的空间section范围
     *
     * @param fulllySynced 是否已经完全同步
     * @param syncKey      第一页最后一封邮件的sync key
     * @param spaceId      空间id
     */
    int updateUserSpaceSyncKey(long id, String spaceId, String syncKey, boolean fulllySynced);

    /**
     * 更新项目空间section范围
     *
     * @param isFirstPage  是否第一页
     * @param syncKey      第一页最后一封邮件的sync key
     * @param spaceId      空间id
     * @param projectId    项目id
     */
    int updateProjectSpaceSyncKey(long id, String spaceId, String syncKey, String projectId, boolean isFirstPage);

    /**
     * 更新我的空间loadmoreid范围
     *
     * @param loadmoreId
     * @param spaceId
     */
    int updateUserLoadMoreId(long id, String spaceId, String loadmoreId);

    /**
     * 更新项目空间loadmoreid范围
     *
     * @param loadmoreId
     * @param spaceId
     * @param projectId
     */
    int updateProjectLoadMoreId(long id, String spaceId, String loadmoreId, String projectId);

    /**
     * 处理我的空间同步结果
     *
     * @param id
     * @param result   同步joblist返回结果
     */
    void handleUserSpaceSyncResult(long id, SyncSpaceResult result);
    
    /**
     * 处理项目空间同步结果
     *
     * @param id
     * @param projectId
     * @param result   同步joblist返回结果
     */
    void handleProjectSpaceSyncResult(long id, String projectId, SyncSpaceResult result);

}
