package com.alibaba.alimei.eas.jni;

/**
 * Callback shared by respondToMeeting, saveMail and sendMail; declares no methods.
 */
public interface EasRpcSyncStringCallback {
}
