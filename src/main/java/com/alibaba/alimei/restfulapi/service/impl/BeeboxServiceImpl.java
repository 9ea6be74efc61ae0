/*
 * Sends beebox add-tag requests to the REST service. The tag is checked, turned into JSON and
 * wrapped with the account's access token into a request. A new client proxy for the tag-add
 * method posts that request with the caller's callback, using AddTagParser to read the reply.
 * Account, token and sync or async mode come from BaseService through the constructor.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AccountProvider;
import com.alibaba.alimei.restfulapi.parser.AddTagParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.beebox.Tag;
import com.alibaba.alimei.restfulapi.response.data.AddTagResult;
import com.alibaba.alimei.restfulapi.service.RpcBeeboxService;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

public class BeeboxServiceImpl extends BaseService implements RpcBeeboxService {

    public BeeboxServiceImpl(AccountProvider accountProvider,
                             boolean asynchronousService,
                             String accountName) {
        super(accountProvider, asynchronousService, accountName);
    }

    @Override
    public RpcServiceTicket addBeeboxTag(Tag tag, RpcCallback<AddTagResult> callback) {
        if (null == tag) {
            throw new IllegalArgumentException("addBeeboxTag 时传入的tag不能为空");
        }
        String tagJson = tag.toJson();
        // A tag whose JSON comes out empty is rejected before any token lookup or request.
        if (tagJson.length() <= 0) {
            throw new IllegalArgumentException("addBeeboxTag 时tag转换为json数据后不能为空");
        }
        ServiceRequest req = ServiceRequestsBuilder.buildBeeboxRequest(getAccessTokenAndCheckValid(), tagJson);
        // A proxy is built per call, so the parser set on it affects only this request.
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), OpenApiMethods.METHOD_TAG_ADD, true);
        proxy.setHttpResponseParser(AddTagParser.parser);
        return proxy.doPost(req, callback);
    }

    @Override
    public RpcServiceTicket synBeebox() {
        return null;
    }
}
