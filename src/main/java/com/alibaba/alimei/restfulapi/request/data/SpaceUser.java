/*
 * Holds one mime type, default alimail_mt_netdisk; it does not extend RestfulBaseRequestData, so
 * it has no toJson.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class SpaceUser {

    public String mimeType = "alimail_mt_netdisk";

    public SpaceUser() {

    }

    public SpaceUser(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

}
