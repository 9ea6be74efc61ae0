/*
 * Sync parameters for one folder, kept in SyncRequestModel's folder list. Only the fields set by a
 * constructor are filled; the rest stay zero or null until assigned.
 */
package com.alibaba.alimei.contacts.model;

public class Folder {

    public int folderType;
    public String syncKey;
    public String folderId;
    public int windowSize;
    public String oldestItemId;
    public int support;
    public int filterType;
    public int summarySize;

    /**
     * Constructors that take no sync key use the string "0".
     */
    public Folder(int folderType) {
        this("0", folderType);
    }

    /**
     * windowSize is the only extra field set; support, filterType and summarySize stay zero.
     */
    public Folder(int folderType, int windowSize) {
        this("0", folderType);
        this.windowSize = windowSize;
    }

    public Folder(String syncKey, int folderType) {
        this.syncKey = syncKey;
        this.folderType = folderType;
    }

    /**
     * Same result as the two-argument form followed by setting windowSize, but with a caller-given
     * sync key.
     */
    public Folder(String syncKey, int folderType, int windowSize) {

        this.syncKey = syncKey;
        this.folderType = folderType;
        this.windowSize = windowSize;
    }
}
