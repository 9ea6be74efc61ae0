package com.alibaba.wukong.auth;

/**
 * Stand-in for the WuKong IM SDK's the token sign-in parameters (the SDK can't be had; the app
 * never fills one, so it carries no account and the sign-in stand-in refuses it).
 */
public class TokenParam {
}
