package com.alibaba.alimei.eas.jni;

/**
 * Callback for fetchMailDetail: onSuccess when a step of the fetch is done, onTempFailed when it
 * failed and may be tried again. Both do nothing here, so a caller overrides only what it reads.
 */
public abstract class EasRpcMailDetailCallback {

    public void onTempFailed(int step, int code, String message) {
    }

    public void onSuccess(int step, String message) {
    }
}
