/*
 * Request body carrying a mail id, its sender and a language tag, serialized through the inherited
 * toJson.
 */
package com.alibaba.alimei.restfulapi.request.data;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;

public class SpamRecallRequestData extends RestfulBaseRequestData {
    public String mailId;
    public String mailFrom;
    public String lang;

    public SpamRecallRequestData(String mailId, String mailFrom) {
        this.mailId = mailId;
        this.mailFrom = mailFrom;
        // The language is read once from the global configuration here; there is no setter, so
        // later language changes do not reach this object.
        this.lang = AlimeiResfulApi.getConfiguration().getLanguage();
    }

    public String getMailFrom() {
        return mailFrom;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailFrom(String mailFrom) {
        this.mailFrom = mailFrom;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }
}
