/*
 * Declares the two calls MailGroupMemberPresenter makes on its view: showMembers with a more-pages
 * flag and the loaded contacts, and showError with the failure.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.List;

import mvp.BaseDetailPresenter;

public class MailGroupMemberView extends BaseDetailPresenter<MailGroupSearchPresenter> {
    public void showMembers(boolean hasMore, List<ContactItemModel> models) {
        throw null;
    }

    public void showError(AlimeiSdkException e) {
        throw null;
    }
}
