/*
 * Sends one share-info query for the current account. The caller's JSON of data-source and object
 * ids is wrapped with the checked access token into a request, which goes through a new proxy
 * bound to the share method. ShareParser turns the reply into the List<ShareResult> that the
 * callback receives. Account name, async mode and token all come from BaseService.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.parser.share.ShareParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.share.ShareResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcShareService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

import java.util.List;

public class RpcShareServiceImpl extends BaseService implements RpcShareService{

    public RpcShareServiceImpl(AuthProvider accountProvider, boolean isAsynchronousService, String accountName) {
        super(accountProvider, isAsynchronousService, accountName);
    }

    @Override
    public RpcServiceTicket getShareInfo(String dsIdAndObjIdsJson, RpcCallback<List<ShareResult>> callback) {
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildShareValuePairs(getAccessTokenAndCheckValid(), dsIdAndObjIdsJson);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_SHARE,true);
        // The parser is attached before doGet so that the reply is decoded into List<ShareResult>
        // rather than reaching the callback in another form.
        serviceClientProxy.setHttpResponseParser(ShareParser.parser);
        return serviceClientProxy.doGet(serviceRequest,callback);
    }
}
