package com.alibaba.alimei.folder.sync;

import com.alibaba.alimei.big.AlimeiBig;

/**
 * Starts folder syncs of the current account. The result comes as the big_SyncV2Folder event.
 */
public final class FolderSyncManager {

    private static final FolderSyncManager INSTANCE = new FolderSyncManager();

    private FolderSyncManager() {
    }

    public static FolderSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param bizType folder type name, e.g. "FILE"
     * @param projectId project whose space is synced
     */
    public void syncFolder(String bizType, String projectId) {
        AlimeiBig.getFolderApi(null).syncFolderByBizType(bizType, projectId);
    }
}
