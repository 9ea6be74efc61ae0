package com.alibaba.alimei.restfulapi.auth;

/**
 * What a token refresh gives in the multi-account API; the same data as RefreshAuthInfo.
 */
public class RefreshAccountInfo extends RefreshAuthInfo {
}
