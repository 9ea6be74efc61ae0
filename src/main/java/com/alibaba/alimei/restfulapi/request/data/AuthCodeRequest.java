/*
 * Carries a device access token and an app code as public fields with plain accessors; both stay
 * null until they are set.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class AuthCodeRequest extends RestfulBaseRequestData {

	//登录设备accessToken
	public String accessToken;

	//验证码应用id
	public String loginAppCode;

	public String getAccessToken() {
		return accessToken;
	}

	public String getLoginAppCode(){
		return loginAppCode;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setLoginAppCode(String loginAppCode) {
		this.loginAppCode = loginAppCode;
	}

}
