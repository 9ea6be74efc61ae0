/*
 * Plain holder for three strings, params, sign and app_id, with no logic.
 */
package com.alibaba.alimei.restfulapi.response.data.face;

/**
 * 人脸识别初始化信息
 */
public class FaceInitResult {
    public String params;

    public String sign;

    public String app_id;
}
