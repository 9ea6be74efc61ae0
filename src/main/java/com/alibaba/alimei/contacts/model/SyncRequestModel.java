/*
 * Sync request body whose Folder list starts empty, so callers add folders before calling ToJson.
 */
package com.alibaba.alimei.contacts.model;

import java.util.ArrayList;

public class SyncRequestModel extends BaseJsonModel {

    public ArrayList<Folder> folders;

    public SyncRequestModel() {
        folders = new ArrayList<Folder>();
    }
}
