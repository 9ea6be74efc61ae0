package com.alibaba.alimei.eas.jni;

/**
 * Error codes of the native EAS library, carried by EasException; the value is the number handed on in AlimeiSdkException.
 */
public enum EASERRORCODE {

    EAS_DEFAULT(0),
    EAS_EMAIL_ERROR(1),
    EAS_NET_ERROR(2),
    EAS_NET_CONNECT_TIMEOUT_ERROR(3),
    EAS_NET_SOCKET_RW_TIMEOUT_ERROR(4);

    private final int value;

    private EASERRORCODE(int value2) {
        this.value = value2;
    }

    public int getValue() {
        return this.value;
    }

}
