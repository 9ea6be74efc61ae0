/*
 * One contact entry of an update request. It holds an action code, a folder type, the contact's
 * basic fields and an optional list of extra ContactExtend pairs.
 */
package com.alibaba.alimei.contacts.model;

import java.util.ArrayList;

public class ContactItemRequest {
    public int action;
    public int folderType;
    public String itemId;
    public String name;
    public String email;
    public String nameInPinyin;
    public String nameinJianpin;
    public String mobile;
    public String remark;
    public String folderId;
    public ArrayList<ContactExtend> extend;

    /**
     * Sets only action, folder type, item id and email. Name, mobile and extend stay null.
     */
    public ContactItemRequest(int action, int folderType, String itemId, String email) {
        this.action = action;
        this.itemId = itemId;
        this.email = email;
        this.folderType = folderType;
    }

    /**
     * Name-only form, in which itemId, email and extend stay null.
     */
    public ContactItemRequest(int action, int folderType, String name) {
        this.action = action;
        this.folderType = folderType;
        this.name = name;
    }

    /**
     * Starts from the four-argument form and adds an empty extend list, so extend is non-null only
     * after this constructor or setExtent.
     */
    public ContactItemRequest(int action, int folderType, String itemId, String email, String name, String mobile, String remark) {
        this(action, folderType, itemId, email);
        this.name = name;
        this.mobile = mobile;
        this.remark = remark;
        extend = new ArrayList<ContactExtend>();

    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here.
     */
    public void setExtent(ArrayList<ContactExtend> extend) {
        this.extend = extend;
    }
}
