package com.alibaba.alimei.eas.jni;

/**
 * Progress callback shared by syncMailsBefore, syncMailsSince and the attachment downloads:
 * success, an error code, the total and the done size, and the time left. What it returns is
 * handed back to the service.
 */
public interface EasRpcSyncBoolProgressCallback {

    Object onResult(Object param, boolean success, long errorCode, long allSize, long downloadSize, String remainTime);
}
