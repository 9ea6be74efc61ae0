package com.alibaba.alimei.restfulapi.request.data;

/**
 * Data of a QR code login confirmation: the scanned code.
 */
public class LoginQrcodeRequestData extends RestfulBaseRequestData {

    public String qrcode;

    public LoginQrcodeRequestData(String qrcode) {
        this.qrcode = qrcode;
    }
}
