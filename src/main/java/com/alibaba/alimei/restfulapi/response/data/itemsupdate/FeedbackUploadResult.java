package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

/**
 * Answer of a feedback upload: its result code.
 */
public class FeedbackUploadResult {

    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
