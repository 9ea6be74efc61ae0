/*
 * Holds one upload id string behind a getter and setter; the field itself is package-private.
 */
package com.alibaba.alimei.restfulapi.response.data.openfire;

public class UploadId {

    String uploadid;

    public String getUploadid() {
        return uploadid;
    }

    public void setUploadid(String uploadid) {
        this.uploadid = uploadid;
    }
}
