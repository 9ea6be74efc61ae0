package com.alibaba.alimei.restfulapi.request.data;

/**
 * Data of a web token request: the access token it is exchanged for, its lifetime and meta data.
 */
public class WebTokenRequestData extends RestfulBaseRequestData {

    public String accesstoken;

    public int timeOut;

    public String meta;

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }
}
