/*
 * Holds one item id string behind a getter and setter; the field itself is package-private.
 */
package com.alibaba.alimei.restfulapi.response.data.openfire;

public class OpenfileItemId {

    String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
