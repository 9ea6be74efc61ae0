package com.alibaba.alimei.eas.jni;

/**
 * Callback for syncFolders; declares no methods, so any implementation fits.
 */
public interface EasRpcSyncFolderCallback {
}
