/*
 * Both calls take a prebuilt request object instead of loose arguments and hand the answer to the
 * callback.
 */
package com.alibaba.alimei.restfulapi.service;

import com.alibaba.alimei.restfulapi.request.data.sso.OAuthGetAccountInfoRequest;
import com.alibaba.alimei.restfulapi.request.data.sso.OAuthTokenRequest;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthGetAccountInfoResult;
import com.alibaba.alimei.restfulapi.response.data.sso.OAuthTokenResult;

/**
 * OAuth sign-in: token exchange and the account a token belongs to.
 */
public interface RpcSsoService {

    /**
     * Answers with OAuthTokenResult, whose error fields cover a failed exchange.
     */
    RpcServiceTicket refreshToken(OAuthTokenRequest request, RpcCallback<OAuthTokenResult> callback);

    RpcServiceTicket getAccountInfo(OAuthGetAccountInfoRequest request, RpcCallback<OAuthGetAccountInfoResult> callback);
}
