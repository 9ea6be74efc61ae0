package com.alibaba.alimei.restfulapi.auth;

/**
 * What a token refresh gives: the new access token, its expiry time and, when the server
 * renews it too, the new refresh token and its expiry time.
 */
public class RefreshAuthInfo {

    public String accessToken;

    public String refreshToken;

    public long expiredTime;

    public long rtExpiredTime;

    public long getRtExpiredTime() {
        return rtExpiredTime;
    }
}
