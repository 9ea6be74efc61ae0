/*
 * Base for per-folder item sync results, holding the state the subclasses share: the sync key,
 * folder id and type, the more flag, the oldest item id and a force-full-sync flag. Each of these
 * has plain accessors, while errorCode has only a getter.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

/**
 * 同步操作结果的基类
 */
public class SyncResult {

    private String syncKey;

    private String folderId;

    private int folderType;

    private boolean more;

    private String oldestItemId;

    private boolean forceFullSync;

    /** Set when the server could not sync this folder; the old sync key then stays. */
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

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

    public boolean isMore() {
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

    public boolean isForceFullSync() {
        return forceFullSync;
    }

    public void setForceFullSync(boolean forceFullSync) {
        this.forceFullSync = forceFullSync;
    }

    @Override
    public String toString() {
        // Prints the fields as a bare comma-separated list with no class name or brackets, and
        // leaves out errorCode.
        return "syncKey=" + syncKey + ", folderId=" + folderId + ", folderType=" + folderType + ", more="
                + more + ", oldestItemId=" + oldestItemId + ", forceFullSync=" + forceFullSync;
    }

}
