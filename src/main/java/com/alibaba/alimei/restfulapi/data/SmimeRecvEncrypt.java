package com.alibaba.alimei.restfulapi.data;

/**
 * Values of a received mail's x-aliyun-smime-recv-encrypt header (MailExtHeader.smimeRecvEncrypt):
 * "1" is a mail that was decrypted (MailExtHeader.isSmimeRecvEncrypt); the others say why it was
 * not.
 */
public enum SmimeRecvEncrypt {
    ENCRYPT_SUCCESS("1"),
    ENCRYPT_BAD_DATA("2"),
    ENCRYPT_NOT_VALID("3"),
    ENCRYPT_NO_KEY("4"),
    ENCRYPT_NEED_DECRYPT("5");

    private final String value;

    SmimeRecvEncrypt(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
