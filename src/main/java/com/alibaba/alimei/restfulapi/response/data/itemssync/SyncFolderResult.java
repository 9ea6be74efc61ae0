/*
 * Holds the result of a folder-list sync: the new sync key, whether the sync was full or
 * incremental, and the folders. Unlike the item results, it does not extend SyncResult and keeps
 * its own sync key. setFolders stores the list and sorts each folder by action code into added
 * (1), changed (2) and deleted (3) lists, which getAddedFoldrs, getChangedFoldrs and
 * getDeletedFoldrs return. getCount counts the whole list.
 */
package com.alibaba.alimei.restfulapi.response.data.itemssync;

import com.alibaba.alimei.restfulapi.data.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹item、同步操作
 */
public class SyncFolderResult {

    /**
     * 全量同步
     */
    public static final int SYNC_TYPE_FULL = 0;

    /**
     * 增量同步
     */
    public static final int SYNC_TYPE_INCREMENTAL = 1;

    private String syncKey;

    /**
     * The setter takes any int; an unset field reads 0, which equals SYNC_TYPE_FULL.
     */
    private int syncType;

    private List<Folder> folders;

    private List<Folder> addedFolders;

    private List<Folder> deleteFolders;

    private List<Folder> changedFolders;

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    public void setFolders(List<Folder> folders) {
        this.folders = folders;
        // Null or empty input returns before the derived lists exist, so on a fresh object their
        // getters return null.
        if (null == this.folders || this.folders.size() <= 0) {
            return;
        }
        addedFolders = new ArrayList<Folder>();
        deleteFolders = new ArrayList<Folder>();
        changedFolders = new ArrayList<Folder>();
        int action = 0;
        int addAction = 1;
        int changeAction = 2;
        int deleteAction = 3;
        // Folders whose action is not 1, 2 or 3 go into no derived list but still count in
        // getCount.
        for (Folder folder : folders) {
            action = folder.getAction();
            if (action == addAction) {
                addedFolders.add(folder);
            } else if (action == changeAction) {
                changedFolders.add(folder);
            } else if (action == deleteAction) {
                deleteFolders.add(folder);
            }
        }
    }

    public List<Folder> getAddedFoldrs() {
        return addedFolders;
    }

    public List<Folder> getChangedFoldrs() {
        return changedFolders;
    }

    public List<Folder> getDeletedFoldrs() {
        return deleteFolders;
    }

    public int getCount() {
        return null == folders ? 0 : folders.size();
    }

    @Override
    public String toString() {
        return "SyncFolderResult [syncKey=" + syncKey + ", syncType=" + syncType
                + ", addedFolders=" + addedFolders + ", deleteFolders=" + deleteFolders
                + ", changedFolders=" + changedFolders + "]";
    }

}
