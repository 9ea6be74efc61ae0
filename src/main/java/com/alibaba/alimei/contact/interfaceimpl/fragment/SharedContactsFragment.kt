/*
 * Shows shared contacts in a list, with a horizontal strip of categories in a header above it. A
 * SharedContactsPresenter is built around a ContactLoadCallback, and that callback draws the
 * categories and contacts it is given into the two adapters. Category requests, whether tapped in
 * the strip or picked through onItemSelected, go through loadCategory, which uses the loading flag
 * to drop new requests while one is in flight. The callback clears the flag. In select mode,
 * tapping a contact toggles it in both the list adapter and the selected-address view; otherwise
 * the tap opens the contact's detail page.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment

import android.view.View
import app.analytics.ContactTracker
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.contact.res.ContactRouter
import app.contact.res.ResourceIds
import app.contact.res.StringResIds
import app.util2.ToastUtils2
import app.util2.ViewUtils2
import app.util4.CollectionUtils2
import app.util4.MainHandler
import app.util6.MailUtils
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactGroupView
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter
import com.alibaba.alimei.contact.interfaceimpl.mvp.SharedContactsPresenter
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel
import com.alibaba.alimei.contact.model.SharedContactModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.mail.base.widget.HList.widget.HListView
import contact.adapter.AccountSelectAdapter
import contact.adapter.BaseAddressAdapter
import contact.adapter.ContactListAdapter2

class SharedContactsFragment : ContactBaseFragment() {
    /**
     * Typed reference to the same object the base class holds as presenter, kept so selectCategory
     * and currentCategoryId can be reached without a cast.
     */
    private var sharedContactsPresenter: SharedContactsPresenter? = null
    private var categoryListView: HListView? = null
    private var categoryAdapter: AccountSelectAdapter? = null
    /**
     * Set by loadCategory and cleared only by showContacts or showError; if neither callback
     * arrives, every later category request is dropped.
     */
    private var loading: Boolean = false
    override fun getLayoutId(): Int = ContactLayouts.contactList

    override fun createPresenter(): ContactSelectPresenter {
        val sharedContactsPresenter = SharedContactsPresenter(ContactLoadCallback())
        this.sharedContactsPresenter = sharedContactsPresenter
        return sharedContactsPresenter
    }

    override fun createAdapter(): BaseAddressAdapter {
        return ContactListAdapter2(activity, presenter.isSelectMode)
    }

    override fun initViews(contentView: View?) {
        super.initViews(contentView)
        // Inflated with no parent and then added as a list header, so the category strip scrolls
        // with the contacts.
        val headerView = View.inflate(contentView?.context, ContactLayouts.sharedContactsHeader, null)
        this.categoryListView = findViewIn(headerView, ContactIds.categoryList) as HListView?
        listView.addHeader(headerView)
    }

    override fun initListeners() {
        super.initListeners()
        categoryListView?.setOnItemClickListener { _, _, position, _ -> handleItemClick(position) }
    }

    private fun handleItemClick(position: Int) {
        // A missing adapter or a null item ends the tap here; strip taps load without refresh,
        // unlike categories delivered through onItemSelected.
        val category = categoryAdapter?.getItemAt(position) as SharedContactCategoryFolderModel? ?: return
        loadCategory(category, false)
    }

    private fun loadCategory(category: SharedContactCategoryFolderModel, needRefresh: Boolean) {
        // Tracked before the busy check, so taps that are then dropped are still counted.
        ContactTracker.trackSharedContactCategoryClick()
        // Ignore further requests until the current category has finished loading
        if (loading) {
            return
        }
        loading = true
        sharedContactsPresenter?.selectCategory(category, needRefresh)
    }

    override fun loadData() {
        // Resets the empty placeholder, binds a fresh category adapter, turns off pull-to-refresh
        // and shows the loading state; no request is issued here.
        listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
        categoryAdapter = AccountSelectAdapter(activity)
        categoryListView?.adapter = categoryAdapter
        listView.setRefreshEnabled(false)
        listView.showLoading()
    }

    override fun onLoadMore() {
        presenter.init()
    }

    /**
     * Left empty because pull-to-refresh is switched off in loadData.
     */
    override fun onRefresh() {
    }

    override fun onItemSelected(item: Any?) {
        // Item types other than these two are ignored.
        when (item) {
            is SharedContactModel -> onContactClicked(item)
            is SharedContactCategoryFolderModel -> loadCategory(item, true)
        }
    }

    private fun onContactClicked(contact: SharedContactModel) {
        ContactTracker.trackSharedContactItemClick()
        if (presenter.isSelectMode) {
            toggleStar(contact)
        } else {
            openDetailPage(contact)
        }
    }

    private fun toggleStar(contact: SharedContactModel) {
        // Selection is keyed by email; the adapter and selectedListView are updated together so
        // they stay in step.
        if (adapter.isAddressSelected(contact.email)) {
            adapter.removeAddress(contact.email)
            selectedListView.removeSelectedAddress(contact.email)
            return
        }
        // The display name comes from MailUtils.getDisplayName, given both the email and the
        // contact's name.
        val addressModel = AddressModel(contact.email, MailUtils.getDisplayName(contact.email, contact.name))
        adapter.addAddress(addressModel)
        selectedListView.addSelectedAddress(addressModel)
    }

    private fun openDetailPage(contact: SharedContactModel) {
        ContactTracker.trackDetailClick(pageName)
        ContactRouter.openContactDetail(activity, presenter.accountName, contact.email, contact.name)
    }

    inner class ContactLoadCallback : ContactGroupView() {
        override fun showGroups(groups: List<SharedContactCategoryFolderModel>) {
            // The selected key is set before the items, so the rows are drawn with the current
            // category already marked.
            categoryAdapter?.setSelectedKey(sharedContactsPresenter?.currentCategoryId)
            categoryAdapter?.setItems(groups)
        }

        override fun showContacts(isGroup: Boolean, contacts: List<Any>?, hasMore: Boolean) {
            loading = false
            listView.setFooterEnabled(hasMore)
            // True appends the page to the loaded items; false replaces them.
            if (isGroup) {
                adapter.addItems(contacts)
            } else {
                adapter.setItems(contacts)
            }
            // The check uses the adapter's items after the update, so an empty appended page still
            // leaves a non-empty list showing.
            if (CollectionUtils2.isCollectionEmpty(adapter.items)) {
                listView.showEmptyWithList()
            } else {
                listView.showListOnly()
            }
            // Queued on the main handler rather than run inline, so the strip redraws after this
            // callback returns.
            MainHandler.getInstance().post { categoryAdapter?.notifyDataSetChanged() }
        }

        /**
         * Items loaded earlier are kept; when some exist, the footer is re-enabled so load-more
         * can be tried again. A null exception updates only the list state, with no toast.
         */
        override fun showError(exception: AlimeiSdkException?) {
            loading = false
            listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
            if (CollectionUtils2.isCollectionEmpty(adapter.items)) {
                listView.showEmptyWithList()
            } else {
                listView.showListOnly()
                listView.setFooterEnabled(true)
            }
            if (exception != null) {
                // Only network errors swap in the network-error image; HTTP status errors show the
                // same tip but keep the default image, and any other error shows its own message.
                if (exception.isNetworkError) {
                    listView.setEmptyImageAndText(ResourceIds.networkErrorImage, 0)
                    ToastUtils2.showShortToast(activity, StringResIds.networkErrorTip)
                } else if (exception.isHttpStatusError) {
                    ToastUtils2.showShortToast(activity, StringResIds.networkErrorTip)
                } else {
                    ToastUtils2.showShortToast(activity, exception.errorMsg)
                }
            }
            MainHandler.getInstance().post { categoryAdapter?.notifyDataSetChanged() }
        }

        /**
         * False once ViewUtils2 reports the host activity as finished.
         */
        override fun isActive(): Boolean = !ViewUtils2.isActivityFinished(activity)
    }
}
