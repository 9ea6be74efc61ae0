/*
 * Holds a login request's account credentials and its device and client details. The base address
 * is kept per instance, while the login address is shared by the whole class.
 */
package com.alibaba.almpush.syncapi.entity.login;

import com.alibaba.almpush.syncapi.entity.BaseRequestJsonEntity;

/**
 * 登录请求entity
 */
public class LoginRequestEntity extends BaseRequestJsonEntity {
	/**
	 * This field is static, so calling setLoginUri on any instance changes what getLoginUri
	 * returns on every instance.
	 */
	private static String loginUri;

	private String baseUri;

    private String account;

    private String password;

    public String deviceId;

    public String deviceCode;

    public String prevDeviceCode;

    public String deviceModel;

    public String os;

    public String language;

    public String networkOperator;

    public String networkType;

    public String ev;

    public String ua;

    public String uaTimestamp;

    public String umid;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * Returns whatever setBaseUri stored last, and null until it has been called.
	 */
	@Override
	public String getBaseUri() {
		return this.baseUri;
	}

    public String getLoginUri() {
        return loginUri;
    }

    public void setLoginUri(String loginUri) {
        LoginRequestEntity.loginUri = loginUri;
    }
}
