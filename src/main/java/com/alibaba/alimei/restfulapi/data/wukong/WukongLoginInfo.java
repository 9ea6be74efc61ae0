package com.alibaba.alimei.restfulapi.data.wukong;

/**
 * The IM sign-in data that the login answer carries for an account.
 */
public class WukongLoginInfo {

    public String signature;

    public String openId;

    public String appKey;

    public String domain;

    public String nonce;

    public String timestamp;

    public String getOpenId() {
        return openId;
    }
}
