package com.alibaba.alimei.restfulapi.request.data;

/**
 * Data of a token refresh: the refresh token, and whether the server should renew it too.
 */
public class RefreshRequestData extends RestfulBaseRequestData {

    public String refreshToken;

    public boolean updateRefreshToken;

    public RefreshRequestData(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUpdateRefreshToken(boolean updateRefreshToken) {
        this.updateRefreshToken = updateRefreshToken;
    }
}
