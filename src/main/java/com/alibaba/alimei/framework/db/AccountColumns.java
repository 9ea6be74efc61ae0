/*
 * Column names of the account table, used by the Account model's annotations so that the schema
 * and queries share one spelling. Only the original columns are listed here; columns added later
 * are named inline in Account.
 */
package com.alibaba.alimei.framework.db;

public interface AccountColumns {
	
	public static final String TABLE_NAME = "account";
	
	/**
	 * _id follows the Android convention for the row key.
	 */
	public static final String ID = "_id";

	public static final String SIGNATURE = "signature";
	
	public static final String EMAIL_ADDRESS = "emailAddress";
	
	public static final String DISPLAY_NAME = "displayName";
		
	public static final String SYNC_KEY = "syncKey";
	
	public static final String SYNC_INTERVAL ="syncInterval";
			
	public static final String IS_DEFAULT = "isDefault";

	public static final String SENDER_NAME = "senderName";

	public static final String HOST_AUTH_KEY_RECV = "hostAuthKeyRecv";

	public static final String HOST_AUTH_KEY_SEND = "hostAuthKeySend";

	public static final String SENDER_ADDRESS = "senderAddress";//回件地址

	public static final String AUTO_VIEW_PIC_TYPE = "autoViewPicType";
		
	public static final String RINGTONE_URI = "ringtoneUri";
	
	/**
	 * The stored column name is shorter than the constant's name ("forwardWithAttach"), so queries
	 * must use the constant rather than a spelled-out name.
	 */
	public static final String FORWARD_WITHATTACHMENT = "forwardWithAttach";
	
	/**
	 * The same constant feeds Account.downloadContentType, whose field name differs.
	 */
	public static final String AUTO_DOWNLOAD_CONTENT_TYPE = "autoDownloadContentType";
	
	public static final String AUDIO_ENABLE_TYPE = "audioEnableType";
	
	public static final String NOTIFY_MAIL_ON = "notifyMailOn";	
	
	public static final String NOTIFY_CALENDAR_ON = "notifyCalendarOn";

	public static final String NOTIFY_CALL_ON = "notifyCallOn";
}
