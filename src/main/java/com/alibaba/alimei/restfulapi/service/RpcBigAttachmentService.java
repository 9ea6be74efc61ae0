package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;

import com.alibaba.alimei.restfulapi.response.data.BigAttachResult;
import com.alibaba.alimei.restfulapi.response.data.CreateFileRespData;
import com.alibaba.alimei.restfulapi.response.data.FileUploadResult;
import com.alibaba.alimei.restfulapi.response.data.PrecreateFileResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssCredentialsInfoResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssObjectInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssRefreshTokenResult;

import java.io.File;

/**
 * Big attachments: a file is uploaded in slices (precreate, upload each range, create), or to
 * object storage with a temporary credential, and then made a big attachment of a mail.
 */
public interface RpcBigAttachmentService {

    RpcServiceTicket precreateFile(String type, long size, RpcCallback<PrecreateFileResult> callback);

    RpcServiceTicket uploadFile(File file, long start, long end, String uploadId, RpcCallback<FileUploadResult> callback);

    /** uploadFile telling the listener how much of the slice went up. */
    RpcServiceTicket uploadFile(File file, long start, long end, String uploadId, RpcCallback<FileUploadResult> callback,
                                OnProgressListener listener);

    RpcServiceTicket createFile(String fileInfo, String fileName, RpcCallback<CreateFileRespData> callback);

    RpcServiceTicket createOssToken(String spaceName, RpcCallback<OssCredentialsInfoResult> callback);

    RpcServiceTicket refreshOssToken(String spaceName, OssObjectInfo object, RpcCallback<OssRefreshTokenResult> callback);

    RpcServiceTicket createFileWithOss(String spaceName, String path, OssObjectInfo object, String fileName,
                                       long fileSize, RpcCallback<CreateFileRespData> callback);

    RpcServiceTicket genBigAttachment(String fileItemId, RpcCallback<BigAttachResult> callback);
}
