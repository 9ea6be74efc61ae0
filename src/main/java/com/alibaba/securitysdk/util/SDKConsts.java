package com.alibaba.securitysdk.util;

/**
 * 存储SDK全局信息
 * 
 */
public class SDKConsts {

	//是否已经登录
	public static boolean bLogin = false;

	//是否已经激活成功DID
	public static boolean bActivate = false;

    //防止生物轨迹tokentime被覆盖
	public static String strLocusTime = "";
	
	//是否第一次通过OTP认证 
	public static boolean firstPassSecondAuth = false;
	
	//当前用户ID
	public static String strUserId = "";
	
	//当前员工号
	public static String strEmplyeeId = "";
	
	//当前用户TOKEN
	public static String strUserToken = "";
	
	//证书本地地址
	public static String strCertFilePath = "";
	
	//当前设备WIFI物理地址
	public static String strMac = "";

	//accessToken过期
	public static final int ACCESS_TOKEN_EXPIRED = 102;

	//URL超过有效期, 需要重新获取
	public static final int URL_EXPIRE = 3;

	//DID失效
	public static final int DEVICE_LOST = 209;
}
