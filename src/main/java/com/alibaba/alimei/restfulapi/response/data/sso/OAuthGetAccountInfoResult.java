package com.alibaba.alimei.restfulapi.response.data.sso;

/**
 * The mail account behind an OAuth token, or an error and its description.
 */
public class OAuthGetAccountInfoResult {

    public String email;
    public String masterAccount;
    public String userId;
    public String uid;
    public String nickName;
    public String avatarAddr;
    public String deviceId;
    public int accountType;
    public long expireTime;
    public long rtExpireTime;
    public String error;
    public String errorDescription;
}
