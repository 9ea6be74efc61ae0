package com.alibaba.alimei.restfulapi.response.data;

/**
 * A web token and the time it expires.
 */
public class WebTokenResult {

    private String webToken;

    private long expireTime;

    public String getWebToken() {
        return webToken;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
