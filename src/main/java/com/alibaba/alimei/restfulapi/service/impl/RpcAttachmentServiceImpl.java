/*
 * Builds each attachment, avatar, feedback and openfile call as one request through a
 * ServiceClientProxy made new by proxy, so a response parser set for one call never carries over
 * to another. Downloads run through download or downloadAvatar, which set a stream parser and
 * issue a GET. Most uploads go through upload, which puts one file under a form key beside an
 * optional JSON data string. The token is the account's own unless a caller passes one, and
 * nothing beyond BaseService's fields is kept between calls.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.adapter.data.request.ObtainAttachDwnUrlReqData;
import com.alibaba.alimei.restfulapi.parser.StringParser;
import com.alibaba.alimei.restfulapi.response.data.AttachmentVirusScanResult;
import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;

import android.os.Build;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.AttachmentDownloadResponseParser;
import com.alibaba.alimei.restfulapi.parser.AvatarDownloadResponseParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.AttachmentDownloadResult;
import com.alibaba.alimei.restfulapi.response.data.AttachmentUploadIdResult;
import com.alibaba.alimei.restfulapi.response.data.AttachmentUploadResult;
import com.alibaba.alimei.restfulapi.response.data.AvatarDownloadResult;
import com.alibaba.alimei.restfulapi.response.data.AvatarUploadResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.FeedbackUploadResult;
import com.alibaba.alimei.restfulapi.response.data.openfire.OpenfileItemId;
import com.alibaba.alimei.restfulapi.response.data.openfire.UploadId;
import com.alibaba.alimei.restfulapi.service.RpcAttachmentService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.parser.BooleanParser;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Attachment, avatar and feedback files on the FILE host: downloads are GETs read by the
 * stream parsers, uploads are multipart posts of the file with the data pairs.
 */
public class RpcAttachmentServiceImpl extends BaseService implements RpcAttachmentService {

    /**
     * Uses the AuthProvider form of BaseService, so the account's token comes from the auth
     * provider's store.
     */
    public RpcAttachmentServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    /**
     * Makes a fresh proxy for each call, and the fourth argument is true for every method of this
     * class.
     */
    private ServiceClientProxy proxy(OpenApiMethods method) {
        return new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true);
    }

    /**
     * A null token falls back to the account's token, and any other token is used as given.
     * AttachmentDownloadResponseParser reads the answer in place of the proxy's default parser.
     */
    private RpcServiceTicket download(String token, JsonObject data, RpcCallback<AttachmentDownloadResult> callback) {
        ServiceClientProxy proxy = proxy(OpenApiMethods.METHOD_ATTACHMENT);
        proxy.setHttpResponseParser(new AttachmentDownloadResponseParser());
        return proxy.doGet(ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                token != null ? token : getAccessTokenAndCheckValid(), data.toString()), callback);
    }

    /**
     * Parameter names differ between the overloads, but each first id goes under mailId and each
     * second id under fileId. A null fileType becomes ATTACHMENT_DOWNLOAD_FILE_TYPE_NORMAL.
     */
    private static JsonObject attachmentData(String mailId, String attachId, String fileType) {
        JsonObject data = new JsonObject();
        data.addProperty("mailId", mailId);
        data.addProperty("fileId", attachId);
        data.addProperty("fileType", fileType == null ? ATTACHMENT_DOWNLOAD_FILE_TYPE_NORMAL : fileType);
        return data;
    }

    /**
     * Thumbnails use their own method and carry only the url, but they use the same download
     * parser and always the account's token.
     */
    @Override
    public RpcServiceTicket downloadThumbnailSmall(String url, RpcCallback<AttachmentDownloadResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        ServiceClientProxy proxy = proxy(OpenApiMethods.METHOD_THUMBNAIL_SMALL);
        proxy.setHttpResponseParser(new AttachmentDownloadResponseParser());
        return proxy.doGet(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString()), callback);
    }

    /**
     * Same as the fileType overload with fileType null, so the normal type is sent.
     */
    @Override
    public RpcServiceTicket downloadAttachment(String objectId, String attachId,
                                               RpcCallback<AttachmentDownloadResult> callback) {
        return download(null, attachmentData(objectId, attachId, null), callback);
    }

    @Override
    public RpcServiceTicket downloadAttachment(String objectId, String attachId, String fileType,
                                               RpcCallback<AttachmentDownloadResult> callback) {
        return download(null, attachmentData(objectId, attachId, fileType), callback);
    }

    /**
     * The caller's token replaces the account's token, and a null token keeps the account's.
     */
    @Override
    public RpcServiceTicket downloadAttachment(String objectId, String attachId, String fileType, String token,
                                               RpcCallback<AttachmentDownloadResult> callback) {
        return download(token, attachmentData(objectId, attachId, fileType), callback);
    }

    /**
     * needSize is sent under the key size, beside the usual three keys.
     */
    @Override
    public RpcServiceTicket downloadAttachment(String mailId, String attachId, String fileType, long needSize,
                                               RpcCallback<AttachmentDownloadResult> callback) {
        JsonObject data = attachmentData(mailId, attachId, fileType);
        data.addProperty("size", needSize);
        return download(null, data, callback);
    }

    /**
     * Adds fileName to the usual three keys, and token follows the rule in download.
     */
    @Override
    public RpcServiceTicket downloadAttachment(String objectId, String attachId, String fileType, String token,
                                               String filePath, String fileName,
                                               RpcCallback<AttachmentDownloadResult> callback) {
        JsonObject data = attachmentData(objectId, attachId, fileType);
        data.addProperty("fileName", fileName);
        return download(token, data, callback);
    }

    /**
     * fileId is sent under mailId and downloadId under fileId, with projectId and spaceId added
     * beside them.
     */
    @Override
    public RpcServiceTicket downloadAttachment(String fileId, String downloadId, String projectId, String spaceId,
                                               String fileType, RpcCallback<AttachmentDownloadResult> callback) {
        JsonObject data = attachmentData(fileId, downloadId, fileType);
        data.addProperty("projectId", projectId);
        data.addProperty("spaceId", spaceId);
        return download(null, data, callback);
    }

    /**
     * Each of the two keys is added only when non-null, so a missing value is absent from the JSON
     * rather than present as null.
     */
    @Override
    public RpcServiceTicket downloadAttachmentCompat(String mailId, String attachId, String fileName,
                                                     String defaultKey, String secretKey,
                                                     RpcCallback<AttachmentDownloadResult> callback) {
        JsonObject data = attachmentData(mailId, attachId, null);
        data.addProperty("fileName", fileName);
        if (defaultKey != null) {
            data.addProperty("defaultKey", defaultKey);
        }
        if (secretKey != null) {
            data.addProperty("secretKey", secretKey);
        }
        return download(null, data, callback);
    }

    /**
     * A null data leaves the request without a data string. The file is the only entry of the map,
     * under fileKey, and no parser is set, so the proxy's own parsing applies.
     */
    private <T> RpcServiceTicket upload(OpenApiMethods method, String fileKey, File file, JsonObject data,
                                        RpcCallback<T> callback) {
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data == null ? null : data.toString());
        Map<String, File> files = new HashMap<String, File>(1);
        files.put(fileKey, file);
        return proxy(method).doPostWithAttachmentFile(request, files, callback);
    }

    /**
     * taskId, streamId and sha1 travel as data pairs beside the file.
     */
    @Override
    public RpcServiceTicket uploadAttachment(File file, long taskId, long streamId, String sha1,
                                             RpcCallback<AttachmentUploadResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("taskId", taskId);
        data.addProperty("streamId", streamId);
        data.addProperty("sha1", sha1);
        return upload(OpenApiMethods.METHOD_ATTACHMENT_UPLOAD, ServiceRequestsBuilder.PARAM_ATTACHMENT, file, data, callback);
    }

    /**
     * Sends no data pairs, only the file.
     */
    @Override
    public RpcServiceTicket uploadAttachment(File file, RpcCallback<AttachmentUploadResult> callback) {
        return upload(OpenApiMethods.METHOD_ATTACHMENT_UPLOAD, ServiceRequestsBuilder.PARAM_ATTACHMENT, file, null, callback);
    }

    /**
     * Skips upload because the progress listener needs the other doPostWithAttachmentFile
     * overload. Like the plain overload, it sends no data pairs.
     */
    @Override
    public RpcServiceTicket uploadAttachment(File file, OnProgressListener progressListener,
                                             RpcCallback<AttachmentUploadResult> callback) {
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                null);
        Map<String, File> files = new HashMap<String, File>(1);
        files.put(ServiceRequestsBuilder.PARAM_ATTACHMENT, file);
        return proxy(OpenApiMethods.METHOD_ATTACHMENT_UPLOAD).doPostWithAttachmentFile(request, files,
                progressListener, callback);
    }

    /**
     * A plain JSON post: the mail's server id goes under itemId and no parser is set.
     */
    @Override
    public RpcServiceTicket virusScan(String mailServerId, RpcCallback<AttachmentVirusScanResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", mailServerId);
        return proxy(OpenApiMethods.METHOD_ATTACHMENT_VIRUS_SCAN).doPost(
                ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data.toString()),
                callback);
    }

    /**
     * StringParser hands the body to the callback as a String. The request data comes from
     * data.toJson() rather than from a JsonObject.
     */
    @Override
    public RpcServiceTicket obtainAttachDwnUrl(ObtainAttachDwnUrlReqData data, RpcCallback<String> callback) {
        ServiceClientProxy proxy = proxy(OpenApiMethods.METHOD_ATTACHMENT_TMP_URL);
        proxy.setHttpResponseParser(StringParser.Companion.getInstance());
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toJson()), callback);
    }

    /**
     * Only the size is sent, and the upload id comes back in AttachmentUploadIdResult.
     */
    @Override
    public RpcServiceTicket createUploadId(long size, RpcCallback<AttachmentUploadIdResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("size", size);
        return proxy(OpenApiMethods.METHOD_ATTACHMENT_UPLOAD_ID).doPost(
                ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data.toString()),
                callback);
    }

    /**
     * Adds the platform details beside title and content. For example, release 13 gives
     * Android_13, and Build.MODEL supplies the device model.
     */
    @Override
    public RpcServiceTicket feedback(String content, String title, RpcCallback<FeedbackUploadResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty(ServiceRequestsBuilder.PARAM_CONTENT, content);
        data.addProperty(ServiceRequestsBuilder.PARAM_TYPE_OS_VERSION, "Android_" + Build.VERSION.RELEASE);
        data.addProperty(ServiceRequestsBuilder.PARAM_TYPE_DEVICE_MODEL, Build.MODEL);
        return proxy(OpenApiMethods.METHOD_FEEDBACK).doPost(
                ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data.toString()),
                callback);
    }

    /**
     * Delegates with a null address, so no email key is sent.
     */
    @Override
    public RpcServiceTicket uploadAvatar(File file, int photoFormat, RpcCallback<AvatarUploadResult> callback) {
        return uploadAvatar(file, photoFormat, null, callback);
    }

    /**
     * email is added only for a non-null address, while photoFormat is always sent.
     */
    @Override
    public RpcServiceTicket uploadAvatar(File file, int photoFormat, String mailAddress,
                                         RpcCallback<AvatarUploadResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("photoFormat", photoFormat);
        if (mailAddress != null) {
            data.addProperty("email", mailAddress);
        }
        return upload(OpenApiMethods.METHOD_PHOTO_UPLOAD, ServiceRequestsBuilder.PARAM_AVATAR, file, data, callback);
    }

    /**
     * Unlike the other two overloads, this one sends no data pairs, not even photoFormat.
     */
    @Override
    public RpcServiceTicket uploadAvatar(File file, RpcCallback<AvatarUploadResult> callback) {
        return upload(OpenApiMethods.METHOD_PHOTO_UPLOAD, ServiceRequestsBuilder.PARAM_AVATAR, file, null, callback);
    }

    /**
     * The body is the empty JSON object {}, and BooleanParser.parser turns the answer into the
     * Boolean for the callback.
     */
    @Override
    public RpcServiceTicket resetAvatar(RpcCallback<Boolean> callback) {
        ServiceClientProxy proxy = proxy(OpenApiMethods.METHOD_AVATAR_RESET);
        proxy.setHttpResponseParser(BooleanParser.parser);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), "{}"),
                callback);
    }

    /**
     * Unlike download, the token is used exactly as passed, with no fallback to the account's
     * token. AvatarDownloadResponseParser reads the answer.
     */
    private RpcServiceTicket downloadAvatar(String token, JsonObject data, RpcCallback<AvatarDownloadResult> callback) {
        ServiceClientProxy proxy = proxy(OpenApiMethods.METHOD_PHOTO_DOWNLOAD_BY_MAIL);
        proxy.setHttpResponseParser(new AvatarDownloadResponseParser());
        return proxy.doGet(ServiceRequestsBuilder.buildGeneralDataServiceRequest(token, data.toString()), callback);
    }

    @Override
    public RpcServiceTicket downloadAvatarByMail(String mailAddress, String clientId, int photoSize, String selfMail,
                                                 RpcCallback<AvatarDownloadResult> callback) {
        // Both callers (the avatar managers) pass the address whose photo they want first and null
        // second.
        JsonObject data = new JsonObject();
        // clientId and selfEmail are added even when null, so Gson writes them as JSON nulls
        // rather than leaving them out.
        data.addProperty("clientId", clientId);
        data.addProperty("email", mailAddress);
        data.addProperty("photoSize", photoSize);
        data.addProperty("selfEmail", selfMail);
        // This overload reads the account's own token here, while the other overload takes one
        // from the caller.
        return downloadAvatar(getAccessTokenAndCheckValid(), data, callback);
    }

    /**
     * A null accessToken goes into the request as null, since downloadAvatar has no fallback. Only
     * email and photoSize are sent.
     */
    @Override
    public RpcServiceTicket downloadAvatarByMail(String accessToken, String mailAddress, int photoSize,
                                                 RpcCallback<AvatarDownloadResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("email", mailAddress);
        data.addProperty("photoSize", photoSize);
        return downloadAvatar(accessToken, data, callback);
    }

    /**
     * A GET whose request comes from its own builder method rather than from a JSON data request.
     */
    @Override
    public RpcServiceTicket openfilePrecreate(String mimeType, long size, String appOuterId,
                                              RpcCallback<UploadId> callback) {
        ServiceRequest request = ServiceRequestsBuilder.buildOpenfilePrecreateRequest(getAccessTokenAndCheckValid(),
                mimeType, size, appOuterId);
        return proxy(OpenApiMethods.METHOD_OPENFILE_PRECREATE).doGet(request, callback);
    }

    @Override
    public RpcServiceTicket uploadOpenfile(File file, String fileName, long start, long end, String uploadId,
                                           String appOuterId, RpcCallback<OpenfileItemId> callback) {
        // Here end is inclusive: start 0 and end 1023 give length 1024, unlike
        // BigAttachmentServiceImpl.uploadFile, which passes end - start.
        ServiceRequest request = ServiceRequestsBuilder.buildOpenfileUploadRequest(getAccessTokenAndCheckValid(),
                start, end - start + 1, uploadId, fileName, appOuterId);
        Map<String, File> files = new HashMap<String, File>(1);
        files.put(ServiceRequestsBuilder.PARAM_ATTACHMENT, file);
        // The same inclusive length goes to the proxy, with no progress listener.
        return proxy(OpenApiMethods.METHOD_OPENFILE_UPLOAD_CHUNK).doPostWithFile(request, true, files, start,
                end - start + 1, callback, null);
    }
}
