/*
 * Holds the outcome of a mail search: a total count and a list of MailSearchItem entries.
 */
package com.alibaba.alimei.restfulapi.response.data;

import com.alibaba.alimei.restfulapi.data.MailSearchItem;

import java.util.List;

/**
 * 邮件搜索
 */
public class SearchMailResult {

    /**
     * Set on its own; nothing in this class ties it to mailList.size().
     */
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
        return "SearchMailResult [total=" + total + ", mailList=" + mailList + "]";
    }

}
