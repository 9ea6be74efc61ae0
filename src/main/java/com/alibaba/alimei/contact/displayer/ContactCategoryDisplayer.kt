/*
 * Hides one fixed category id from the category list and gets the contact API from ContactFacade
 * by account name.
 */
package com.alibaba.alimei.contact.displayer

import com.alibaba.alimei.contact.api.ContactApi
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel
import app.contact.ContactFacade

class ContactCategoryDisplayer(accountName: String) :
    AbsContactCategoryDisplayer(accountName) {

    private val FILTER_CATEGORY_IDS = ArrayList<String>()

    init {
        FILTER_CATEGORY_IDS.add("100000004")
    }

    override fun filterCategory(itemModel: ContactCategoryItemModel?): Boolean {
        return if (null != itemModel) {
            // A null item is dropped, as in the base class. An item is shown only when its
            // categoryId is not in FILTER_CATEGORY_IDS.
            !FILTER_CATEGORY_IDS.contains(itemModel.categoryId)
        } else false
    }

    protected override fun getContactApi(accountName: String?): ContactApi? {
        return ContactFacade.getContactApi(accountName)
    }
}
