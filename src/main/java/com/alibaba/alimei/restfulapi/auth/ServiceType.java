package com.alibaba.alimei.restfulapi.auth;

/**
 * The server roles an autoDiscover answer names a URL for.
 */
public enum ServiceType {
    CORE, AUTH, PREVIEW, PUSH, SSO, STREAM, WEB, GATEWAY
}
