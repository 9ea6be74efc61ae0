/*
 * Request body carrying a mail id, the sender address and a status value, serialized through the
 * inherited toJson.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class RevokeMailRequestData extends RestfulBaseRequestData {
    public static final String STATUS_UNREAD = "UNREAD";
    public static final String STATUS_ALL = "ALL";
    public String mailId;
    public String mailStatus = STATUS_ALL;
    public String senderEAddr;

    /**
     * mailStatus keeps its default STATUS_ALL here.
     */
    public RevokeMailRequestData(String mailId, String senderEAddr) {
        this.mailId = mailId;
        this.senderEAddr = senderEAddr;
    }

    /**
     * Meant for STATUS_UNREAD or STATUS_ALL, but any other string, or null, is stored as given and
     * replaces the default.
     */
    public RevokeMailRequestData(String mailId, String senderEAddr, String mailStatus) {
        this.mailId = mailId;
        this.senderEAddr = senderEAddr;
        this.mailStatus = mailStatus;
    }

    public String getMailId() {
        return mailId;
    }

    public String getMailStatus() {
        return mailStatus;
    }

    public String getSenderEAddr() {
        return senderEAddr;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public void setMailStatus(String mailStatus) {
        this.mailStatus = mailStatus;
    }

    public void setSenderEAddr(String senderEAddr) {
        this.senderEAddr = senderEAddr;
    }
}
