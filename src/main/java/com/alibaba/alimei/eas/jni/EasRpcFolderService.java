package com.alibaba.alimei.eas.jni;

/**
 * Obtained from AliEasSDK.getFolderService; syncFolders reports only through its callback.
 */
public abstract class EasRpcFolderService {
    public abstract void syncFolders(String account, EasRpcSyncFolderCallback callback);
}
