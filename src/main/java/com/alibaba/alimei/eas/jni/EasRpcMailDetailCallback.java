package com.alibaba.alimei.eas.jni;

/**
 * Callback for fetchMailDetail; declares no methods, so any implementation fits.
 */
public interface EasRpcMailDetailCallback {
}
