/*
 * Holds the sync state of one folder: sync key, folder id and type, a more flag, a force-full-sync
 * flag and the oldest item id. The fields are public and each has a plain getter and setter.
 */
package com.alibaba.almpush.syncapi.entity;

public class SyncBaseMailItems {

    /**
     * String fields stay null until set.
     */
    public String syncKey;
    public String folderId;
    public int folderType;
    public boolean more; // more changes flag
    /**
     * Defaults to false when not set.
     */
    public boolean forceFullSync;
    public String oldestItemId;

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    /**
     * Named getMore rather than isMore, in the same style as getForceFullSync.
     */
    public boolean getMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public String getOldestItemId() {
        return oldestItemId;
    }

    public void setOldestItemId(String oldestItemId) {
        this.oldestItemId = oldestItemId;
    }

    public boolean getForceFullSync() {
        return forceFullSync;
    }

    public void setForceFullSync(boolean forceFullSync) {
        this.forceFullSync = forceFullSync;
    }

}
