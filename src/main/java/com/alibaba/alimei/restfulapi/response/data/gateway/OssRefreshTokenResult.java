/*
 * Carries only refreshed OSS credentials, without the object location that the credentials-info
 * result also includes.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway;

public class OssRefreshTokenResult {

    private OssCredential ossCredentials;

    public OssCredential getOssCredentials() {
        return ossCredentials;
    }

    public void setOssCredentials(OssCredential ossCredentials) {
        this.ossCredentials = ossCredentials;
    }
}
