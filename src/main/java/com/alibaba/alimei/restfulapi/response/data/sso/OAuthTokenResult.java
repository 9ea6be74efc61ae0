package com.alibaba.alimei.restfulapi.response.data.sso;

/**
 * Answer of an OAuth token request: the tokens and lifetime, or an error and its description.
 */
public class OAuthTokenResult {

    public String access_token;
    public String refresh_token;
    public long expires_in;
    public String error;
    public String error_description;
}
