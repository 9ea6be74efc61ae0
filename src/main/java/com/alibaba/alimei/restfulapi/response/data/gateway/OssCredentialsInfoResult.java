/*
 * Pairs OSS credentials with the object location they apply to, and reports the pair as usable
 * only when both parts are present.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway;

public class OssCredentialsInfoResult {

    private OssCredential ossCredentials;

    private OssObjectInfo ossObjectInfo;

    public OssCredential getOssCredentials() {
        return ossCredentials;
    }

    public OssObjectInfo getOssObjectInfo() {
        return ossObjectInfo;
    }

    /**
     * Checks presence only, so empty fields inside either part still pass.
     */
    public boolean isValid() {
        return ossCredentials != null && ossObjectInfo != null;
    }

    public void setOssCredentials(OssCredential ossCredentials) {
        this.ossCredentials = ossCredentials;
    }

    public void setOssObjectInfo(OssObjectInfo ossObjectInfo) {
        this.ossObjectInfo = ossObjectInfo;
    }

    @Override
    public String toString() {
        // A part that is not set prints as null.
        return "OssCredentialsInfoResult: [ossCredentials=" + ossCredentials + ", ossObjectInfo: " + ossObjectInfo + "]";
    }
}
