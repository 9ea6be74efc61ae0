package com.alibaba.alimei.sdk.oss.model;

/**
 * Where a big attachment is stored in OSS (bucket, end point) and the temporary credentials to
 * write it.
 */
public class OssInfoModel {
    public String bucket;
    public String endPoint;
    public String accessKeyId;
    public String accessKeySecret;
    public String accessToken;
    public String accessTokenExpiration;
}
