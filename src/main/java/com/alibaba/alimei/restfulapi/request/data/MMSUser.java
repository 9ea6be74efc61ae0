/*
 * A plain holder of a mime type and an email address, used as the user in
 * CalendarParseICSRequestData. Unlike the request classes here, it does not extend
 * RestfulBaseRequestData.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class MMSUser {
    private String mimeType;
    private String emailAddr;

    public MMSUser(String mimeType, String emailAddr) {
        this.mimeType = mimeType;
        this.emailAddr = emailAddr;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
