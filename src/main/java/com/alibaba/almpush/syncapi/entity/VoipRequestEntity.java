/*
 * Request carrying app name, account and session id as public fields; its base URI is null.
 */
package com.alibaba.almpush.syncapi.entity;

public class VoipRequestEntity extends BaseRequestJsonEntity{
	public String appName;
	public String account;
	public String sessionId;

	@Override
	public String getBaseUri() {
		return null;
	}

}
