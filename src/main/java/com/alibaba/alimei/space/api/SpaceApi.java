/*
 * Callback-based contract for cloud-space file operations: space info, listing, search, create,
 * rename, copy, move, delete, transfers, sharing and permissions. Every method returns void and
 * delivers its outcome through a ResultCallback, so callers must handle both success and exception
 * in the callback. Several operations have a deprecated path-based form next to a newer form that
 * takes file ids.
 */
package com.alibaba.alimei.space.api;

import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.LoadFilesResultModel;
import com.alibaba.alimei.space.model.RetModel;
import com.alibaba.alimei.space.model.SearchFileModel;
import com.alibaba.alimei.space.model.ShareToResultModel;
import com.alibaba.alimei.space.model.SharedToFileModel;
import com.alibaba.alimei.space.model.SpaceInfoModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;

import java.util.List;

public interface SpaceApi {
    /**
     * 获取用户网盘空间使用信息
     */
    void getSpaceInfo(String accountName, ResultCallback<SpaceInfoModel> callback);

    /**
     * 网盘路径下的文件列表
     */
    void listFiles(String userName, String filePath, ResultCallback<List<FileModel>> callback);

    /**
     * 查询本地文件列表
     */
    void queryLocalFiles(final String userName, final String dirId, ResultCallback<List<FileModel>> callback);

    /**
     * 获取文件预览链接
     */
    void obtainPreviewUrl(String userName, String fileId, String fileSize, ResultCallback<String> callback);

    /**
     * 创建文件目录
     */
    void createDir(String userName, String parentPath, String fileName, ResultCallback<Boolean> callback);

    /**
     * 重命名
     */
    @Deprecated
    void rename(String userName, String filePath, String newName, ResultCallback<Boolean> callback);
    /**
     * Id-based form of the deprecated path-based rename above; it addresses the file by its
     * numeric id.
     */
    void rename(String userName, long fileId, String newName, ResultCallback<Boolean> callback);

    /**
     * 删除文件
     */
    @Deprecated
    void deleteFileByPath(String userName, String filePath, ResultCallback<RetModel> callback);

    /**
     * 删除文件
     */
    void deleteFiles(String userName, List<FileModel> fileModels, ResultCallback<List<RetModel>> callback);

    /**
     * 获取文件信息
     */
    void obtainFileInfo(String userName, String filePath, ResultCallback<FileModel> callback);

    /**
     * 复制文件
     */
    @Deprecated
    void copyFileByPath(String userName, List<String> filePaths, String destFilePath, ResultCallback<Boolean> callback);
    /**
     * Takes numeric ids, while the destination directory id is a String; results come back as a
     * list of RetModel, not one Boolean as in copyFileByPath.
     */
    void copyFileById(String userName, List<Long> fileIds, String destDirId, ResultCallback<List<RetModel>> callback);

    /**
     * 移动文件
     */
    @Deprecated
    void moveFileByPath(String userName, List<String> filePaths, String destFilePath, ResultCallback<Boolean> callback);
    /**
     * Mirrors copyFileById, with the same id types and list of results.
     */
    void moveFileById(String userName, List<Long> fileIds, String destDirId, ResultCallback<List<RetModel>> callback);

    /**
     * 删除文件
     */
    void deleteFileById(String userName, long fileId, ResultCallback<RetModel> callback);
    /**
     * Batch form of deleteFileById; results are delivered together as one list.
     */
    void deleteFileByIds(String userName, List<Long> fileIds, ResultCallback<List<RetModel>> callback);

    /**
     * 创建空文件
     */
    void createFile(String userName, String spaceToken, final String fileName, ResultCallback<ResultCallback.OperationStatus> callback);
    /**
     * Batch form of createFile: several names share one spaceToken and a single OperationStatus
     * callback.
     */
    void createFiles(String userName, String spaceToken, List<String> fileNames, ResultCallback<ResultCallback.OperationStatus> callback);

    /**
     * 开始上传文件
     */
    void startUploadFile(long fileId, ResultCallback<ResultCallback.OperationStatus> callback);

    /**
     * Addresses the same transfer that startUploadFile began, by the same file id.
     */
    void stopUploadFile(long fileId, ResultCallback<ResultCallback.OperationStatus> callback);

    /**
     * Transfers are keyed by file id alone, with no user name, unlike the listing and editing
     * methods.
     */
    void startDownloadFile(long fileId, ResultCallback<ResultCallback.OperationStatus> callback);

    void stopDownloadFile(long fileId, ResultCallback<ResultCallback.OperationStatus> callback);

    /**
     * Reports through a Boolean callback.
     */
    void createRootDirIfNotExisits(String userName, String dirName, ResultCallback<Boolean> callback);


    /**
     * 从服务端列出云盘空间下的文件
     */
    void listFilesFromServer(String userName, String key, ResultCallback<LoadFilesResultModel> callback);

    /**
     * offset and count let the caller page through results.
     */
    void search(String userName, String keywords, int offset, int count, ResultCallback<SearchFileModel> callback);

    /**
     * 获取当前登录用户的网盘权限
     */
    void obtainPermission(final String userName,final ResultCallback<SpacePermissionModel> callback);

    /**
     * 通过fileId获取FileModel
     */
    void queryFileModel(final String userName, final long fileId, ResultCallback<FileModel> callback);

    /**
     * Deprecated; the Long passed to the callback is the only result.
     */
    @Deprecated
    void saveSharedToFile(String userName, FileModel fileModel, ResultCallback<Long> callback);

    /**
     * from and count page through the files shared to the user.
     */
    void listSharedToFiles(String userName, int from, int count, ResultCallback<SharedToFileModel> callback);

    void saveSearchFile(String userName, FileModel fileModel, ResultCallback<Long> callback);


    /**
     * shareTo together with the mail list picks the recipients; each recipient outcome comes back
     * as a ShareToResultModel in a list.
     */
    void shareFile(String userName, String shareTo, List<String> mailList, ResultCallback<List<ShareToResultModel>> callback);

    /**
     * Takes the same arguments as shareFile and returns the same kind of results.
     */
    void cancelShareFile(String userName, String shareTo, List<String> mailList, ResultCallback<List<ShareToResultModel>> callback);
    
    /**
     * Takes no user name, unlike most methods here.
     */
    void logout(ResultCallback<Boolean> callback);

    /**
     * Checks by local path rather than file id.
     */
    void hasFileDownload(String userName, String localPath, ResultCallback<Boolean> callback);
}
