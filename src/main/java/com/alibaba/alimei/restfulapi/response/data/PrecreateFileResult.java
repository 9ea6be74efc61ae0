/*
 * Result type of precreateFile callbacks, holding one upload id string with a getter and setter.
 */
package com.alibaba.alimei.restfulapi.response.data;

public class PrecreateFileResult {

    public String uploadid;

    public String getUploadid() {
        return uploadid;
    }

    public void setUploadid(String uploadid) {
        this.uploadid = uploadid;
    }
}
