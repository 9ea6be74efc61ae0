package com.alibaba.alimei.eas.jni;

/**
 * Callback for syncFolder: the service hands back the new folder sync key and the folder changes
 * as JSON, then the outcome through onResult. Both do nothing here, so a caller overrides only
 * what it reads.
 */
public abstract class EasRpcSyncFolderCallback {

    public void onJsonResponse(String syncKey, String response) {
    }

    protected void onResult(Boolean result) {
    }
}
