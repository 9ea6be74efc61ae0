/*
 * Holds an access token and its refresh token, with getters and setters for each.
 */
package com.alibaba.securitysdk.model;

import java.io.Serializable;

/**
 * An access token and the refresh token that renews it.
 */
public class AccessTokenData implements Serializable {

    /**
     * A fixed version lets stored copies be read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 22L;

    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
