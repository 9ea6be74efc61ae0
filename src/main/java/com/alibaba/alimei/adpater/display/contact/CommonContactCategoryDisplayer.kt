/*
 * Contact-category displayer that gets its ContactApi from CommonAdapterFacade for the given
 * account name.
 */
package com.alibaba.alimei.adpater.display.contact

import app.account3.CommonAdapterFacade
import com.alibaba.alimei.contact.api.ContactApi
import com.alibaba.alimei.contact.displayer.AbsContactCategoryDisplayer

class CommonContactCategoryDisplayer(accountName: String) : AbsContactCategoryDisplayer(accountName) {

    /**
     * The account name, possibly null, is passed to the facade unchanged.
     */
    override fun getContactApi(accountName: String?): ContactApi? {
        return CommonAdapterFacade.getContactApi(accountName)
    }
}
