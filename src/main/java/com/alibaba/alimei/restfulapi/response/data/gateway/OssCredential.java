package com.alibaba.alimei.restfulapi.response.data.gateway;

/**
 * Temporary object storage credentials of a big attachment upload (key pair, security token and
 * its expiry), as the gateway answers them.
 */
public class OssCredential {

    private String accessKeyId;

    private String accessKeySecret;

    private String securityToken;

    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
