/*
 * Carries one personal contact as plain fields on top of Item, each with a getter and a setter and
 * no checks. folderId and folderType place the contact in a folder. extend holds further entries
 * as ContactItemExtend objects.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.data.Item;
import java.util.List;

/**
 * A personal contact as the contact sync and update calls carry it.
 */
public class ContactItem extends Item {

    private String name;

    private String email;

    private String mobile;

    private String avatarAddr;

    private String remark;

    private String folderId;

    /**
     * folderType has no named values here; left unset it reads 0, while an unset folderId reads
     * null.
     */
    private int folderType;

    /**
     * nameInPinyin and nameInJianpin are set apart from name; nothing in this class derives them
     * from it or keeps them in step when name changes.
     */
    private String nameInPinyin;

    private String nameInJianpin;

    private List<ContactItemExtend> extend;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatarAddr() {
        return avatarAddr;
    }

    public void setAvatarAddr(String avatarAddr) {
        this.avatarAddr = avatarAddr;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getNameInPinyin() {
        return nameInPinyin;
    }

    public void setNameInPinyin(String nameInPinyin) {
        this.nameInPinyin = nameInPinyin;
    }

    public String getNameInJianpin() {
        return nameInJianpin;
    }

    public void setNameInJianpin(String nameInJianpin) {
        this.nameInJianpin = nameInJianpin;
    }

    public List<ContactItemExtend> getExtend() {
        return extend;
    }

    /**
     * The list is stored as given, not copied, so later changes to it through either reference
     * show in this item; it stays null until set.
     */
    public void setExtend(List<ContactItemExtend> extend) {
        this.extend = extend;
    }
}
