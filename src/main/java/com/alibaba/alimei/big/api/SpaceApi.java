package com.alibaba.alimei.big.api;

import com.alibaba.alimei.big.model.SpaceModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

/**
 * Each biz-type query comes in two forms. The callback form is asynchronous. The returning form
 * gives the SpaceModel directly and throws AlimeiSdkException. FileApiImpl and FolderApiImpl call
 * the returning form from inside their own background tasks, always with isSyncSeed false. The
 * space type names they pass as bizTypeName are FILE and NOTE.
 */
public interface SpaceApi {

    /**
     * request to get folder tree data from server
     * 获取个人空间
     */
    void startSyncUserSpacesIncrement();

    /**
     * Takes no arguments and no callback, so the caller gets nothing back from this call.
     */
    void startSyncUserSpacesBackground();

    /**
     * request to get project tree data from server
     * 获取某个project的目录
     *
     * @param projectId id of target project
     */
    void startProjectSpacesIncrement(String projectId);

    /**
     * query all project spaces from local DB
     *
     * @param callback callback
     */
    void queryAllProjectSpaces(String spaceAccount,ResultCallback<List<SpaceModel>> callback);


    /**
     * query all user spaces from local DB
     *
     * @param callback callback
     */
    void queryAllUserSpaces(ResultCallback<List<SpaceModel>> callback);

    /**
     * check user spaces data exit in local or not
     *
     * @return isHasData
     */
    boolean hasUserSpaces();

    /**
     * check project spaces data exit in local or not
     *
     * @param projectId id of target project
     * @return isHasData
     */
    boolean hasProjectSpaces(String projectId);

    /**
     * request query user space biz type
     *
     * @param bizTypeName bizTypeName
     * @param isSyncSeed is sync sync data
     * @param callBack callBack
     */
    void queryUserSpaceByBizType(String bizTypeName, boolean isSyncSeed,ResultCallback<SpaceModel> callBack);

    /**
     * request query user space biz type
     *
     * @param bizTypeName bizTypeName
     * @param isSyncSeed is sync sync data
     * @return spacemodel
     * @throws AlimeiSdkException e
     */
    SpaceModel queryUserSpaceByBizType(String bizTypeName, boolean isSyncSeed) throws AlimeiSdkException;

    /**
     * request query project space biz type
     *
     * @param projectId projectId
     * @param bizTypeName bizTypeName
     * @param isSyncSeed is sync syncSeed data
     * @param callBack callBack
     */
    void queryProjectSpaceByBizType(String projectId,String bizTypeName, boolean isSyncSeed,ResultCallback<SpaceModel> callBack);

    /**
     * request query project space biz type
     *
     * @param projectId projectId
     * @param bizTypeName bizTypeName
     * @param isSyncSeed is sync syncSeed data
     * @return spacemodel
     * @throws AlimeiSdkException e
     */
    SpaceModel queryProjectSpaceByBizType(String projectId,String bizTypeName, boolean isSyncSeed) throws AlimeiSdkException;

    /**
     * request set biz type seed
     *
     * @param bizTypeName bizTypeName
     * @param seed seed
     * @param callback callBack
     */
    void updateUserSpaceSyncKey(String bizTypeName,  String seed, ResultCallback<ResultCallback.OperationStatus> callback);

    /**
     * request set biz type seed
     *
     * @param bizTypeName bizTypeName
     * @param callGroup callGroup
     * @param seed seed
     * @param callback callback
     */
    void updateProjectSpaceSyncKey(String callGroup,String bizTypeName,String seed, ResultCallback<ResultCallback.OperationStatus> callback);
    
}
