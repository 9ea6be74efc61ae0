package com.alibaba.alimei.restfulapi.data;

/**
 * A synced item: its server id and the change (action) it carries.
 */
public class Item {

    private String itemId;

    private int action;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
