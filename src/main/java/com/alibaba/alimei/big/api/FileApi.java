package com.alibaba.alimei.big.api;

import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

/**
 * Calls that take a callback deliver their result through it. The rest start commands and report
 * nothing back to the caller. The implementation passes loadMoreProjectFileList's second argument
 * to the load-more command as the next driver id. It uses queryAllFile's projectId to find that
 * project's FILE space. The six-argument saveFileTempLocation also scopes its update by the
 * current account's id.
 */
public interface FileApi {

    /**
     * 备份到个人网盘
     *
     * @param url local url
     * @param lineId line id
     */
    void upload(String url, long lineId);

    /**
     * 同步project文件列表
     *
     * @param projectId projectId
     */
    void syncProjectFileList(String projectId);

    /**
     * 加载更多project文件列表
     *
     * @param projectId projectId
     * @param accountName accountName
     */
    void loadMoreProjectFileList(String projectId,String accountName);

    /**
     * 下载网盘资源文件
     *
     * @param fileId fileId
     * @param fileName fileName
     * @param downloadUrl download url
     * @param localUrl localUrl
     * @param objectId objectId
     */
    void download(String fileId,String fileName,String downloadUrl,String localUrl,String objectId,String driver);

    /**
     * 把网盘资源文件保存
     *
     * @param files files
     * @param callBack call back
     */
    void saveFiles(List<FileModel> files, ResultCallback<List<FileModel>> callBack);

    /**
     * 查询所有file
     *
     * @param projectId projectId
     * @param callback call back
     */
    void queryAllFile(String projectId,ResultCallback<List<FileModel>> callback);

    /**
     * 查询文件，用于上传文件需要通过file id 设置localUrl
     *
     * @param id id
     * @param callback call back
     */
    void queryFileById(long id, ResultCallback<FileModel> callback);

    /**
     * 通过mine id查询文件
     *
     * @param mineType mineType
     * @param mineId mineId
     * @param callback callback
     */
    void queryMineFileById(String mineType, long mineId, ResultCallback<List<FileModel>> callback);

    /**
     * 更新文件的本地文件目录
     *
     * @param iId id
     * @param localUrl localUrl
     * @param contentId contentId
     * @param callback callback
     */
    void saveFileTempLocation(long iId,String localUrl,String contentId, ResultCallback<Boolean> callback);

    /**
     * 保存文件位置
     *
     * @param mineId mineId
     * @param mineType mineType
     * @param localUrl localUrl
     * @param tempUrl tempUrl
     * @param contentId contentId
     * @param callback callback
     */
    void saveFileTempLocation(long mineId, String mineType, String localUrl, String tempUrl, String contentId, ResultCallback<Boolean> callback);

    /**
     * 删除文件
     *
     * @param file file
     */
    void deleteFile(FileModel file);

    /**
     * 同步项目文件到服务器（编辑附件）
     *
     * @param file file
     */
    void updateFileToServer(FileModel file);

}
