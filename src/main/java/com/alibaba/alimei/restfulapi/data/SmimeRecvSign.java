package com.alibaba.alimei.restfulapi.data;

/**
 * Values of a received mail's x-aliyun-smime-recv-sign header (MailExtHeader.smimeRecvSign): "1"
 * is a valid signature (MailExtHeader.isSmimeRecvSign); the others say what is wrong with it.
 */
public enum SmimeRecvSign {
    SIGN_SUCCESS("1"),
    SIGN_EXPIRED("2"),
    SIGN_UNTRUST("3"),
    SIGN_REVOKED("4"),
    SIGN_NOT_VALID("5"),
    SIGN_BAD_DATA("6");

    private final String value;

    SmimeRecvSign(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
