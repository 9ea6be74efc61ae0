package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer of creating a file from uploaded slices: the id of the new file item.
 */
public class CreateFileRespData {

    private String itemId;

    public String getItemId() {
        return itemId;
    }
}
