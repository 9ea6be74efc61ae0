/*
 * A plain holder for a batch of contact items together with a sync key, a folder type and a
 * boolean more flag; it has no logic of its own.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import java.util.ArrayList;

public class ContactItems {

    /**
     * items starts null, so callers must set it before iterating what getItems returns.
     */
    private ArrayList<ContactItem> items;
    private String syncKey;
    private int folderType;
    private boolean more;

    public ArrayList<ContactItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContactItem> items) {
        this.items = items;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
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
}
