/*
 * Holds a mutable bean with a default sender address and a display name, plus whatever
 * RestfulBaseRequestData supplies.
 */
package com.alibaba.alimei.restfulapi.data.contact;

import com.alibaba.alimei.restfulapi.request.data.RestfulBaseRequestData;

public class PersonalInfo extends RestfulBaseRequestData {
    /**
     * Both fields stay null until set, and the setters store any value, including null or empty,
     * without checks.
     */
    private String defaultSendEmail;
    private String mailDisplayName;

    public String getDefaultSendEmail() {
        return this.defaultSendEmail;
    }

    public String getMailDisplayName() {
        return this.mailDisplayName;
    }

    public void setDefaultSendEmail(String defaultSendEmail) {
        this.defaultSendEmail = defaultSendEmail;
    }

    public void setMailDisplayName(String mailDisplayName) {
        this.mailDisplayName = mailDisplayName;
    }

}
