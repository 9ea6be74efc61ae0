/*
 * Login result for one account: type, avatar, email, master account, nickname, user id, slave
 * type, tokens, device id and expiry time kept as a string.
 */
package com.alibaba.alimei.restfulapi.auth;

public class ImapLoginResp {

    /**
     * AccountType
     * 1：邮箱账号
     */
    public int accountType;

    public String avatarAddr;

    public String email;

    public String masterAccount;

    public String nickname;

    public String userId;

    /**
     * SlaveType
     * 1：钉邮子账号
     * 2：IMAP账号
     */
    public int SlaveType;

    public String accessToken;
    public String refreshToken;
    public String deviceId;
    public String expiredTime;
}
