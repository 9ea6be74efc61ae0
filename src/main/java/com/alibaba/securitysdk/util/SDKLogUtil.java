/*
 * Holds user-facing error messages loaded by name from the host app's string resources, plus three
 * log tag names. init must run with a Context before the message fields are used; until then they
 * hold empty strings.
 */
package com.alibaba.securitysdk.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.securitysdk.common.SDKResource;

/***
 * SDK日志控制类
 * 
 * @method init：Log配置文件初始化方法
 * 
 */
public class SDKLogUtil {
	
	//SDK常用提示语
	public static String m_StrServiceError = "";
	public static String m_StrNetworkError = "";
	public static String m_StrClientError = "";
	public static String m_StrServiceRspError = "";
	public static String m_StrServiceRspNull = "";
	public static String m_StrLoginSystemError = "";

	static public String DID = "DID";
	static public String CERT = "CERT";
	static public String WIFI = "WIFI";

	public static void init(Context context) {
		Log.isLoggable(DID, Log.ERROR);
		Log.isLoggable(CERT, Log.ERROR);
		Log.isLoggable(WIFI, Log.ERROR);

		// Each id is looked up by name through SDKResource, and the names must match exactly as
		// written, including sdk_client_erorr below.
		m_StrServiceError = context.getString(SDKResource.getResourceId(context, SDKResource.ResType.string, "sdk_service_error"));
		m_StrNetworkError = context.getString(SDKResource.getResourceId(context, SDKResource.ResType.string, "sdk_network_error"));
		m_StrClientError= context.getString(SDKResource.getResourceId(context, SDKResource.ResType.string, "sdk_client_erorr"));
		m_StrServiceRspError= context.getString(SDKResource.getResourceId(context, SDKResource.ResType.string, "sdk_service_rsp_error"));
		m_StrServiceRspNull = context.getString(SDKResource.getResourceId(context, SDKResource.ResType.string, "sdk_service_rsp_null"));
		m_StrLoginSystemError = context.getString(SDKResource.getResourceId(context, SDKResource.ResType.string, "sdk_login_system_error"));

	}
}
