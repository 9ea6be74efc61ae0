/*
 * Concrete category displayer that takes its ContactApi from AccountManager and drops categories
 * whose ids appear in a fixed exclusion list.
 */
package com.alibaba.alimei.sdk.displayer

import com.alibaba.alimei.sdk.api.ContactApi
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel
import java.util.ArrayList
import manager.AccountManager

class ContactCategoryDisplayer(accountName: String) : AbsContactCategoryDisplayer(accountName) {
    /**
     * Holds the excluded category ids; each instance has its own list, filled once in init.
     */
    private val FILTER_CATEGORY_IDS: MutableList<String> = ArrayList<String>()

    init {
        FILTER_CATEGORY_IDS.add("100000004")
    }

    override fun getContactApi(accountName: String?): ContactApi? {
        return AccountManager.getContactApi(accountName)
    }

    override fun filterCategory(categoryItem: ContactCategoryItemModel?): Boolean {
        if (categoryItem == null) {
            return false
        }
        // A null categoryId is not in the list, so such an item is kept.
        return !FILTER_CATEGORY_IDS.contains(categoryItem.categoryId)
    }
}
