/*
 * Carries the parts of a mail: subject, body, separate to, cc and bcc address lists, and
 * attachment URIs. The class declares only getters, so each field holds whatever is assigned
 * elsewhere and is null by default.
 */
package com.alibaba.alimei.ui.library;

import android.net.Uri;

import com.alibaba.alimei.sdk.model.AddressModel;

import java.util.List;

public class MailDo {
    private String subject;
    private String body;
    
    private List<AddressModel> toAddressList;
    private List<AddressModel> ccAddressList;
    private List<AddressModel> bccAddressList;

    /**
     * Attachments are referenced by Uri rather than loaded content.
     */
    private List<Uri> attachmentList;

    public List<Uri> getAttachmentList() {
        return attachmentList;
    }

    public List<AddressModel> getBccAddressList() {
        return bccAddressList;
    }

    public String getBody() {
        return body;
    }

    public List<AddressModel> getCcAddressList() {
        return ccAddressList;
    }

    public String getSubject() {
        return subject;
    }

    public List<AddressModel> getToAddressList() {
        return toAddressList;
    }


}
