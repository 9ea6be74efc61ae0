/*
 * Request data holding one display-name string on top of RestfulBaseRequestData; the setter stores
 * it and the getter returns it unchanged.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

public class MailDisplayName extends RestfulBaseRequestData {

    private String mailDisplayName;

    public void setMailDisplayName(String mailDisplayName) {
        this.mailDisplayName = mailDisplayName;
    }

    public String getMailDisplayName() {
        return mailDisplayName;
    }
}
