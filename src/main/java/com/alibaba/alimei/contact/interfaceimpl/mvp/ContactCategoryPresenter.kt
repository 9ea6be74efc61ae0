/*
 * Pages through the contacts of one category, named by the launching Intent, and passes each page
 * to a ContactCategoryView. parseIntent must succeed first, because the category id it stores is
 * sent with every request. After that, onActivityCreate and init each ask the contact API for
 * PAGE_SIZE rows starting at offset. On success the page is filtered against loadedContactIds,
 * shown, and offset is advanced; on failure the view gets the exception. Replies that arrive after
 * the view stops being active are dropped without touching any state.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import android.content.Intent
import android.text.TextUtils
import app.account.api.Callback2
import com.alibaba.alimei.sdk.model.contact.CategoryContactItemModel
import com.alibaba.alimei.sdk.model.contact.CategoryContactsModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import app.log4.Logger2
import app.account4.AlimeiSdkProxy
import java.util.ArrayList
import java.util.LinkedHashSet

class ContactCategoryPresenter(private val view: ContactCategoryView) : BaseContactPresenter() {

    companion object {
        private const val TAG = "ContactStarredPresenter"
        private const val PAGE_SIZE = 50
    }

    private var categoryId : String?= null

    /**
     * Counts rows the server returned and is sent as the start of the next page request.
     */
    private var offset = 0

    private var loadedContactIds: MutableSet<String> = LinkedHashSet()

    /**
     * The extra is stored before the super check, so categoryId keeps whatever the Intent carried
     * even when false is returned; a missing or empty id makes the result false.
     */
    override fun parseIntent(intent: Intent?): Boolean {
        categoryId = intent?.getStringExtra("category_id")
        if (!super.parseIntent(intent) || TextUtils.isEmpty(categoryId)) {
            return false
        }
        return true
    }

    override fun onActivityCreate() {
        loadContacts(false)
    }

    override fun init() {
        loadContacts(true)
    }

    /**
     * Does nothing, and calls nothing on the view, when no contact API exists for accountName.
     * offset is read when the request is sent and only moves once a reply reaches onSuccess.
     */
    private fun loadContacts(isRefresh : Boolean) {
        val contactApi = AlimeiSdkProxy.getContactApi(accountName)
        if (contactApi != null) {
            contactApi.getContactCategoryList(categoryId, offset, PAGE_SIZE, object: Callback2<CategoryContactsModel> {
                override fun onSuccess(contactModel: CategoryContactsModel?) {
                    if (!view.isActive()) {
                        return
                    }
                    if (contactModel != null) {
                        // Keep only contacts that were not delivered before
                        val itemList = ArrayList<CategoryContactItemModel>()
                        // Example: a first page of a and b shows both and moves offset from 0 to
                        // 2; a second page of b and c shows only c and moves offset to 4.
                        for (contactItemModel in contactModel.contacts) {
                            val isNew = !loadedContactIds.contains(contactItemModel.email)
                            loadedContactIds.add(contactItemModel.email)
                            if (isNew) {
                                itemList.add(contactItemModel)
                            }
                        }
                        view.showCategoryContacts(isRefresh, itemList, contactModel.hasMore)
                        // Advances by every row the page returned, repeats included, so the next
                        // request starts after this page.
                        offset += contactModel.contacts.size
                    } else {
                        Logger2.verbose(TAG, "loadData contactModel null")
                        // A null model reaches the view as an empty list for the current request
                        // with hasMore false.
                        view.showCategoryContacts(isRefresh, ArrayList<CategoryContactItemModel>(), false)
                    }
                }

                // offset is left unchanged, so the next load asks for the same page again.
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
