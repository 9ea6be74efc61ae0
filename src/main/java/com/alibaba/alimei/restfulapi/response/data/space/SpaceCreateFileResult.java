package com.alibaba.alimei.restfulapi.response.data.space;

/**
 * Answer of a file creation from uploaded content: the item id the server gave the new file.
 */
public class SpaceCreateFileResult {
    public String itemId;

    public String getItemId() {
        return itemId;
    }
}
