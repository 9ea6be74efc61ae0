package com.alibaba.alimei.restfulapi.auth;

/**
 * An image check code: the picture as base64.
 */
public class ImageCheckcodeResult {

    private String imgBase64;

    public String getImgBase64() {
        return imgBase64;
    }
}
