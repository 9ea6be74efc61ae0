/*
 * Names one OSS object by endpoint, bucket and object name, each a plain string that is null until
 * set.
 */
package com.alibaba.alimei.restfulapi.response.data.gateway;

public class OssObjectInfo {

    private String ossEndPoint;

    private String ossBucket;

    private String ossObject;

    public String getOssBucket() {
        return ossBucket;
    }

    public String getOssEndPoint() {
        return ossEndPoint;
    }

    public String getOssObject() {
        return ossObject;
    }

    public void setOssBucket(String ossBucket) {
        this.ossBucket = ossBucket;
    }

    public void setOssEndPoint(String ossEndPoint) {
        this.ossEndPoint = ossEndPoint;
    }

    public void setOssObject(String ossObject) {
        this.ossObject = ossObject;
    }

    @Override
    public String toString() {
        // Lists all three fields in declaration order, and any unset field prints as null, e.g.
        // OssObjectInfo: [ossEndPoint=null, ossBucket=b, ossObject=o].
        return "OssObjectInfo: [ossEndPoint=" + ossEndPoint + ", ossBucket=" + ossBucket + ", ossObject=" + ossObject + "]";
    }
}
