/*
 * Pairs a mail id with a session id. The constructor sets both, and the setters can change either
 * one afterwards.
 */
package com.alibaba.alimei.restfulapi.request.data;

/**
 * 创建悟空会话和mail的关系
 */
public class CreateWukongImAndMailRelationRequestData extends RestfulBaseRequestData {

    /**
     * These fields are package-private, so code in this package can read or write them directly as
     * well as through the accessors.
     */
    String mailId;
    String wukongSessionId;
    public CreateWukongImAndMailRelationRequestData(String mailId, String wukongSessionId) {
        this.mailId  = mailId;
        this.wukongSessionId = wukongSessionId;
    }

    public String getMailId() {
        return mailId;
    }

    public String getWukongSessionId() {
        return wukongSessionId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public void setWukongSessionId(String wukongSessionId) {
        this.wukongSessionId = wukongSessionId;
    }
}
