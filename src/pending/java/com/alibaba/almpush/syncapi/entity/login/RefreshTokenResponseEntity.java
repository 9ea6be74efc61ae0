/*
 * Holds the result of a token refresh: a result code, a message, and the new access token with its
 * expiry time. The token and expiry live in a nested Data object that the outer accessors read and
 * write.
 */
package com.alibaba.almpush.syncapi.entity.login;

import com.alibaba.almpush.syncapi.entity.BaseResponseEntity;

/**
 * 刷新token返回entity
 */
public class RefreshTokenResponseEntity extends BaseResponseEntity {
	/**
	 * Starts at 0, the same value as RESULT_STATUS_OK, until it is set.
	 */
	private int refreshTokenResultCode;
	
	// 服务器通讯失败
	public final static int RESULT_STATUS_NETWORK_ERROR= 1;
	
	// 服务器已经接收到请求
	public final static int RESULT_STATUS_OK = 0;
	/**
	 * Apart from network failure at 1, failures use -1 for a generic refresh failure and 2 and 3
	 * for the expired and error cases.
	 */
	public final static int RESULT_REFERSH_TOKEN_FAILED = -1;
	
	public final static int RESULT_REFERSH_TOKEN_EXPIRED = 2;
	public final static int RESULT_REFERSH_TOKEN_ERROR = 3;
	
	private String resultMsg;
	
	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * Created with the entity, so before any data arrives getAccessToken returns null and
	 * getExpiredTime returns 0.
	 */
	public Data data = new Data();
	
	public String getAccessToken() {
		return data.accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.data.accessToken = accessToken;
	}
	public long getExpiredTime() {
		return data.expiredTime;
	}
	public void setExpiredTime(long expiredTime) {
		this.data.expiredTime = expiredTime;
	}
	
	public int getRefreshTokenResultCode() {
		return refreshTokenResultCode;
	}

	public RefreshTokenResponseEntity setRefreshTokenResultCode(int refreshTokenResultCode) {
		this.refreshTokenResultCode = refreshTokenResultCode;
		return this;
	}

	public static class Data{
	    public String accessToken;
	    public long expiredTime;
	    
	    public Data() {
		}
	}
}
