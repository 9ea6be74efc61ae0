/*
 * Holds SDK-wide static settings: app code, key and salt strings, partner id, and the identity
 * server base URL. A lazily created singleton carries endpoint URLs built from that base.
 * setEnvironment picks the base URL, lets the HOST_URL_ALILANG_SDK setting override it, and drops
 * the singleton. The next getInstance therefore rebuilds the URLs on the new base.
 */
package com.alibaba.securitysdk.util;

import com.alibaba.alimei.restfulapi.support.Settings;

public class SDKEnviroment {
	
	/**
	 * These static values start as null until assigned. SignUtil.getAlilangSignValue reads
	 * m_alilangMd5Salt and needs it set.
	 */
	public static String m_strAppCode = null;
	//客户端调用加解密的偏移KEY
	public static String m_strBlowFishKey = null;
	//客户端调用签名的salt字符串
	public static String m_strMd5Salt = null;
	
	//客户端调用签名的alilang salt字符串
	public static String m_alilangMd5Salt = null;
	public static String m_partnerId = null;
	
	public static String m_strAlilang = "https://auth.example";
	/**
	 * Field initialisers read m_strAlilang when the object is constructed. Each URL therefore
	 * reflects the base at that moment, and a caller holding an older instance keeps the older
	 * URLs.
	 */
	public String m_strLoginUrl = m_strAlilang + "/auth/rpc/identify/login.json";
	public String m_strSendSmsOrVoice = m_strAlilang + "/auth/rpc/identify/sendOauthCode.json";
	public String m_strAuthValidateUrl = m_strAlilang + "/auth/rpc/identify/authValidate.json";
	public String m_strAutoLoginUrl = m_strAlilang + "/auth/rpc/identify/verify.json";
	public String m_strLogoutUrl = m_strAlilang + "/auth/rpc/identify/logout.json";
	public String m_strGetAccessTokenUrl = m_strAlilang + "/auth/rpc/identify/getAccessToken.json";
	public String m_strExchangePbToken = m_strAlilang + "/auth/rpc/identify/exchangePublicAccountAccessToken.json";
	public String m_strSyncTimeUrl = m_strAlilang + "/auth/rpc/otp/getServerTime.json";
	public String m_strCertDownloadUrl = m_strAlilang + "/auth/rpc/cert/apply.json";
	public String m_strGetPublicAccountList = m_strAlilang +  "/auth/rpc/userinfo/getUserAccounts.json";
	public String m_strUploadShot = m_strAlilang +"/auth/rpc/b8a6c4/d8c877.json";
	public String m_strRenewAccessTokenUrl = m_strAlilang + "/auth/rpc/identify/refreshToken.json";
	public static enum FilterType {
		EMAIL,
		WORK,
		WANGANG,
		OTHER,
	}

	public static enum Enviroment {
		DAILY,
		ONLINE
	}

	/****
	 * 设置环境
	 * @param enviroment
	 */
	public static void setEnvironment(Enviroment enviroment) {
		if (enviroment == Enviroment.ONLINE) {
			m_strAlilang = "https://auth.example";
		} else if (enviroment == Enviroment.DAILY) {
			m_strAlilang = "https://auth-test.example";
		}
		// the identity server's address can be set (HOST_URL_ALILANG_SDK; a stand-in on this machine in tests)
		m_strAlilang = Settings.getProperty("HOST_URL_ALILANG_SDK", m_strAlilang);
		// Clearing the singleton forces the endpoint URLs to be rebuilt on the next getInstance.
		instance = null;

	}

	private SDKEnviroment()
	{
	}

	private static SDKEnviroment instance=null;

	public static SDKEnviroment getInstance(){
		// Not synchronized, so concurrent first calls may create separate instances.
		if(null==instance){
			instance=new SDKEnviroment();
		}
		return instance;
	}


}
