/*
 * Carries the refresh token for a token refresh request, with the refresh address held once for
 * the whole class through static accessors.
 */
package com.alibaba.almpush.syncapi.entity.login;

import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;

/**
 * 刷新Token请求entity
 */
public class RefreshTokenRequestEntity extends BaseRequestJsonEntity {
	private static String refreshTokenUri;
	
	/**
	 * Always null here; the refresh address lives only in the static refreshTokenUri.
	 */
	@Override
	public String getBaseUri() {
		return null;
	}
	
    public String refreshToken;

	public String getRefreshToken() {
		return refreshToken;
	}
	
    public static void setRefreshTokenUri(String uri) {
    	refreshTokenUri = uri;
    }
    
    public static String getRefreshTokenUri() {
        return refreshTokenUri;
    }
}
