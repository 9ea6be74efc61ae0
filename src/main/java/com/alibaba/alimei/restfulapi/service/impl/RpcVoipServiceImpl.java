/*
 * Asks the server for the VoIP status of one target account. The target is wrapped in a one-field
 * JSON object and posted with the account's checked token through a new proxy for
 * METHOD_VOIP_STATUS. The callback then receives a VoipStatus.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.response.data.VoipStatus;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcVoipService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;
import com.google.gson.JsonObject;

public class RpcVoipServiceImpl extends BaseService implements RpcVoipService {

    public RpcVoipServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    @Override
    public RpcServiceTicket getTargetStatus(String targetAccount, RpcCallback<VoipStatus> callback) {
        JsonObject data = new JsonObject();
        // The body holds a single property. For example, a target "x" gives {"targetAccount":"x"}.
        data.addProperty("targetAccount", targetAccount);
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_VOIP_STATUS, true);
        // The token is fetched and checked before the request is built and posted.
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString()), callback);
    }
}
