/*
 * A concrete class with empty methods, so a caller overrides only the ContactManager results it
 * asked for. Any other result arrives at an empty method and is ignored.
 */
package com.alibaba.alimei.biz.base.ui.library.contact;

import com.alibaba.alimei.contact.model.BlackContactModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.contact.model.UserSelfContactModel;

import java.util.List;

/**
 * Results of ContactManager's queries; a caller overrides the ones it asks for.
 */
public class ContactQueryCallback {

    public void onBlackContactsLoaded(List<BlackContactModel> models) {
    }

    public void onContactsSearched(String keyword, List<SearchContactModel> models) {
    }

    public void onUserSelfLoaded(UserSelfContactModel contact) {
    }

    /**
     * onSuccess and onFailure answer the mail-group browser's query.
     */
    public void onSuccess(ContactResult result) {
    }

    public void onFailure() {
    }
}
