package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.data.MailSearchItem;

import java.util.List;

/**
 * One page of a server mail search (by keyword, or by tag and time range): the number of mails
 * that match and the mails of this page.
 */
public class MailSearchResult {

    private int total;

    private List<MailSearchItem> mailList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<MailSearchItem> getMailList() {
        return mailList;
    }

    public void setMailList(List<MailSearchItem> mailList) {
        this.mailList = mailList;
    }

    @Override
    public String toString() {
        return "MailSearchResult [total=" + total + ", mailList=" + mailList + "]";
    }
}
