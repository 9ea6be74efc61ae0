package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.response.data.openfire.OpenfileItemId;
import com.alibaba.alimei.restfulapi.response.data.openfire.UploadId;

import com.alibaba.alimei.restfulapi.adapter.data.request.ObtainAttachDwnUrlReqData;
import com.alibaba.alimei.restfulapi.response.data.AttachmentVirusScanResult;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;

import com.alibaba.alimei.restfulapi.response.data.AttachmentDownloadResult;
import com.alibaba.alimei.restfulapi.response.data.AttachmentUploadIdResult;
import com.alibaba.alimei.restfulapi.response.data.AttachmentUploadResult;
import com.alibaba.alimei.restfulapi.response.data.AvatarDownloadResult;
import com.alibaba.alimei.restfulapi.response.data.AvatarUploadResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.FeedbackUploadResult;

import java.io.File;

/**
 * 保存附件相关的服务
 */
public interface RpcAttachmentService {

    /**
     * fileType values for the downloadAttachment overloads that take a fileType. They are Strings,
     * not ints, so pass the constant rather than a number.
     */
    String ATTACHMENT_DOWNLOAD_FILE_TYPE_NORMAL = "0";
    String ATTACHMENT_DOWNLOAD_FILE_TYPE_TEMP = "2";

    /**
     * 下载缩略图
     * @param url
     * @param callback
     */
    RpcServiceTicket downloadThumbnailSmall(String url, RpcCallback<AttachmentDownloadResult> callback);

    /**
     * 上传邮件附件
     * @param file
     * @param taskId
     * @param streamId
     * @param sha1
     * @param callback
     */
    RpcServiceTicket uploadAttachment(File file, long taskId, long streamId, String sha1, RpcCallback<AttachmentUploadResult> callback);

    /**
     * 上传邮件附件
     * @param file
     * @param callback
     */
    RpcServiceTicket uploadAttachment(File file, RpcCallback<AttachmentUploadResult> callback);

    /**
     * 创建附件上传 id
     * @param size
     * @param callback
     */
    RpcServiceTicket createUploadId(long size, RpcCallback<AttachmentUploadIdResult> callback);

    RpcServiceTicket downloadAttachment(String objectId,
                                        String attachId,
                                        RpcCallback<AttachmentDownloadResult> callback);

    RpcServiceTicket downloadAttachment(String objectId,
                                        String attachId,
                                        String fileType,
                                        RpcCallback<AttachmentDownloadResult>callback);

    /**
     * Differs from the next overload only in the fourth parameter: a String token here, a long
     * needSize there. A null or String fourth argument selects this one, and a numeric argument
     * selects the needSize one.
     */
    RpcServiceTicket downloadAttachment(String objectId,
                                        String attachId,
                                        String fileType,
                                        String token,
                                        RpcCallback<AttachmentDownloadResult>callback);

    RpcServiceTicket downloadAttachment(String mailId,
                                        String attachId,
                                        String fileType,
                                        long needSize,
                                        RpcCallback<AttachmentDownloadResult> callback);

    RpcServiceTicket feedback(String content,
                              String title,
                              RpcCallback<FeedbackUploadResult> callback);

    RpcServiceTicket uploadAvatar(File file, int photoFormat, RpcCallback<AvatarUploadResult> callback);

    RpcServiceTicket uploadAvatar(File file, int photoFormat, String mailAddress, RpcCallback<AvatarUploadResult> callback);

    RpcServiceTicket uploadAvatar(File file, RpcCallback<AvatarUploadResult> callback);

    RpcServiceTicket resetAvatar(RpcCallback<Boolean> callback);

    /**
     * This and the next overload both begin String, String, int. The first String is a clientId
     * here and an access token there, and only the extra selfMail argument tells them apart.
     */
    RpcServiceTicket downloadAvatarByMail(String clientId,
                                          String mailAddress,
                                          int photoSize,
                                          String selfMail,
                                          RpcCallback<AvatarDownloadResult> callback);

    RpcServiceTicket downloadAvatarByMail(String accessToken,
                                          String mailAddress,
                                          int photoSize,
                                          RpcCallback<AvatarDownloadResult> callback);

    RpcServiceTicket downloadAttachment(String objectId, String attachId, String fileType,
                                        String token, String filePath, String fileName,
                                        RpcCallback<AttachmentDownloadResult> callback);

    /** Downloads a note attachment or space file: fileId/downloadId in the project's and space's scope. */
    RpcServiceTicket downloadAttachment(String fileId, String downloadId, String projectId, String spaceId,
                                        String fileType, RpcCallback<AttachmentDownloadResult> callback);

    /**
     * Downloads an attachment of a mail for the attachment screens: by mail and attachment id,
     * saved under fileName, with the mail's keys when it is encrypted (both may be null).
     */
    RpcServiceTicket downloadAttachmentCompat(String mailId, String attachId, String fileName, String defaultKey,
                                              String secretKey, RpcCallback<AttachmentDownloadResult> callback);

    /** uploadAttachment(File, callback) telling the listener how much went up. */
    RpcServiceTicket uploadAttachment(File file, OnProgressListener progressListener,
                                      RpcCallback<AttachmentUploadResult> callback);

    /** The virus scan state of each attachment of the mail. */
    RpcServiceTicket virusScan(String mailServerId, RpcCallback<AttachmentVirusScanResult> callback);

    /** A temporary URL the attachment can be downloaded from without the access token. */
    RpcServiceTicket obtainAttachDwnUrl(ObtainAttachDwnUrlReqData data, RpcCallback<String> callback);

    /** Asks for the upload id of an open file of size bytes of appOuterId. */
    RpcServiceTicket openfilePrecreate(String mimeType, long size, String appOuterId, RpcCallback<UploadId> callback);

    /** Uploads bytes start to end of file under uploadId; answers the open file's item id. */
    RpcServiceTicket uploadOpenfile(File file, String fileName, long start, long end, String uploadId,
                                    String appOuterId, RpcCallback<OpenfileItemId> callback);
}
