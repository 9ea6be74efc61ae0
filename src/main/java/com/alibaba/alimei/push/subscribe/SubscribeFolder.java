package com.alibaba.alimei.push.subscribe;

/**
 * One folder of an account's push subscription, sent to the push server in the syncFolders
 * parameter of /subscribe/v1 (as JSON: folderId, folderType).
 */
public class SubscribeFolder {
    /**
     * The contact folder's server id and type (9, the server's contact folder type).
     */
    private static final String CONTACT_FOLDER_ID = "contacts";
    private static final String CONTACT_FOLDER_TYPE = "9";

    private final String folderId;
    private final String folderType;

    public SubscribeFolder(String folderId, String folderType) {
        this.folderId = folderId;
        this.folderType = folderType;
    }

    public static SubscribeFolder newContactFolderInstance() {
        return new SubscribeFolder(CONTACT_FOLDER_ID, CONTACT_FOLDER_TYPE);
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderType() {
        return folderType;
    }

    @Override
    public String toString() {
        return folderId + "_" + folderType;
    }
}
