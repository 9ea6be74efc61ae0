package com.alibaba.alimei.restfulapi.request.data;

/**
 * Data of an image check code answer: the session and the code the user read.
 */
public class VerifyImageCheckCodeRequestData extends RestfulBaseRequestData {

    public String sessionId;

    public String code;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
