package com.alibaba.alimei.eas.jni;

/**
 * Callback for syncMails: the service hands back the folder's new sync key and the mail changes
 * as JSON. The default does nothing.
 */
public interface EasRpcSyncMailCallback {

    default void onJsonResponse(String syncKey, String jsonInfos) {
    }
}
