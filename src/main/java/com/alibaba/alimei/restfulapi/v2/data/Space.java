package com.alibaba.alimei.restfulapi.v2.data;

/**
 * A space (a user's or a project's storage) as the v2 space sync returns it.
 */
public class Space extends ItemV2 {

    private String bizType;

    private String mimeBoxKey;

    public String getBizType() {
        return bizType;
    }

    public String getMimeBoxKey() {
        return mimeBoxKey;
    }
}
