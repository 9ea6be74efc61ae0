/*
 * Request body holding one mail id, given at construction and changeable later, serialized through
 * the inherited toJson.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class SetAsTodoRequestData extends RestfulBaseRequestData {

    public String mailId;

    public SetAsTodoRequestData(String mailId) {
        this.mailId = mailId;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }
}
