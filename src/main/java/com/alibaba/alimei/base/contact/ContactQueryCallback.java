package com.alibaba.alimei.base.contact;

import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answers of ContactInfoManager's queries; a caller overrides the answer of the query it asked.
 */
public abstract class ContactQueryCallback {

    public void queryAllEmailOpenIds(ArrayList<EmailOpenIdsModel> emailOpenIdsModels) {
    }

    /** The open ids of the emails asked for, keyed by email. */
    public void queryEmailOpenIds(HashMap<String, EmailOpenIdsModel> emailOpenIdsModels) {
    }
}
