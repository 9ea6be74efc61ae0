package com.alibaba.wukong.auth;

/**
 * Stand-in for the WuKong IM SDK's password sign-in/register parameters (the SDK can't be had).
 */
public class AuthParam {
    public String org;
    public String domain;
    public String appKey;
    public String appSecret;
    public Long openId;
    public String nickname;
    public String openSecret;
}
