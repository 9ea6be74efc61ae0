/*
 * Holds the parameters for syncing one folder: sync key, folder id, folder type, filter type and
 * account, oldest item id, window size, support and summary size. Each constructor sets only some
 * of them, and the rest keep Java defaults: null for strings and 0 for ints. Callers such as the
 * calendar request builder can start from a short constructor and fill in the rest through the
 * setters.
 */
package com.alibaba.almpush.syncapi.entity;

public class SyncMailboxBaseRequest {
	private String syncKey;
	private String folderId;
	private int folderType;
	private int filterType;
	private String filterAccount;
	private String oldestItemId;
	private int windowSize;
	private int support;
	private int summarySize;
	
	public SyncMailboxBaseRequest() {}

	/**
	 * Delegates with sync key "0"; folderId stays null and windowSize stays 0.
	 */
	public SyncMailboxBaseRequest(int folderType) {
        this("0", folderType);
    }

    /**
     * Reuses the two-argument constructor, so the sync key is "0", then adds the window size.
     */
    public SyncMailboxBaseRequest(int folderType, int windowSize) {
        this("0", folderType);
        this.windowSize = windowSize;
    }

    public SyncMailboxBaseRequest(String syncKey, int folderType) {
        this.syncKey = syncKey;
        this.folderType = folderType;
    }

    public SyncMailboxBaseRequest(String syncKey, int folderType, int windowSize) {
        this.syncKey = syncKey;
        this.folderType = folderType;
        this.windowSize = windowSize;
    }

    public SyncMailboxBaseRequest(String folderId, String syncKey, int folderType, int windowSize) {
        this.folderId = folderId;
        this.syncKey = syncKey;
        this.folderType = folderType;
        this.windowSize = windowSize;
    }

    /**
     * Both folderType and filterType are ints and are passed in that order, so swapping them at a
     * call site still compiles.
     */
    public SyncMailboxBaseRequest(String folderId, String syncKey, int folderType, int filterType, int windowSize) {
        this.folderId = folderId;
        this.syncKey = syncKey;
        this.filterType = filterType;
        this.folderType = folderType;
        this.windowSize = windowSize;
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
}
