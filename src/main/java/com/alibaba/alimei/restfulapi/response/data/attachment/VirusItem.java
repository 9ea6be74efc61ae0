package com.alibaba.alimei.restfulapi.response.data.attachment;

/**
 * The scan result code of one attachment, by the attachment's id.
 */
public class VirusItem {
    private String id;
    private int result;

    public String getId() {
        return id;
    }

    public int getResult() {
        return result;
    }
}
