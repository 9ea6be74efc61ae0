package com.alibaba.alimei.restfulapi.request.data.sso;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

/**
 * An OAuth token request: an authorization code (with its PKCE verifier) or a refresh token
 * exchanged for tokens.
 */
public class OAuthTokenRequest extends RestfulBaseRequestData {

    public String umid;
    public String grant_type;
    public String client_id;
    public String client_secret;
    public String auth_code;
    public String refresh_token;
    public String code_verifier;
}
