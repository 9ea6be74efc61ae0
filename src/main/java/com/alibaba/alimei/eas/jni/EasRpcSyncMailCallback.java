package com.alibaba.alimei.eas.jni;

/**
 * Callback for syncMails; declares no methods, so any implementation fits.
 */
public interface EasRpcSyncMailCallback {
}
