/*
 * Carries the parameters of a request that syncs the items of one folder: the sync key, the
 * folder's id, type and ACL, filters, window and summary sizes, and the oldest item id. The sync
 * key is normalised on the way in. Code that goes through the constructors or setSyncKey therefore
 * holds a non-blank key, while setSyncKeyWithoutDefaultValue and direct writes to the public
 * fields skip that step.
 */
package com.alibaba.alimei.restfulapi.request.data;

/**
 * item操作节点
 */
public class SyncItemBaseRequestData extends RestfulBaseRequestData {

    /**
     * Key stored in place of a null or blank key; setSyncKey falls back to it.
     */
    public static final String DEFAULT_SYNCKEY = "0";

    public String syncKey;

    public String folderId;

    public int folderType;

    public String folderAcl;

    public String oldestItemId;

    /**
     * Starts with the default key by delegating to the String constructor, which runs it through
     * setSyncKey.
     */
    public SyncItemBaseRequestData() {
        this(DEFAULT_SYNCKEY);
        this.syncKey = DEFAULT_SYNCKEY;
    }

    public SyncItemBaseRequestData(String syncKey) {
        setSyncKey(syncKey);
    }

    public String getSyncKey() {
        return syncKey;
    }

    /**
     * A null key, or one that is only whitespace such as "  " whose trim has length 0, is replaced
     * with DEFAULT_SYNCKEY. Any other value is stored as given, untrimmed.
     */
    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
        if (this.syncKey == null || this.syncKey.trim().length() == 0) {
            this.syncKey = DEFAULT_SYNCKEY;
        }
    }

    // 保留原有字符串，不使用默认值 syncKey = 0
    public void setSyncKeyWithoutDefaultValue(String syncKey) {
        // Nothing is checked here, so a null or blank key is stored as it is.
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

    public int filterType;

    public String filterAccount;

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String getFilterAccount() {
        return filterAccount;
    }

    public void setFilterAccount(String filterAccount) {
        this.filterAccount = filterAccount;
    }

    public String getOldestItemId() {
        return oldestItemId;
    }

    public void setOldestItemId(String oldestItemId) {
        this.oldestItemId = oldestItemId;
    }

    public int windowSize;

    public int support;

    public int summarySize;

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getSummarySize() {
        return summarySize;
    }

    public void setSummarySize(int summarySize) {
        this.summarySize = summarySize;
    }

    /**
     * Whether the folder is synced as a group (mail list) folder; left out of the request when
     * null.
     */
    public Boolean groupSync;

    public void setGroupSync(Boolean groupSync) {
        this.groupSync = groupSync;
    }

    public String getFolderAcl() {
        return folderAcl;
    }

    public void setFolderAcl(String folderAcl) {
        this.folderAcl = folderAcl;
    }

}
