/*
 * Pairs raw ICS calendar text with the MMSUser it belongs to for a parse request. The constructor
 * requires both, and setters can replace either.
 */
package com.alibaba.alimei.restfulapi.request.data;

/**
 * 解析ICS日历内容请求参数
 *
 */

public class CalendarParseICSRequestData extends RestfulBaseRequestData {
    /**
     * ics内容 (必选)
     */
    private String content;
    /**
     * MMSUser (必选)
     */
    private MMSUser user;

    public CalendarParseICSRequestData(String content, MMSUser user) {
        this.content = content;
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored user reference itself, so changes made to it show up in this request.
     */
    public MMSUser getUser() {
        return user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUser(MMSUser user) {
        this.user = user;
    }
}
