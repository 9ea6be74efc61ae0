package com.alibaba.alimei.restfulapi.request.data;

import com.alibaba.alimei.restfulapi.data.Mail;

import java.util.List;

/**
 * Data of a mail update (send, save draft, read, star, move, delete, tag): the changed mails,
 * each with its action, sent as {"mails":[...]}.
 */
public class ItemsUpdateRequestData extends RestfulBaseRequestData {

    private List<Mail> mails;

    public void setMails(List<Mail> mails) {
        this.mails = mails;
    }
}
