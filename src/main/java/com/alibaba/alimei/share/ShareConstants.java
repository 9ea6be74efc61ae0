/*
 * Holds the strings shared by the invite page bridge and its handlers: the JSON type key with its
 * share values, the query parameter name for the web token, and result-code keys.
 */
package com.alibaba.alimei.share;

/**
 * 分享常量类
 * 
 */
public class ShareConstants {

    public static final String SHARE_URL = "http://events.mail.example/activity/100";
    public static final String SHARE_HTTPS_URL = "https://events.mail.example/activity/100";
	
	public static final String TYPE_NAME = "type";
	public static final String TYPE_MAIL = "share-to-mail";
	public static final String TYPE_WEIXIN_FRIEND = "share-to-wechat-timeline";
	public static final String TYPE_WEIXIN_CHAT = "share-to-wechat-friend";

	public static final String TYPE_INIT = "init";
	
	public static final String WEBTOKEN_NAME = "userToken";
	
	public static final String RETURN = "resultCode";
	public static final String RESULT_OK = "ok";
}
