/*
 * A detail presenter bound to ContactDetailPresenter that declares the display calls a contact
 * detail screen takes. These are a contact with its company record and mail group detail plus base
 * and showDetail flags, an error with an empty flag, a list of mail snippets, a message, a single
 * key and value pair, and a close request.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import com.alibaba.alimei.contact.model.CompanyContactModel;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contact.model.OrgMailGroupDetail;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import mvp.BaseDetailPresenter;

import java.util.List;

public class ContactView extends BaseDetailPresenter<ContactDetailPresenter> {

    public void showContact(boolean base, ContactModel contact, CompanyContactModel company,
            OrgMailGroupDetail detail, boolean showDetail) {
        throw null;
    }

    public void showError(boolean empty, AlimeiSdkException error) {
        throw null;
    }

    public void showSnippets(List<MailSnippetModel> models) {
        throw null;
    }

    public void showMessage(String message) {
        throw null;
    }

    public void showPair(String key, String value) {
        throw null;
    }

    public void onRequestClose() {
        throw null;
    }
}
