package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

import java.util.List;

/**
 * Answer of a mail update: the overall result code and one result per updated mail, in the
 * order the mails were sent.
 */
public class MailsUpdateResult {

    private int resultCode;

    private List<SingleMailUpdateResult> mailResults;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<SingleMailUpdateResult> getMailResults() {
        return mailResults;
    }

    public void setMailResults(List<SingleMailUpdateResult> mailResults) {
        this.mailResults = mailResults;
    }
}
