package com.alibaba.alimei.eas.jni;

/**
 * Callback for fetchMailDetailV2: success, an error code, the total and the fetched size, the
 * attachment id and an error message.
 */
public interface EasRpcMailDetailCallbackV2 {

    Object onResult(Object param, boolean success, long errorCode, long allSize, long downloadedSize, String attachId, String errorMessage);
}
