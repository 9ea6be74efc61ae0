package com.alibaba.wukong.auth;

/**
 * Stand-in for the WuKong IM SDK's sign-in-by-SMS parameters (the SDK can't be had).
 */
public class SmsParam {
    public String org;
    public String domain;
    public String appKey;
    public String appSecret;
    public String mobile;
    public String code;
}
