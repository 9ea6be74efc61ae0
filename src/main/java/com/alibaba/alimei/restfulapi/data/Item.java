package com.alibaba.alimei.restfulapi.data;

/**
 * An item of a sync or update: its server id and, in an update, the action done to it.
 */
public class Item {

    public int action;

    public String itemId;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
