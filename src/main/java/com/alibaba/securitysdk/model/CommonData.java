/*
 * Holds the payload of the common answers: an access token, a refresh token and the server time as
 * text, each with a getter and setter.
 */
package com.alibaba.securitysdk.model;

import java.io.Serializable;

/**
 * The data of the common answers: tokens handed out and the server's time.
 */
public class CommonData implements Serializable {

    /**
     * A fixed version keeps stored copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 23L;

    private String accessToken;
    private String refreshToken;
    private String server_time;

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

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }
}
