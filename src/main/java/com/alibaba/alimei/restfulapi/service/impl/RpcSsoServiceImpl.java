/*
 * Builds the OAuth token-refresh and account-info calls for one account. Each call turns the
 * request into its JSON, wraps it in a general data request and posts it through a new
 * ServiceClientProxy for the matching OAuth method. The proxy returns the ticket, and the callback
 * gets the typed result. Unlike the sync and VoIP services, which pass true, these proxies are
 * built with their last flag set to false.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.sso.OAuthGetAccountInfoRequest;
import com.alibaba.alimei.restfulapi.request.data.sso.OAuthTokenRequest;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthGetAccountInfoResult;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthTokenResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.RpcSsoService;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

/**
 * OAuth calls: posts of the request as data, without the account's own access token.
 */
public class RpcSsoServiceImpl extends BaseService implements RpcSsoService {

    public RpcSsoServiceImpl(AuthProvider authProvider, boolean asynchronousService, String accountName) {
        super(authProvider, asynchronousService, accountName);
    }

    @Override
    public RpcServiceTicket refreshToken(OAuthTokenRequest request, RpcCallback<OAuthTokenResult> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_OAUTH_TOKEN, false);
        // Refresh passes a null token, so the JSON body is all the request carries.
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(null, request.toJson()), callback);
    }

    @Override
    public RpcServiceTicket getAccountInfo(OAuthGetAccountInfoRequest request,
                                           RpcCallback<OAuthGetAccountInfoResult> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_OAUTH_ACCOUNT_INFO, false);
        // The token used here is the one the request holds, not the account's token from
        // getAccessTokenAndCheckValid(), so no token check happens on this path.
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(request.accessToken,
                request.toJson()), callback);
    }
}
