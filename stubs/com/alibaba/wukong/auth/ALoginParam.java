package com.alibaba.wukong.auth;

/**
 * Stand-in for the WuKong IM SDK's the parameters of a sign-in granted by another app (the SDK can't be had; the app
 * never fills one, so it carries no account and the sign-in stand-in refuses it).
 */
public class ALoginParam {
}
