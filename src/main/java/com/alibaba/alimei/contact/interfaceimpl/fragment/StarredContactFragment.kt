/*
 * Shows starred contacts, which arrive as plain email strings, in a list. The presenter and
 * adapter are created lazily and reused on later calls, and StarredLoadCallback draws the results
 * into the adapter. Tapping an address either toggles it in the selection or opens its detail
 * page. This screen has no in-flight flag, so each load-more calls presenter.init.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment

import app.analytics.ContactTracker
import app.contact.res.ContactLayouts
import app.contact.res.ContactRouter
import app.contact.res.ResourceIds
import app.contact.res.StringResIds
import app.util2.ToastUtils2
import app.util2.ViewUtils2
import app.util4.CollectionUtils2
import app.util6.MailUtils
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter
import com.alibaba.alimei.contact.interfaceimpl.mvp.StarredContactPresenter
import com.alibaba.alimei.contact.interfaceimpl.mvp.StarredContactView
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.AddressModel
import contact.adapter.BaseAddressAdapter
import contact.adapter.StringAvatarAdapter

class StarredContactFragment : ContactBaseFragment() {
    override fun getLayoutId(): Int = ContactLayouts.contactList

    override fun createPresenter(): ContactSelectPresenter {
        // Created only on the first call; later calls return the same instance.
        if (this.presenter == null) {
            this.presenter = StarredContactPresenter(StarredLoadCallback())
        }
        return this.presenter!!
    }

    override fun createAdapter(): BaseAddressAdapter {
        // Reads presenter.isSelectMode, so the presenter has to exist before the adapter is built.
        if (this.adapter == null) {
            this.adapter = StringAvatarAdapter(activity, presenter.isSelectMode)
        }
        return this.adapter!!
    }

    /**
     * Prepares the placeholder, turns off pull-to-refresh and shows loading; no request is issued
     * here.
     */
    override fun loadData() {
        listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
        listView.setRefreshEnabled(false)
        listView.showLoading()
    }

    override fun onLoadMore() {
        presenter.init()
    }

    /**
     * Left empty because refresh is disabled in loadData.
     */
    override fun onRefresh() {
    }

    override fun onItemSelected(item: Any?) {
        // Items that are not strings are ignored.
        val email = item as? String ?: return
        if (presenter.isSelectMode) {
            toggleSelectedState(email)
        } else {
            ContactTracker.trackDetailClick(pageName)
            // The item carries only an address, so the name passed is derived from the email's
            // local part.
            ContactRouter.openContactDetail(activity, presenter.accountName, email, MailUtils.getLocalPart(email))
        }
    }

    private fun toggleSelectedState(email: String) {
        if (adapter.isAddressSelected(email)) {
            adapter.removeAddress(email)
            selectedListView.removeSelectedAddress(email)
            return
        }
        // The display name is the email's local part, because no separate name is available.
        val addressModel = AddressModel(email, MailUtils.getLocalPart(email))
        adapter.addAddress(addressModel)
        selectedListView.addSelectedAddress(addressModel)
    }

    inner class StarredLoadCallback : StarredContactView() {
        override fun showContacts(isGroup: Boolean, contacts: List<String>?, hasMore: Boolean) {
            listView.setFooterEnabled(hasMore)
            // True appends the page; false replaces the list.
            if (isGroup) {
                adapter.addItems(contacts)
            } else {
                adapter.setItems(contacts)
            }
            if (CollectionUtils2.isCollectionEmpty(adapter.items)) {
                listView.showEmpty()
            } else {
                listView.showListOnly()
            }
        }

        /**
         * Loaded items are kept; the footer is re-enabled when some exist, so load-more can retry.
         */
        override fun showError(exception: AlimeiSdkException?) {
            listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
            if (CollectionUtils2.isCollectionEmpty(adapter.items)) {
                listView.showEmpty()
            } else {
                listView.showListOnly()
                listView.setFooterEnabled(true)
            }
            if (exception != null) {
                // Only network errors change the image; HTTP status errors show the same tip, and
                // other errors show their own message.
                if (exception.isNetworkError) {
                    listView.setEmptyImageAndText(ResourceIds.networkErrorImage, 0)
                    ToastUtils2.showShortToast(activity, StringResIds.networkErrorTip)
                } else if (exception.isHttpStatusError) {
                    ToastUtils2.showShortToast(activity, StringResIds.networkErrorTip)
                } else {
                    ToastUtils2.showShortToast(activity, exception.errorMsg)
                }
            }
        }

        /**
         * Checks baseActivity rather than activity and reports false once it has finished.
         */
        override fun isActive(): Boolean = !ViewUtils2.isActivityFinished(baseActivity)
    }
}
