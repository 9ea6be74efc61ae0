/*
 * Turns the remote file-space API into calls that each return an RpcServiceTicket and report their
 * result through an RpcCallback. Most methods follow the same path. A request-data object
 * serialises its arguments to JSON, which is wrapped with the checked access token and a
 * data-source id into a ServiceRequest. A fresh ServiceClientProxy is then bound to one API
 * method, the account name and the async flag from BaseService, and given a parser that maps the
 * reply to the callback's result type. Finally a GET or POST is sent. The class keeps no fields of
 * its own, so calls do not depend on each other or on their order.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.RpcProgressListener;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.preview.PreviewUrlParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceAccountInfoParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceCancelShareParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceCopyOrMoveFileParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceCreateDirParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceCreateFileParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceDeleteFileParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceDownloadResponseParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceGetDirAttributeParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceGetFileInfoParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceListDirFilesParser;
import com.alibaba.alimei.restfulapi.parser.space.SpacePermissionParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceRenameParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceSearchFilesParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceShareParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceSharedToFileParser;
import com.alibaba.alimei.restfulapi.parser.space.SpaceUploadResponseParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceCancelShareFileRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceCommonRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceCopyOrMoveRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceCreateDirRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceCreateFileRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceGetAccountInfoRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceListDirFilesRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceListSharedToRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpacePermissionRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceRenameRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceSearchRequestData;
import com.alibaba.alimei.restfulapi.request.data.space.SpaceShareRequestData;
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
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcSpaceService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves one account, whose name, async mode and token are read through BaseService
 * on every call. A new proxy is made per call and never reused.
 */
public class RpcSpaceServiceImpl extends BaseService implements RpcSpaceService {

    public RpcSpaceServiceImpl(AuthProvider accountProvider, boolean isAsynchronousService, String accountName) {
        super(accountProvider, isAsynchronousService, accountName);
    }

    /**
     * Posts one chunk of uploadFile as a multipart part named "attachment". startPos and
     * fileLength pick the byte range, and uploadId is passed through to the request. uploadFile
     * must be non-null because its length() is read before anything is sent. Unlike the other
     * calls, this request carries no dsId, and the proxy is created before the token is fetched.
     */
    @Override
    public RpcServiceTicket uploadFile(File uploadFile, long startPos, long fileLength, String uploadId, RpcCallback<FileUploadResult> callback, RpcProgressListener uploadProgressListener) {
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_OPENFILE_UPLOAD_CHUNK, true);
        // The total comes from the file itself and not from the arguments. For a 10485760-byte
        // file sent with startPos 4194304 and fileLength 4194304, totalLength is still 10485760.
        // For a file that does not exist, File.length() gives 0, and 0 is sent as the total.
        long totalLength = uploadFile.length();
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildOpenfileUploadChunkRequest(getAccessTokenAndCheckValid(), null, startPos, fileLength, uploadId, null, totalLength);

        Map<String, File> uploadFileMap = new HashMap<String, File>();
        uploadFileMap.put("attachment", uploadFile);
        serviceClientProxy.setHttpResponseParser(SpaceUploadResponseParser.parser);
        // The proxy reports progress as (written, uploaded, total), and the lambda reorders these
        // into the listener's (uploaded, total, written). A null listener is passed on as null
        // rather than being wrapped.
        return serviceClientProxy.doPostWithFile(serviceRequest, true,uploadFileMap,startPos,fileLength, callback,
                uploadProgressListener == null ? null : (written, uploaded, total) -> uploadProgressListener.onProgress(uploaded, total, written));
    }

    /**
     * Fetches pos..pos+length of the object version named by objId and versionId with a GET.
     * SpaceDownloadResponseParser builds the FileDownloadResult handed to callback.
     */
    @Override
    public RpcServiceTicket downloadFile(String dsId, String objId, String versionId, long pos, long length, RpcCallback<FileDownloadResult> callback) {
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceFileDownloadRequest(dsId, getAccessTokenAndCheckValid(), objId, pos, length, versionId, null);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_OPENFILE_DOWNLOAD,true);
        serviceClientProxy.setHttpResponseParser(SpaceDownloadResponseParser.parser);
        return serviceClientProxy.doGet(serviceRequest,callback);
    }

    /**
     * SpaceGetAccountInfoRequestData takes no arguments, so the body is whatever its default
     * toJson gives. Only dsId and the token set what is asked for.
     */
    @Override
    public RpcServiceTicket getAccountInfo(String dsId, RpcCallback<SpaceAccountInfo> callback) {
        RestfulBaseRequestData requestData = new SpaceGetAccountInfoRequestData();
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_GET_ACCOUNT_INFO,true);
        serviceClientProxy.setHttpResponseParser(SpaceAccountInfoParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * The preview request is built from the token, the two fixed literals, objId and panUrl, and
     * is sent as a GET. PreviewUrlParser maps the reply to PreviewDocUrlResult.
     */
    @Override
    public RpcServiceTicket obtainPreviewUrl(String dsId, String objId, String panUrl, RpcCallback<PreviewDocUrlResult> callback) {
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpacePreviewRequest(getAccessTokenAndCheckValid(), "netdisk", "1", objId, panUrl);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_PREVIEW_GET_URL,true);
        serviceClientProxy.setHttpResponseParser(PreviewUrlParser.parser);
        return serviceClientProxy.doGet(serviceRequest, callback);
    }

    /**
     * Unlike the POST calls, this one pairs buildSpaceGeneralRequest with doGet. If either the
     * builder or the verb is changed, the other has to change with it.
     */
    @Override
    public RpcServiceTicket obtainSpacePermission(String dsId, RpcCallback<SpacePermissionResult> callback) {
        RestfulBaseRequestData requestData = new SpacePermissionRequestData();
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_SPACE_PERMISSION,true);
        serviceClientProxy.setHttpResponseParser(SpacePermissionParser.parser);
        return serviceClientProxy.doGet(serviceRequest, callback);
    }

    /**
     * parentFolderObjId, fileName and fileExtension all go into the JSON body as given. Nothing
     * here checks them for null or empty values.
     */
    @Override
    public RpcServiceTicket createFile(String dsId, String parentFolderObjId, String fileName, String fileExtension, RpcCallback<SpaceCreateFileResult> callback) {
        RestfulBaseRequestData requestData = new SpaceCreateFileRequestData(parentFolderObjId, fileName, fileExtension);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_CREATE_FILE,true);
        serviceClientProxy.setHttpResponseParser(SpaceCreateFileParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * This sends the same objId-only body as getDirAttribute and deleteFile. The API method and
     * the parser alone decide that the callback gets SpaceFileInfoResult.
     */
    @Override
    public RpcServiceTicket getFileInfo(String dsId, String objId, RpcCallback<SpaceFileInfoResult> callback) {
        RestfulBaseRequestData requestData = new SpaceCommonRequestData(objId);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_GET_FILE_INFO,true);
        serviceClientProxy.setHttpResponseParser(SpaceGetFileInfoParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * The body is the same as in getFileInfo. Only METHOD_GET_DIR_ATTRIBUTE and
     * SpaceGetDirAttributeParser make the result a SpaceDirAttributeResult.
     */
    @Override
    public RpcServiceTicket getDirAttribute(String dsId, String objId, RpcCallback<SpaceDirAttributeResult> callback) {
        RestfulBaseRequestData requestData = new SpaceCommonRequestData(objId);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_GET_DIR_ATTRIBUTE,true);
        serviceClientProxy.setHttpResponseParser(SpaceGetDirAttributeParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * Sort field, sort order, page number and page size go into the body unchanged. No range check
     * is made here, so zero or negative paging values reach the server as they are.
     */
    @Override
    public RpcServiceTicket listDirFiles(String dsId, String orderField, String orderType, int pageNumber, int pageSize, RpcCallback<SpaceDirFilesResult> callback) {
        RestfulBaseRequestData requestData = new SpaceListDirFilesRequestData(orderField, orderType, pageNumber, pageSize);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_LIST_DIR_FILES,true);
        serviceClientProxy.setHttpResponseParser(SpaceListDirFilesParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * Sends parentDirId and fileSize by GET, with no dsId and a trailing null argument passed as
     * is. Unlike the other calls, no response parser is attached before doGet.
     */
    @Override
    public RpcServiceTicket precreateFile(String parentDirId, long fileSize, RpcCallback<PrecreateFileResult> callback) {
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildOpenfirePrecreateRequest(getAccessTokenAndCheckValid(), parentDirId, fileSize, null);
        ServiceClientProxy serviceClientProxy =  new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_OPENFILE_PRECREATE,true);
        return serviceClientProxy.doGet(serviceRequest, callback);
    }

    /**
     * keyword and the paging values go into the body as given. An empty or null keyword is not
     * filtered out here.
     */
    @Override
    public RpcServiceTicket searchFiles(String dsId, String keyword, int pageNumber, int pageSize, RpcCallback<SpaceSearchFilesResult> callback) {
        RestfulBaseRequestData requestData = new SpaceSearchRequestData(keyword, pageNumber, pageSize);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_SEARCH_FILE,true);
        serviceClientProxy.setHttpResponseParser(SpaceSearchFilesParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * The callback's Boolean is decoded by SpaceDeleteFileParser from the reply to a body that
     * carries only objId.
     */
    @Override
    public RpcServiceTicket deleteFile(String dsId, String objId, RpcCallback<Boolean> callback) {
        RestfulBaseRequestData requestData = new SpaceCommonRequestData(objId);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_DELETE_FILE,true);
        serviceClientProxy.setHttpResponseParser(SpaceDeleteFileParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * objId and newName form the body. SpaceRenameParser maps the reply to SpaceRenameResult.
     */
    @Override
    public RpcServiceTicket rename(String dsId, String objId, String newName, RpcCallback<SpaceRenameResult> callback) {
        RestfulBaseRequestData requestData = new SpaceRenameRequestData(objId, newName);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_RENAME_FILE,true);
        serviceClientProxy.setHttpResponseParser(SpaceRenameParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * The new directory's name and its parent's object id form the body. SpaceCreateDirParser maps
     * the reply to SpaceCreateDirResult.
     */
    @Override
    public RpcServiceTicket createDir(String dsId, String parentFolderObjId, String dirName, RpcCallback<SpaceCreateDirResult> callback) {
        RestfulBaseRequestData requestData = new SpaceCreateDirRequestData(parentFolderObjId, dirName);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_CREATE_DIR,true);
        serviceClientProxy.setHttpResponseParser(SpaceCreateDirParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * Chooses the contact address that is sent with the request, then posts dsIds and targetObjId
     * with it. dsIds is the list of ids handed to the request data, and dsId is still used for the
     * request envelope.
     */
    @Override
    public RpcServiceTicket copyOrMoveFile(String dsId, String contactAddress, boolean isCopy, List<String> dsIds, String targetObjId, RpcCallback<SpaceCopyOrMoveFileResult> callback) {
        // The interface's flag (and its callers') says copy: true copies, false moves.
        boolean isMove = !isCopy;
        String realContactAddress = contactAddress;
        // For a move, isEmpty is true for both null and "", and in that case the caller's
        // contactAddress is kept. With isCopy false, dsId "d1" and contactAddress "c", the address
        // becomes "d1". With dsId "" it stays "c".
        if (isMove) {
            if(!TextUtils.isEmpty(dsId)) {
                realContactAddress = dsId;
            }
        } else {
            // A copy always sends an empty address, whatever contactAddress holds. With isCopy
            // true and contactAddress "c", "" is sent.
            realContactAddress = "";
        }
        // The request data receives isMove, the inverse of the caller's flag. Dropping the
        // negation above would swap copy and move on the wire.
        RestfulBaseRequestData requestData = new SpaceCopyOrMoveRequestData(isMove, dsIds, targetObjId, realContactAddress);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_COPY_OR_MOVE_FILE,true);
        serviceClientProxy.setHttpResponseParser(SpaceCopyOrMoveFileParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * The ids JSON is passed as a string, together with the recipients list, into the body. The
     * result type SpaceShareToResult is the same one that cancelShareFile returns.
     */
    @Override
    public RpcServiceTicket shareSpaceToContact(String dsId, String dsIdAndObjIdsJson, List<String> recipients, RpcCallback<SpaceShareToResult> callback) {
        RestfulBaseRequestData requestData = new SpaceShareRequestData(dsIdAndObjIdsJson, recipients);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_SPACE_SHARE,true);
        serviceClientProxy.setHttpResponseParser(SpaceShareParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * Only pageNumber and pageSize go into the body. dsId and the token come from the envelope,
     * and SpaceSharedToFileParser builds the page result.
     */
    @Override
    public RpcServiceTicket listSharedToFiles(String dsId, int pageNumber, int pageSize, RpcCallback<SpaceSharedToFilesResult> callback) {
        RestfulBaseRequestData requestData = new SpaceListSharedToRequestData(pageNumber, pageSize);

        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_LIST_SHARED_TO_FILES,true);
        serviceClientProxy.setHttpResponseParser(SpaceSharedToFileParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }

    /**
     * Sends shareId with recipients. The callback type matches shareSpaceToContact, but the reply
     * is decoded by SpaceCancelShareParser, so the two parsers must both produce
     * SpaceShareToResult.
     */
    @Override
    public RpcServiceTicket cancelShareFile(String dsId, String shareId, List<String> recipients, RpcCallback<SpaceShareToResult> callback) {
        RestfulBaseRequestData requestData = new SpaceCancelShareFileRequestData(shareId, recipients);
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildSpaceGeneralPostRequest(getAccessTokenAndCheckValid(), dsId, requestData.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_CANCEL_SHARE_FILE,true);
        serviceClientProxy.setHttpResponseParser(SpaceCancelShareParser.parser);
        return serviceClientProxy.doPost(serviceRequest, callback);
    }
}
