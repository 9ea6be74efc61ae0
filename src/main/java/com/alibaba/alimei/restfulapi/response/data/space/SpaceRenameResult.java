package com.alibaba.alimei.restfulapi.response.data.space;

/**
 * Answer of a rename: the item id of the renamed item (the server may give it a new one).
 */
public class SpaceRenameResult {
    public String itemId;

    public String getItemId() {
        return itemId;
    }
}
