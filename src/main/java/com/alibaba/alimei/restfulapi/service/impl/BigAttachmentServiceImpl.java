/*
 * Turns each big-attachment call into one REST request. The arguments go into a JSON object, which
 * is wrapped with the account's access token and sent through a ServiceClientProxy built new for
 * that call. Six calls share post, while the uploadFile overloads send the file as a multipart
 * part with a byte range and an optional progress listener. The token is read at call time, so a
 * token refreshed between calls is picked up, and nothing beyond BaseService's fields is kept
 * between calls.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.spi.http.entity.listener.OnProgressListener;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.BigAttachResult;
import com.alibaba.alimei.restfulapi.response.data.CreateFileRespData;
import com.alibaba.alimei.restfulapi.response.data.FileUploadResult;
import com.alibaba.alimei.restfulapi.response.data.PrecreateFileResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssCredentialsInfoResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssObjectInfo;
import com.alibaba.alimei.restfulapi.response.data.gateway.OssRefreshTokenResult;
import com.alibaba.alimei.restfulapi.service.RpcBigAttachmentService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own: the account name, the async flag and the token source all come from
 * BaseService.
 */
public class BigAttachmentServiceImpl extends BaseService implements RpcBigAttachmentService {

    /**
     * Uses the AuthProvider form of BaseService, so tokens come from the auth provider's store.
     */
    public BigAttachmentServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    /**
     * This is the path of every call except uploadFile. An absent token is only logged by
     * BaseService, so the request still goes out without one.
     */
    private <T> RpcServiceTicket post(OpenApiMethods method, JsonObject data, RpcCallback<T> callback) {
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString());
        return new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true).doPost(request, callback);
    }

    @Override
    public RpcServiceTicket precreateFile(String type, long size, RpcCallback<PrecreateFileResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("size", size);
        return post(OpenApiMethods.METHOD_BIG_ATTACH_PRECREATE, data, callback);
    }

    @Override
    public RpcServiceTicket uploadFile(File file, long start, long end, String uploadId,
                                       RpcCallback<FileUploadResult> callback) {
        // A null listener means no progress is reported.
        return uploadFile(file, start, end, uploadId, callback, null);
    }

    @Override
    public RpcServiceTicket uploadFile(File file, long start, long end, String uploadId,
                                       RpcCallback<FileUploadResult> callback, OnProgressListener listener) {
        // start and end go into the JSON as given, while the proxy below gets start as the offset
        // and end - start as the length.
        JsonObject data = new JsonObject();
        data.addProperty("uploadId", uploadId);
        data.addProperty("start", start);
        data.addProperty("end", end);
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString());
        Map<String, File> files = new HashMap<String, File>(1);
        files.put("attachment", file);
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_BIG_ATTACH_UPLOAD, true);
        // With start 0 and end 1048576 the length is 1048576, so end is treated as one past the
        // last byte. uploadOpenfile in RpcAttachmentServiceImpl adds one instead.
        return proxy.doPostWithFile(request, true, files, start, end - start, callback, listener);
    }

    @Override
    public RpcServiceTicket createFile(String fileInfo, String fileName, RpcCallback<CreateFileRespData> callback) {
        JsonObject data = new JsonObject();
        // fileInfo goes in as a string property, so any JSON it holds is sent escaped inside a
        // string rather than nested.
        data.addProperty("fileInfo", fileInfo);
        data.addProperty("fileName", fileName);
        return post(OpenApiMethods.METHOD_BIG_ATTACH_CREATE, data, callback);
    }

    @Override
    public RpcServiceTicket createOssToken(String spaceName, RpcCallback<OssCredentialsInfoResult> callback) {
        JsonObject data = new JsonObject();
        // Every OSS call names the space, and refreshOssToken and createFileWithOss also send the
        // object info.
        data.addProperty("spaceName", spaceName);
        return post(OpenApiMethods.METHOD_OSS_CREATE_TOKEN, data, callback);
    }

    @Override
    public RpcServiceTicket refreshOssToken(String spaceName, OssObjectInfo object,
                                            RpcCallback<OssRefreshTokenResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("spaceName", spaceName);
        // toJsonTree makes the object a nested JSON object, whereas addProperty would only take a
        // primitive.
        data.add("object", GsonTools.getGsonInstance().toJsonTree(object));
        return post(OpenApiMethods.METHOD_OSS_REFRESH_TOKEN, data, callback);
    }

    @Override
    public RpcServiceTicket createFileWithOss(String spaceName, String path, OssObjectInfo object, String fileName,
                                              long fileSize, RpcCallback<CreateFileRespData> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("spaceName", spaceName);
        data.addProperty("path", path);
        data.add("object", GsonTools.getGsonInstance().toJsonTree(object));
        data.addProperty("fileName", fileName);
        data.addProperty("fileSize", fileSize);
        return post(OpenApiMethods.METHOD_OSS_CREATE_FILE, data, callback);
    }

    @Override
    public RpcServiceTicket genBigAttachment(String fileItemId, RpcCallback<BigAttachResult> callback) {
        JsonObject data = new JsonObject();
        // The id is sent under the key itemId.
        data.addProperty("itemId", fileItemId);
        return post(OpenApiMethods.METHOD_BIG_ATTACH_GEN, data, callback);
    }
}
