/*
 * Implements the dentry operations of the V2 protocol for one account. The four methods that take
 * request objects each wrap their single request in a one-element list. They hand that list to the
 * V2 sync service that AlimeiResfulApi returns for the same account name and async flag, together
 * with the parser that turns the response into the callback's result type. The string-argument
 * previewDoc instead builds its own JSON body and posts it to the preview-doc open API method
 * through a ServiceClientProxy it creates.
 */
package com.alibaba.alimei.restfulapi.v2.service.impl;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.preview.PreviewUrlParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.PreviewDocUrlResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.impl.BaseService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.alibaba.alimei.restfulapi.v2.parser.DentryBooleanResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.DentryUpdateResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.PreviewDocParser;
import com.alibaba.alimei.restfulapi.v2.parser.SyncDentryResponseParser;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.DentryBooleanResult;
import com.alibaba.alimei.restfulapi.v2.response.DentryUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.PreviewDocResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncDentryResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcDentryService;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RpcDentryServiceImpl extends BaseService implements RpcDentryService {

    /**
     * Passes all three values to BaseService; the methods below read the account name and async
     * flag back through getAccountName() and isAsynchronousService(), so each call runs in the
     * same mode as this service.
     */
    public RpcDentryServiceImpl(AuthProvider authProvider, boolean isAsync, String accountName) {
        super(authProvider, isAsync, accountName);
    }

    @Override
    public RpcServiceTicket syncDentrys(V2SyncReqeustData v2SyncReqeustData, RpcCallback<SyncDentryResult> RpcCallback) {

        // The V2 sync service takes a batch, so the one request becomes a list of size one; the
        // parser sent with it fixes the result type and must match the callback's type argument.
        List<V2SyncReqeustData> dataList = new ArrayList<V2SyncReqeustData>(1);
        dataList.add(v2SyncReqeustData);

        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncItems(dataList, SyncDentryResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket updateDentrys(V2UpdateRequestData v2UpdateRequestData, RpcCallback<DentryUpdateResult> RpcCallback) {

        List<V2UpdateRequestData> dataList = new ArrayList<V2UpdateRequestData>(1);
        dataList.add(v2UpdateRequestData);

        // syncUpdateItems takes its parser and callback as unbounded wildcards, so the compiler
        // does not check that DentryUpdateResponseParser yields a DentryUpdateResult; this method
        // keeps that pairing by hand.
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncUpdateItems(dataList, DentryUpdateResponseParser.parser, RpcCallback);
    }

    /**
     * Sends the same kind of update request as updateDentrys; only the parser differs, so the
     * answer arrives as a DentryBooleanResult instead of a DentryUpdateResult.
     */
    @Override
    public RpcServiceTicket updateBooleanDentrys(V2UpdateRequestData v2UpdateRequestData,
        RpcCallback<DentryBooleanResult> RpcCallback) {

        List<V2UpdateRequestData> dataList = new ArrayList<V2UpdateRequestData>(1);
        dataList.add(v2UpdateRequestData);

        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncUpdateItems(dataList, DentryBooleanResponseParser.parser, RpcCallback);
    }

    /**
     * Takes the same syncItems path as syncDentrys, with PreviewDocParser producing the
     * PreviewDocResult.
     */
    @Override
    public RpcServiceTicket previewDoc(V2SyncReqeustData v2SyncReqeustData, RpcCallback<PreviewDocResult> RpcCallback) {

        List<V2SyncReqeustData> dataList = new ArrayList<V2SyncReqeustData>(1);
        dataList.add(v2SyncReqeustData);

        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncItems(dataList, PreviewDocParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket previewDoc(String attachmentId, String spaceId, String bizType, String itemId,
        String fileName, RpcCallback<PreviewDocUrlResult> callback) {
        // Each argument becomes a string property of the JSON body; Gson stores a null argument,
        // such as the spaceId of a mail attachment, as a JSON null rather than leaving the key
        // out.
        JsonObject data = new JsonObject();
        data.addProperty("attachmentId", attachmentId);
        data.addProperty("spaceId", spaceId);
        data.addProperty("bizType", bizType);
        data.addProperty("itemId", itemId);
        data.addProperty("fileName", fileName);
        // The body goes out as a general data request carrying the token from
        // getAccessTokenAndCheckValid(), which is obtained before any client is created.
        ServiceRequest request = ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
            data.toString());
        ServiceClientProxy client = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
            OpenApiMethods.METHOD_PREVIEW_DOC, true);
        // Set before doPost so that the call reads the response with PreviewUrlParser into the
        // PreviewDocUrlResult the callback expects.
        client.setHttpResponseParser(PreviewUrlParser.parser);
        return client.doPost(request, callback);
    }
}
