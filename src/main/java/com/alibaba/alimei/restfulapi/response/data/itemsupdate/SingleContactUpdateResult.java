package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

/**
 * The server's answer for one added or changed contact: its server id, its box and the name
 * spellings the server computed.
 */
public class SingleContactUpdateResult {

    private String itemId;

    private int folderType;

    private String nameInPinyin;

    private String nameInJianpin;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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
}
