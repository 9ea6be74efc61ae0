/*
 * Request body holding a display name and a default sending address, serialized through the
 * inherited toJson; the no-argument constructor leaves both null until the setters fill them.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class PersonalInfo extends RestfulBaseRequestData {

    private String mailDisplayName;
    private String defaultSendEmail;

    public PersonalInfo() {
    }

    /**
     * Stores both values as given, null included.
     */
    public PersonalInfo(String mailDisplayName, String defaultSendEmail) {
        this.mailDisplayName = mailDisplayName;
        this.defaultSendEmail = defaultSendEmail;
    }

    public String getDefaultSendEmail() {
        return defaultSendEmail;
    }

    public String getMailDisplayName() {
        return mailDisplayName;
    }

    public void setDefaultSendEmail(String defaultSendEmail) {
        this.defaultSendEmail = defaultSendEmail;
    }

    public void setMailDisplayName(String mailDisplayName) {
        this.mailDisplayName = mailDisplayName;
    }
}
