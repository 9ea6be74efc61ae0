/*
 * Holds what a login gives for one account as public fields that a JSON reader or caller can fill
 * directly, while the accessors only read or write those same fields with no checks.
 * AuthStore.storeAuth takes an instance, and AccountInfo extends it with SlaveType. Not every
 * field has both accessors, so some values can be reached only through the field itself.
 */
package com.alibaba.alimei.restfulapi.auth;

import com.alibaba.alimei.restfulapi.data.wukong.WukongLoginInfo;

import java.util.List;

/**
 * What a login gives for an account: its tokens and their expiry times, the user's ids and
 * name, and the account's type.
 */
public class AuthInfo {

    public String email;

    public String masterAccount;

    /**
     * After a refresh, RefreshAuthInfo brings a new access and refresh token with their expiry
     * times, so these fields are the ones a refresh replaces.
     */
    public String accessToken;

    public String refreshToken;

    /**
     * The setter stores the value exactly as given, with no unit change or range check.
     */
    public long expiredTime;

    public long rtExpiredTime;

    public String userId;

    public String uid;

    public String nickname;

    public String loginType;

    public String deviceId;

    public String avatarAddr;

    public int accountType;

    public boolean isDefaultAccount;

    /**
     * Login data in the WukongLoginInfo form, carried beside the account's own tokens.
     */
    public WukongLoginInfo wkInfo;

    public List<AccountExtend> extend;

    /**
     * email has a getter but no setter, so code outside this class can set it only through the
     * public field.
     */
    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getRtExpiredTime() {
        return rtExpiredTime;
    }

    public void setRtExpiredTime(long rtExpiredTime) {
        this.rtExpiredTime = rtExpiredTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * uid has a setter but no getter, so readers use the public field.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMasterAccount(String masterAccount) {
        this.masterAccount = masterAccount;
    }

    public int getAccountType() {
        return accountType;
    }
}
