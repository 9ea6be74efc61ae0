/*
 * Shows the contacts of one category in a list, and on a tap either opens a contact's detail page
 * or toggles the contact in a selection, depending on the presenter's select mode. createPresenter
 * builds a ContactCategoryPresenter around an inner ContactListCallback. That callback writes each
 * page of results, or each error, into the shared adapter and listView. loadData only puts the
 * list into its loading state; fetching starts from onLoadMore, which calls the presenter's init.
 * In select mode, toggleSelection keeps the adapter and selectedListView in step, keyed by email
 * address.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment

import contact.adapter.AvatarAdapter
import contact.adapter.BaseAddressAdapter
import app.analytics.ContactTracker
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactCategoryPresenter
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactCategoryView
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter
import com.alibaba.alimei.sdk.model.contact.CategoryContactItemModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.AddressModel
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.contact.res.ContactLayouts
import app.contact.res.ContactRouter
import app.contact.res.ResourceIds
import app.contact.res.StringResIds
import app.util2.ToastUtils2
import app.util2.ViewUtils2
import app.util4.CollectionUtils2
import app.util6.MailUtils

class CategoryContactListFragment : ContactBaseFragment() {
    override fun onItemSelected(item: Any?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "2114466116")) {
            ipChange!!.`ipc$dispatch`("2114466116", arrayOf<Any?>(this, item))
            return
        }
        if (item is String) {
            // plain string entries carry no contact
            return
        }
        // Anything that is neither a String nor a CategoryContactItemModel makes this cast throw a
        // ClassCastException.
        val contactItem = item as CategoryContactItemModel
        if (presenter.isSelectMode) {
            toggleSelection(contactItem)
        } else {
            // The display name follows the same rule as in toggleSelection:
            // MailUtils.getDisplayName picks it from the email and the item's displayName.
            ContactTracker.trackDetailClick(pageName)
            ContactRouter.openContactDetail(activity3, presenter.accountName, contactItem.email, MailUtils.getDisplayName(contactItem.email, contactItem.displayName))
        }
    }

    override fun loadData() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-345501427")) {
            ipChange!!.`ipc$dispatch`("-345501427", arrayOf<Any?>(this))
            return
        }
        // Sets the default empty image with text id 0; showError may later swap the image for the
        // network-error one.
        listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
        // Pull-to-refresh is switched off here, and onRefresh has no body beyond the hook check.
        listView.setRefreshEnabled(false)
        listView.showLoading()
    }

    override fun onRefresh() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1285423941")) {
            ipChange!!.`ipc$dispatch`("-1285423941", arrayOf<Any?>(this))
            return
        }
    }

    override fun onLoadMore() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "922280537")) {
            ipChange!!.`ipc$dispatch`("922280537", arrayOf<Any?>(this))
            return
        }
        // Each load-more request reruns init on the presenter. The presenter was built around the
        // ContactListCallback from createPresenter, which is where results are drawn.
        presenter.init()
    }

    override fun createAdapter(): BaseAddressAdapter {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-973385282")) {
            return ipChange!!.`ipc$dispatch`("-973385282", arrayOf<Any?>(this)) as BaseAddressAdapter
        }
        // Created once and reused. presenter must already exist here, because its select mode is
        // read once and fixed for this adapter.
        if (adapter == null) {
            adapter = AvatarAdapter(activity3, presenter.isSelectMode)
        }
        return adapter
    }

    override fun createPresenter(): ContactSelectPresenter {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-1770880707")) {
            return ipChange!!.`ipc$dispatch`("-1770880707", arrayOf<Any?>(this)) as ContactSelectPresenter
        }
        // The presenter is built only once, so later calls return the same presenter and the
        // callback bound to it.
        if (presenter == null) {
            presenter = ContactCategoryPresenter(ContactListCallback())
        }
        return presenter
    }

    override fun getLayoutId(): Int {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-751078293")) {
            ipChange!!.`ipc$dispatch`("-751078293", arrayOf<Any?>(this)) as Int
        } else ContactLayouts.categoryContactList
    }

    private fun toggleSelection(contactItem: CategoryContactItemModel) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-713820649")) {
            ipChange!!.`ipc$dispatch`("-713820649", arrayOf<Any?>(this, contactItem))
            return
        }
        // Selection is keyed by email, so a second tap on the same address removes it from both
        // the adapter and selectedListView, keeping the two lists in step.
        if (adapter.isAddressSelected(contactItem.email)) {
            adapter.removeAddress(contactItem.email)
            selectedListView.removeSelectedAddress(contactItem.email)
        } else {
            // One new AddressModel is built per selection, and that same instance goes to both the
            // adapter and selectedListView.
            val address = AddressModel(contactItem.email, MailUtils.getDisplayName(contactItem.email, contactItem.displayName))
            adapter.addAddress(address)
            selectedListView.addSelectedAddress(address)
        }
    }

    /**
     * Receives the presenter's results and errors and draws them into this fragment's adapter and
     * listView.
     */
    inner class ContactListCallback : ContactCategoryView() {
        override fun showCategoryContacts(isLoadMore: Boolean, data: List<CategoryContactItemModel>?, hasMore: Boolean) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "892899625")) {
                ipChange!!.`ipc$dispatch`("892899625", arrayOf<Any?>(this, isLoadMore, data, hasMore))
                return
            }
            // The footer is enabled exactly when hasMore is true, and this happens before the
            // items change.
            listView.setFooterEnabled(hasMore)
            // A load-more page is appended; any other result replaces all items.
            if (isLoadMore) {
                adapter.addItems(data)
            } else {
                adapter.setItems(data)
            }
            // Emptiness is judged on the adapter after the merge, not on data. For example, with
            // 20 items already shown, an empty load-more page still leaves the list visible.
            if (CollectionUtils2.isCollectionEmpty(adapter.items)) {
                listView.showEmpty()
            } else {
                listView.showListOnly()
            }
        }

        override fun showError(e: AlimeiSdkException?) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "-930781514")) {
                ipChange!!.`ipc$dispatch`("-930781514", arrayOf<Any?>(this, e))
                return
            }
            // Resets the empty image to the default first, so an earlier network-error image does
            // not stay after a different kind of failure.
            listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
            if (CollectionUtils2.isCollectionEmpty(adapter.items)) {
                listView.showEmpty()
            } else {
                // When items are already on screen, the error keeps them and re-enables the
                // footer, so more can be requested again.
                listView.showListOnly()
                listView.setFooterEnabled(true)
            }
            // A null exception only updates the list state; no toast is shown.
            if (e != null) {
                // Network errors also switch the empty image. HTTP status errors show the same
                // toast text but keep the default image. Any other error shows the exception's own
                // errorMsg.
                if (e.isNetworkError) {
                    listView.setEmptyImageAndText(ResourceIds.networkErrorImage, 0)
                    ToastUtils2.showShortToast(activity3, StringResIds.networkError)
                } else if (e.isHttpStatusError) {
                    ToastUtils2.showShortToast(activity3, StringResIds.networkError)
                } else {
                    ToastUtils2.showShortToast(activity3, e.errorMsg)
                }
            }
        }

        override fun isActive(): Boolean {
                val ipChange = `$ipChange`
                if (AndroidInstantRuntime.support(ipChange, "-1001160160")) {
                    return ipChange!!.`ipc$dispatch`("-1001160160", arrayOf<Any?>(this)) as Boolean
                }
                // Reports inactive once the hosting activity is finished.
                return !ViewUtils2.isActivityFinished(baseActivity)
            }
    }

    companion object {
        // patch hook checked before each method body
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}
