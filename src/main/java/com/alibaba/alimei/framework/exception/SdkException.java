package com.alibaba.alimei.framework.exception;

import com.alibaba.alimei.framework.SDKError;

/**
 * The failure type of the SDK listeners (SDKListener and the displayer observers).
 * AlimeiSdkException, which the framework builds, is the one kind there is.
 */
public abstract class SdkException extends Exception {

    private static final long serialVersionUID = 1L;

    protected SdkException(String message) {
        super(message);
    }

    protected SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public abstract SDKError getApiError();

    public abstract String getErrorMsg();

    public abstract boolean isNetworkError();
}
