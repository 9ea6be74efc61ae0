package com.alibaba.alimei.restfulapi.request.data;

/**
 * Data of an image check code request: the picture size and the login session it is for.
 */
public class GetImageCheckCodeRequestData extends RestfulBaseRequestData {

    public int width;

    public int height;

    public String sessionId;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
