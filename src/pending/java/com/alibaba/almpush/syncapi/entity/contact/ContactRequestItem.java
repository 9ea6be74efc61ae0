/*
 * One contact entry sent in an update request, carrying the action inherited from Item plus a
 * folder type, identifiers and profile fields. Three constructors fill different subsets: one
 * takes an id and an email, one takes only a name, and a full one chains to the first and also
 * creates an empty extend list. Any field the chosen constructor does not set stays null or zero
 * until its setter runs.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.syncapi.entity.Item;

import java.util.ArrayList;

public class ContactRequestItem extends Item {
    private int folderType;
    private String itemId;
    private String email;  //The email of contact address
    private String name;
    private String mobile;
    private String folderId;
    private String nameInPinyin;
    private String remark;
    private String nameinJianpin;
    /**
     * extend is non-null only after the seven-argument constructor or a setter call; the other two
     * constructors leave it null.
     */
    private ArrayList<ContactRequestItemExtend> extend;

    /**
     * action goes into the field inherited from Item, while name, mobile and remark stay null.
     */
    public ContactRequestItem(int action, int folderType, String itemId, String email) {
        this.action = action;
        this.itemId = itemId;
        this.email = email;
        this.folderType = folderType;
    }

    /**
     * Only action, folderType and name are set here, so itemId and email stay null.
     */
    public ContactRequestItem(int action, int folderType, String name) {
        this.action = action;
        this.folderType = folderType;
        this.name = name;
    }

    public ContactRequestItem(int action, int folderType, String itemId, String email, String name, String mobile, String remark) {
        // Delegating to the four-argument constructor sets action, folderType, itemId and email
        // first; the extra fields are filled afterwards.
        this(action, folderType, itemId, email);
        this.name = name;
        this.mobile = mobile;
        this.remark = remark;

        extend = new ArrayList<ContactRequestItemExtend>();
    }

    /**
     * Assigns the same field as setExtend, so either setter replaces the whole extend list.
     */
    public void setExtent(ArrayList<ContactRequestItemExtend> extent) {
        this.extend = extent;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getNameInPinyin() {
        return nameInPinyin;
    }

    public void setNameInPinyin(String nameInPinyin) {
        this.nameInPinyin = nameInPinyin;
    }

    public String getNameinJianpin() {
        return nameinJianpin;
    }

    public void setNameinJianpin(String nameinJianpin) {
        this.nameinJianpin = nameinJianpin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<ContactRequestItemExtend> getExtend() {
        return extend;
    }

    public void setExtend(ArrayList<ContactRequestItemExtend> extend) {
        this.extend = extend;
    }
}
