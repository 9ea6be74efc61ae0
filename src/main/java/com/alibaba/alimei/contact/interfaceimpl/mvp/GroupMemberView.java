/*
 * Declares showMembers, which takes two flags and a list of objects, and showError, which takes an
 * AlimeiSdkException.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.List;

import mvp.BaseDetailPresenter;

public class GroupMemberView extends BaseDetailPresenter<MailGroupPresenter> {
    public void showMembers(boolean more, List<Object> objects, boolean hasMore) {
        throw null;
    }

    public void showError(AlimeiSdkException e) {
        throw null;
    }
}
