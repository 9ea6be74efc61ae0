/*
 * Holds the result of a login: a result code, a message, and the token, user and session details
 * kept in a nested Data object. Every token, user, device, nickname, avatar and session accessor
 * reads or writes that one Data instance, so replacing the public data field swaps all of them at
 * once. validateLoginData passes the check down to Data.
 */
package com.alibaba.almpush.syncapi.entity.login;

import com.alibaba.almpush.syncapi.entity.BaseResponseEntity;

/**
 * 登录返回entity
 */
public class LoginResponseEntity extends BaseResponseEntity {
	/**
	 * Starts at 0, the same value as RESULT_STATUS_OK, until setLoginResultCode is called.
	 */
	private int loginResultCode;
	
	// 服务器通讯失败
	public final static int RESULT_STATUS_NETWORK_ERROR= 1;
	
	public final static int RESULT_STATUS_OK = 0;
	public final static int RESULT_LOGIN_FAILED = -1;
	
	// 账号密码错误
	public final static int RESULT_REQUEST_ACCOUNT_OR_PASSWORD_ERROR = 2;
	/**
	 * Request-side failures use codes 2 to 5, the network failure uses 1, and a generic login
	 * failure uses -1.
	 */
	public final static int RESULT_REQUEST_PARAM_ERROR = 3;
	public final static int RESULT_REQUEST_ACCOUNT_ERROR = 4;
	public final static int RESULT_REQUEST_RETRY_TOO_MANY_TIMES = 5;
	
	private String resultMsg;
	
	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * Created with the entity so the delegating accessors work before any data is set; assigning
	 * null here makes every one of them throw NullPointerException.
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
	public String getRefreshToken() {
		return data.refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.data.refreshToken = refreshToken;
	}
	public String getUserId() {
		return data.userId;
	}
	public void setUserId(String userId) {
		this.data.userId = userId;
	}
	public String getDeviceId() {
		return data.deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.data.deviceId = deviceId;
	}
	
	public int getLoginResultCode() {
		return loginResultCode;
	}

	public LoginResponseEntity setLoginResultCode(int loginResultCode) {
		this.loginResultCode = loginResultCode;
		return this;
	}
	
	public String getAvatarAddr() {
		return data.avatarAddr;
	}

	public String getNickname() {
		return data.nickname;
	}
	
	public void setAvatarAddr(String avatarAddr) {
		this.data.avatarAddr = avatarAddr;
	}

	public void setNickname(String nickname) {
		this.data.nickname = nickname;
	}

	public boolean validateLoginData(){
    	return data.validateLoginData();
    }
    
    public void setSessionId(String sessionId) {
		this.data.sessionId= sessionId;
	}
    
    public String getSessionId() {
		return this.data.sessionId;
	}
    
    public static class Data{
		public String userId;
	    public String deviceId;
	    public String accessToken;
	    public long expiredTime;
	    public String refreshToken;
	    public String nickname;
	    public String avatarAddr;
	    /**
	     * These four fields have no wrapper accessors on the outer class and are read through data
	     * directly.
	     */
	    public int accountType;
	    public String sessionId;
	    public String mailBoxId;
	    public String mailUId;
	    
	    public Data() {
		}
	    
	    /**
	     * Only the access token is checked, so a response missing its user id or refresh token
	     * still passes.
	     */
	    public boolean validateLoginData(){
	    	return accessToken != null;
	    }
	}
}
