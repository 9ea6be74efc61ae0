package com.alibaba.securitysdk.model;

/**
 * The answer to a token refresh: the new access and refresh token.
 */
public class AccessToken extends BaseBean {

    private static final long serialVersionUID = 21L;

    private AccessTokenData data;

    public AccessTokenData getData() {
        return data;
    }

    public void setData(AccessTokenData data) {
        this.data = data;
    }
}
