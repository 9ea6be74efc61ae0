package com.alibaba.alimei.restfulapi.auth;

/**
 * A web token for opening the web mail signed in.
 */
public class WebTokenInfo {

    private String webtoken;

    public String getWebtoken() {
        return webtoken;
    }
}
