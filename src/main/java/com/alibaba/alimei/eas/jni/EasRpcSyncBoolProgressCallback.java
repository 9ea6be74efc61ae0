package com.alibaba.alimei.eas.jni;

/**
 * Callback shared by syncMailsBefore and syncMailsSince; declares no methods.
 */
public interface EasRpcSyncBoolProgressCallback {
}
