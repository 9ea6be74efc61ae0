/*
 * A per-contact update result that extends UpdateItem with two name fields, nameInPinyin and
 * nameInJianpin, and an int updateIndex. All three are plain stored values.
 */
package com.alibaba.almpush.syncapi.entity.contact;

import com.alibaba.almpush.syncapi.entity.UpdateItem;

public class UpdateContactItem extends UpdateItem {
    private String nameInPinyin;
    private String nameInJianpin;
    /**
     * updateIndex stays 0 unless setUpdateIndex is called.
     */
    private int updateIndex;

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

    public int getUpdateIndex() {
        return updateIndex;
    }

    public void setUpdateIndex(int index) {
        this.updateIndex = index;
    }
}
