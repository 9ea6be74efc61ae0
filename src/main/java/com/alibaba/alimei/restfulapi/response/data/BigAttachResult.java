package com.alibaba.alimei.restfulapi.response.data;

/**
 * Answer of turning an uploaded file into a big attachment: the attachment's id.
 */
public class BigAttachResult {

    private String attachId;

    public String getAttachId() {
        return attachId;
    }
}
