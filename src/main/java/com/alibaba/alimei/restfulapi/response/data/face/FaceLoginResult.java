package com.alibaba.alimei.restfulapi.response.data.face;

/**
 * What a face login step gives for the face check: the signed request (sign, app_id, params).
 */
public class FaceLoginResult {

    public String sign;

    public String app_id;

    public String params;
}
