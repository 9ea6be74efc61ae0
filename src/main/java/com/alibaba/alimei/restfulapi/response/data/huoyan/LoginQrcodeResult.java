package com.alibaba.alimei.restfulapi.response.data.huoyan;

/**
 * Answer of confirming a QR code login: its code and message.
 */
public class LoginQrcodeResult {

    private int resultCode;

    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
