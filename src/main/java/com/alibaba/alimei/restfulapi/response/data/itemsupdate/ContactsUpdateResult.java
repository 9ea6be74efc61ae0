package com.alibaba.alimei.restfulapi.response.data.itemsupdate;

import java.util.List;

/**
 * The answer to a contacts update: the status of the whole request and one result per contact,
 * in the order they were sent.
 */
public class ContactsUpdateResult {

    private int resultCode;

    private List<SingleContactUpdateResult> contactsResult;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<SingleContactUpdateResult> getContactsResult() {
        return contactsResult;
    }

    public void setContactsResult(List<SingleContactUpdateResult> contactsResult) {
        this.contactsResult = contactsResult;
    }
}
