package com.alibaba.alimei.restfulapi.response.data.space;

/**
 * Answer of a directory creation: the item id the server gave the new directory.
 */
public class SpaceCreateDirResult {
    public String itemId;

    public String getItemId() {
        return itemId;
    }
}
