/*
 * Plain holder for merchantId, bizNo and a long faceCertifyVersion, with no logic.
 */
package com.alibaba.alimei.restfulapi.response.data.face;

/**
 * 第二代人脸识别初始化接口
 */
public class FactInitNewResult {
    public String merchantId;

    public String bizNo;

    public long faceCertifyVersion;
}
