/*
 * Request body carrying an account and a session id, both null until assigned through the setters
 * or the public fields.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class SMSRequestData extends RestfulBaseRequestData {

    public String account;
    public String sessionId;

    public String getAccount() {
        return account;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
