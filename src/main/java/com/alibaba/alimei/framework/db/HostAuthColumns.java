/*
 * Column names of the HostAuth table. Some constant names differ from the stored names:
 * EMAIL_ADDRESS is "address" and NICK_NAME is "nickname", so queries must use these constants.
 */
package com.alibaba.alimei.framework.db;

public interface HostAuthColumns {

	public static final String TABLE_NAME = "HostAuth";
	
	public static final String ID = "_id";
	
	public static final String LOGIN = "login";
	
	public static final String EMAIL_ADDRESS = "address";
	
	public static final String ACCOUNT_KEY = "accountKey";
	
	public static final String NICK_NAME = "nickname";
	
	public static final String ACCESS_TOKEN = "accessToken";
	
	public static final String EXPIRE_TIME = "expiredTime";
	
	public static final String REFRESH_TOKEN = "refreshToken";
	
    public static final String USER_ID = "userId";
    
    public static final String DEVICE_ID = "deviceId";
    
    public static final String MASTER_ACCOUNT = "masterAccount";
    
    /**
     * Shares its column name with the accountType column mapped in Account.
     */
    public static final String ACCOUNT_TYPE = "accountType";
	
}
