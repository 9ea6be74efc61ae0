/*
 * Loads the email addresses of starred contacts page by page and shows them through a
 * StarredContactView. onActivityCreate and init each request PAGE_SIZE rows starting at offset.
 * Each reply adds its emails to loadedContactIds, and the view then receives the whole accumulated
 * set, not just the new page. Replies that arrive after the view becomes inactive are ignored.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import app.account.api.Callback2
import com.alibaba.alimei.contact.model.StarredContactModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import java.util.LinkedHashSet

class StarredContactPresenter(private val view: StarredContactView) : BaseStarredPresenter() {

    private var offset = 0

    private var loadedContactIds: MutableSet<String> = LinkedHashSet()

    companion object {
        private const val TAG = "ContactStarredPresenter"
        private const val PAGE_SIZE = 50
    }

    /**
     * Clears the accumulated emails after the base teardown; offset is not reset.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadedContactIds.clear()
    }

    override fun onActivityCreate() {
        loadStarredContacts()
    }

    override fun init() {
        loadStarredContacts()
    }

    private fun loadStarredContacts() {
        val contactApi = AlimeiSdkProxy.getContactApi(accountName)
        if (contactApi != null) {
            contactApi.getStarredContactList(offset, PAGE_SIZE, object: Callback2<StarredContactModel> {
                override fun onSuccess(contactModel: StarredContactModel?) {
                    if (!view.isActive()) {
                        return
                    }
                    if (contactModel != null) {
                        // Example: page one [a, b] shows a and b and sets offset to 2; page two
                        // [b, c] shows a, b and c and sets offset to 4, since offset counts
                        // returned rows, repeats included.
                        contactModel.emails?.let { loadedContactIds.addAll(it) }
                        view.showContacts(false, loadedContactIds.toList(), contactModel.hasMore)
                        offset += contactModel.emails?.size ?: 0
                    } else {
                        Logger2.verbose(TAG, "loadData contactModel null")
                        // A null model still shows everything gathered so far, with hasMore false
                        // and offset unchanged.
                        view.showContacts(false, loadedContactIds.toList(), false)
                    }
                }

                override fun onException(e: AlimeiSdkException?) {
                    if (!view.isActive()) {
                        return
                    }
                    view.showError(e)
                }
            })
        }
    }
}
