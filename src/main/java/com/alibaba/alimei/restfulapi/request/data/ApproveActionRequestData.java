/*
 * Carries an approval action on a mail: the mail id, the action string and a nested user whose
 * mime type is always alimail_mt_approval.
 */
package com.alibaba.alimei.restfulapi.request.data;

public class ApproveActionRequestData extends RestfulBaseRequestData {
    public String mailId;
    public String action;
    public SpaceHolder user;

    public ApproveActionRequestData(String id, String actionStr) {
        mailId = "";
        action = "";
        user = new SpaceHolder();
        // The arguments replace the empty-string defaults, so a null id or action leaves that
        // field null.
        this.mailId = id;
        this.action = actionStr;
    }

    class SpaceHolder {
        String mimeType;

        SpaceHolder() {
            mimeType = "alimail_mt_approval";
        }
    }
}
