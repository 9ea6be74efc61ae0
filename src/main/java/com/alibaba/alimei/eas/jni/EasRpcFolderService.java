package com.alibaba.alimei.eas.jni;

/**
 * Obtained from AliEasSDK.getFolderService; syncFolder reports only through its callback. The
 * sync key "0" asks for every folder, a stored key for the changes since then.
 */
public abstract class EasRpcFolderService {
    public abstract void syncFolder(String syncKey, EasRpcSyncFolderCallback callback);
}
