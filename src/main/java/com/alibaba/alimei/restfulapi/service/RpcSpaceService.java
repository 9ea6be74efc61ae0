/*
 * Declares the space file operations: account and permission lookups, directory attributes and
 * listing, search, create, rename, copy or move, delete, share and unshare, preview URLs,
 * pre-create, and byte-range upload and download. Every method takes an RpcCallback typed to its
 * own result class and returns an RpcServiceTicket. Every method except uploadFile names its space
 * by a spaceId string given first, and files or folders are named by item id strings.
 * listDirFiles, listSharedToFiles and searchFiles page with int offset and limit, while uploadFile
 * and downloadFile use long offset and length to address a byte span.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.RpcProgressListener;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.response.data.FileDownloadResult;
import com.alibaba.alimei.restfulapi.response.data.FileUploadResult;
import com.alibaba.alimei.restfulapi.response.data.PrecreateFileResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceAccountInfo;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCopyOrMoveFileResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCreateDirResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceCreateFileResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceDirAttributeResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceDirFilesResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceFileInfoResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpacePermissionResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceRenameResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceSearchFilesResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceShareToResult;
import com.alibaba.alimei.restfulapi.response.data.space.SpaceSharedToFilesResult;

import java.io.File;
import java.util.List;

/**
 * Result types show how the calls fit together. FileUploadResult.isFinished needs a 200 status and
 * a non-empty item id, precreateFile reports an upload id, and listDirFiles takes a key string
 * while its result carries a changedKey and a dirChanged flag. The two share calls report failures
 * as key and value pairs in SpaceShareToResult. uploadFile is the only call with a progress
 * listener, deleteFile reports just a Boolean, and downloadFile takes a range string next to its
 * offset and length.
 */
public interface RpcSpaceService {

    /**
     * 上传文件
     *
     * @return RpcServiceTicket service ticket
     */
    RpcServiceTicket uploadFile(final File file, long offset, long length, String fileInfo, RpcCallback<FileUploadResult> callback,
                                RpcProgressListener progressListener);

    /**
     * 空间用户信息查询
     *
     * @param callback 回调
     * @return RpcServiceTicket service ticket
     */
    RpcServiceTicket getAccountInfo(String spaceId, RpcCallback<SpaceAccountInfo> callback);

    /**
     * 查询当前文件夹属性摘要（文件夹总数目、总大小、最近修改时间等）
     */
    RpcServiceTicket getDirAttribute(String spaceId, String itemId, RpcCallback<SpaceDirAttributeResult> callback);

    /**
     * 列取当前文件夹内的文件
     */
    RpcServiceTicket listDirFiles(String spaceId, String itemId, String key, int offset, int limit, RpcCallback<SpaceDirFilesResult> callback);

    /**
     * 获取共享给我的文件
     */
    RpcServiceTicket listSharedToFiles(String spaceId, int offset, int limit, RpcCallback<SpaceSharedToFilesResult> callback);


    /**
     * 查询文件信息of id
     */
    RpcServiceTicket getFileInfo(String spaceId, String itemId, RpcCallback<SpaceFileInfoResult> callback);

    /**
     * 搜索文件
     */
    RpcServiceTicket searchFiles(String spaceId, String search, int offset, int limit, RpcCallback<SpaceSearchFilesResult> callback);

    /**
     * 删除文件
     */
    RpcServiceTicket deleteFile(String spaceId, String itemId, RpcCallback<Boolean> callback);

    /**
     * 空间权限查询
     */
    RpcServiceTicket obtainSpacePermission(String spaceId, RpcCallback<SpacePermissionResult> callback);

    /**
     * 创建文件夹
     */
    RpcServiceTicket createDir(String spaceId, String parentItemId, String name, RpcCallback<SpaceCreateDirResult> callback);

    /**
     * 复制/移动 文件（文件夹）
     *
     * @param spaceId        空间id
     * @param sourceDirId    源路径文件夹id
     * @param isCopy         是否是复制请求
     * @param itemIds        复制/移动的文件（文件夹）id列表
     * @param destinationDir 目标路径文件夹id
     * @param callback       Rpc
     * @return RpcServiceTicket
     */
    RpcServiceTicket copyOrMoveFile(String spaceId, String sourceDirId, boolean isCopy, List<String> itemIds, String destinationDir, RpcCallback<SpaceCopyOrMoveFileResult> callback);

    /**
     * 重命名文件或者文件夹
     */
    RpcServiceTicket rename(String spaceId, String itemId, String name, RpcCallback<SpaceRenameResult> callback);

    /**
     * 把空间文件共享到联系人
     */
    RpcServiceTicket shareSpaceToContact(String spaceId, String itemId, List<String> shareTo, RpcCallback<SpaceShareToResult> callback);

    /**
     * 取消文件分享
     */
    RpcServiceTicket cancelShareFile(String spaceId, String fileId, List<String> shareTo, RpcCallback<SpaceShareToResult> callback);


    /**
     * 创建文件
     */
    RpcServiceTicket createFile(String spaceId, String itemId, String name, String fileInfo, RpcCallback<SpaceCreateFileResult> callback);

    /**
     * 预览推酷文档接口
     */
    RpcServiceTicket obtainPreviewUrl(String spaceId, String itemId, String fileType, RpcCallback<PreviewDocUrlResult> callback);

    /**
     * 下载文件
     *
     * @param spaceId 空间id
     * @param itemId  文件（文件夹）id
     * @param range   下载range
     * @param offset  下载的起始点
     * @param lenth   下载的长度
     * @return RpcServiceTicket
     */
    RpcServiceTicket downloadFile(String spaceId, String itemId, String range, long offset, long lenth, RpcCallback<FileDownloadResult> callback);

    /**
     * 预创建空间文件
     */
    RpcServiceTicket precreateFile(String spaceId, long size, RpcCallback<PrecreateFileResult> callback);
}
