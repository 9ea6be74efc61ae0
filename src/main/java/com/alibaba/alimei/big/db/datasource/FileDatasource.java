package com.alibaba.alimei.big.db.datasource;

import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.restfulapi.v2.response.SyncFileResult;

import java.util.HashMap;
import java.util.List;

/**
 * 文件数据操作代理
 *
 */
public interface FileDatasource {

    /**
     * 根据fileId查询文件
     *
     * @param fileId 文件id
     * @return 文件
     */
    FileModel queryFileById(long fileId);

    /**
     * 插入文件或更新文件
     *
     * @param file 文件信息
     * @return 文件id
     */
    long saveOrUpdateFile(FileModel file);
    
    /**
     * 更新最新the file id
     * 
     * @param oldFileId 旧的the file id
     * @param newFileId 新的the file id
     */
    void updateFileId(long oldFileId, String newFileId);

    /**
     * 修改文件serverurl
     *
     * @param fileId    更新文件节点id
     * @param parentId  空间父节点id, 直接在文件
     * @param serverUrl serverurl
     */
    void updateFileServerUrl(String fileId, String parentId, String serverUrl, String spaceId, String projectId);

    /**
     * 修改文件localurl
     *
     * @param localUrl  文件localurl
     * @param serverUrl 文件serverurl
     * @param spaceId 空间id
     */
    void updateFileLocalUrl(String localUrl, String serverUrl, String spaceId);
    
    /**
     * 修改我的空间的文件serverurl
     *
     * @param id
     * @param serverUrl
     * @param fileId
     * @param spaceId
     * @param spaceType
     * @param localUrl
     * @param version
     */
    void updateMineFileServerUrl(long id, String serverUrl, String fileId, String spaceId, String spaceType, String localUrl, long version);
    
    /**
     * 根据文件节点id保存文件localurl和coreUrl
     *
     * @param id
     * @param fileId
     * @param nodeId
     * @param spaceId
     * @param localUrl
     * @param coreUrl
     * @return 是否保存成功
     */
    boolean saveFileTempLocation(long id, long fileId, String nodeId, String spaceId, String localUrl, String coreUrl);
    
    /**
     * 根据文件id查询文件
     *
     * @param fileId
     * @param id
     * @return
     */
    List<FileModel> queryMineFileById(String fileId, long id);

    /**
     * 根据空间id查询文件
     *
     * @param spaceId    空间id
     * @param id         用户id
     * @return           文件模型列表
     */
    List<FileModel> queryAllFiles(String spaceId, long id);

    /**
     * 查询文件夹下，同步区间的第一页文件
     *
     * @param id        用户id
     * @param spaceId   空间id
     * @param projectId 项目id
     * @return 文件map, key为文件节点id,<key,子节点文件列表>
     */
    HashMap<Long, List<FileModel>> queryFilesBySpaceId(long id, String spaceId, String projectId);

    /**
     * 批量保存文件
     *
     * @param files 文件列表
     */
    List<FileModel> saveFiles(List<FileModel> files);

    /**
     * 处理文件更新信息(添加项目文件夹)
     *
     * @param id                用户id
     * @param spaceId           空间id
     * @param result            操作文件返回结果
     * @param updateSyncKey     是否更新文件节点sync key
     * @return 返回更新后的文件列表
     */
    List<FileModel> handleSyncFileResult(long id, String spaceId, SyncFileResult result, boolean updateSyncKey);

    /**
     * 删除同步区间外文件
     *
     * @param id
     * @param fileId
     * @param spaceId
     * @param spaceType
     */
    void deleteFile(long id, long fileId, String spaceId, String spaceType);

    /**
     * 删除同步区间外文件
     *
     * @param id
     * @param fileId
     * @param nodeId
     */
    void deleteFile(long id, String fileId, String nodeId);

    /**
     * 根据serverId删除文件
     *
     * @param fileId
     */
    void deleteFile(long fileId);

    /**
     * 更新文件localurl
     *
     * @param fileId 文件id
     * @param localUrl 文件localurl
     * @return 是否更新成功
     */
    boolean saveFileTempLocation(long id, String fileId, String localUrl);

    /**
     * 按空间id删除文件
     *
     * @param id
     * @param spaceId
     */
    void deleteFile(long id, String spaceId);
}
