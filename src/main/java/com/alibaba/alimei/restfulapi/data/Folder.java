package com.alibaba.alimei.restfulapi.data;

/**
 * A mail folder in a folder sync: its server id, parent, name, type, unread count, the user's
 * order, whether it is a POP folder, and the account that owns it when it is shared.
 */
public class Folder extends Item {

    public String folderId;

    public String parentId;

    public String name;

    public int type;

    public int unread;

    public int order;

    public boolean pop;

    public String ownerEmail;

    /** The folder's depth in its IMAP path; set by the IMAP folder sync. */
    public int level;

    public String getFolderId() {
        return folderId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getUnread() {
        return unread;
    }

    public int getOrder() {
        return order;
    }

    public boolean isPop() {
        return pop;
    }
}
