package com.alibaba.alimei.eas.jni;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;

/**
 * Callback shared by respondToMeeting, saveMail and sendMail: onJsonResponse carries the server's
 * answer, finish the end of the call (exp is null on success). Both defaults do nothing.
 */
public interface EasRpcSyncStringCallback {

    default void onJsonResponse(String serverId, String response) {
    }

    default void finish(String taskId, Object callbackData, AlimeiSdkException exp, int statusCode) {
    }
}
