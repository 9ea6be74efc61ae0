/*
 * Browses a department tree. A horizontal chain list, added as a header, shows the path of
 * departments, and the main list shows the current department's sub-departments followed by its
 * people. A tap on a chain entry or on a department asks NewCorporatePresenter to load that
 * department, and CorporateCallback writes the answer into both adapters. A tap on a person
 * reports a visit, then either toggles the person in the selection or opens the contact detail.
 * initViews must run before initListeners and loadData, because both reach chainListView through
 * safe calls and do nothing while it is null.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment

import contact.adapter.BaseAddressAdapter
import contact.adapter.SelectableItemDelegate
import app.analytics.ContactTracker
import android.app.Activity
import android.view.View
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter
import com.alibaba.alimei.contact.interfaceimpl.mvp.NewCorporateModel
import com.alibaba.alimei.contact.interfaceimpl.mvp.NewCorporatePresenter
import com.alibaba.alimei.contact.interfaceimpl.mvp.NewCorporateView
import com.alibaba.alimei.contact.model.DepartmentChainInfoModel
import com.alibaba.alimei.contact.model.DepartmentInfoModel
import com.alibaba.alimei.contact.model.MineContactInfoModel
import com.alibaba.alimei.framework.exception.AlimeiSdkException
import com.alibaba.alimei.sdk.model.AddressModel
import com.alibaba.mail.base.widget.HList.widget.AdapterView
import com.alibaba.mail.base.widget.HList.widget.HListView
import com.android.alibaba.ip.runtime.AndroidInstantRuntime
import com.android.alibaba.ip.runtime.IpChange
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.contact.res.ContactRouter
import app.contact.res.ResourceIds
import app.contact.ui.ContactListAdapter
import app.util2.ToastUtils2
import app.account.util.AccountVisitReporter
import app.util6.MailUtils

class NewCorporateFragmnt : ContactBaseFragment() {
    /**
     * Horizontal list inside the header view; it is set in initViews.
     */
    private var chainListView: HListView? = null
    private var listAdapter: ContactListAdapter? = null
    /**
     * Adapter of the chain list; a chain tap dereferences it with !!, so loadData must have run
     * before the first tap.
     */
    private var corporateAdapter: SelectableItemDelegate? = null
    /**
     * Typed reference to the presenter built in createPresenter, used for type, loadDepartment and
     * init.
     */
    private var corporatePresenter: NewCorporatePresenter? = null
    override fun initListeners() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "507915171")) {
            ipChange!!.`ipc$dispatch`("507915171", arrayOf<Any?>(this))
            return
        }
        super.initListeners()
        chainListView?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val ipChange1 = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange1, "-1230021252")) {
                ipChange1!!.`ipc$dispatch`("-1230021252", arrayOf<Any?>(this, parent, view, position, id))
                return@OnItemClickListener
            }
            // A type of 1 is tracked with trackMyDepartmentClick and any other value with
            // trackOrganizationClick. Chain taps pass true, while main-list department taps in
            // onItemSelected pass false.
            if (corporatePresenter?.type == 1) {
                ContactTracker.trackMyDepartmentClick(true)
            } else {
                ContactTracker.trackOrganizationClick(true)
            }
            // Click positions include the header views, so they are shifted back before indexing
            // the chain adapter. For example, with one header, position 3 maps to chain item 2.
            val info = corporateAdapter!!.getItemAt(position - chainListView!!.headerViewsCount) as DepartmentChainInfoModel?
            corporatePresenter?.loadDepartment(info?.id ?: "")
        })
    }

    override fun initViews(rootView: View) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-77166976")) {
            ipChange!!.`ipc$dispatch`("-77166976", arrayOf<Any?>(this, rootView))
            return
        }
        super.initViews(rootView)
        // The header layout is inflated without a parent, and the whole inflated view, not just
        // the chain list, is added as a header of the main list.
        val view = View.inflate(rootView.context, ContactLayouts.departmentChainHeader, null)
        chainListView = findViewIn(view, ContactIds.departmentChainList) as HListView?
        listView.addHeader(view)
    }

    override fun onItemSelected(item: Any?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1889706288")) {
            ipChange!!.`ipc$dispatch`("1889706288", arrayOf<Any?>(this, item))
            return
        }
        // People go to handlePersonClick and departments drill down; any other item type is
        // ignored.
        if (item is MineContactInfoModel) {
            val personItem = item
            handlePersonClick(personItem)
        } else if (item is DepartmentInfoModel) {
            if (corporatePresenter?.type == 1) {
                ContactTracker.trackMyDepartmentClick(false)
            } else {
                ContactTracker.trackOrganizationClick(false)
            }
            val departmentItem = item
            // Drilling into a department goes through the presenter, whose answer arrives in
            // CorporateCallback.showModel.
            corporatePresenter?.loadDepartment(departmentItem.id)
        }
    }

    override fun loadData() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "48530681")) {
            ipChange!!.`ipc$dispatch`("48530681", arrayOf<Any?>(this))
            return
        }
        // A fresh delegate is built on each call, so chain entries from an earlier load are
        // dropped until showModel fills it again.
        corporateAdapter = SelectableItemDelegate(activity3)
        chainListView?.setAdapter(corporateAdapter)
        listView.setRefreshEnabled(false)
        listView.showLoading()
    }

    override fun getLayoutId(): Int {
        val ipChange = `$ipChange`
        return if (AndroidInstantRuntime.support(ipChange, "-1420984833")) {
            ipChange!!.`ipc$dispatch`("-1420984833", arrayOf<Any?>(this)) as Int
        } else ContactLayouts.newCorporate
    }

    override fun createAdapter(): BaseAddressAdapter? {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1021377874")) {
            return ipChange!!.`ipc$dispatch`("1021377874", arrayOf<Any?>(this)) as BaseAddressAdapter?
        }
        // Select mode is read from corporatePresenter. If createPresenter has not run yet, the
        // adapter is built with false, that is, in non-select mode.
        listAdapter = ContactListAdapter(activity3, corporatePresenter?.isSelectMode ?: false)
        return listAdapter
    }

    override fun createPresenter(): ContactSelectPresenter? {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-896155863")) {
            return ipChange!!.`ipc$dispatch`("-896155863", arrayOf<Any?>(this)) as ContactSelectPresenter?
        }
        // A new presenter and a new callback are built on every call.
        corporatePresenter = NewCorporatePresenter(CorporateCallback())
        return corporatePresenter
    }

    override fun onRefresh() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "1454196391")) {
            ipChange!!.`ipc$dispatch`("1454196391", arrayOf<Any?>(this))
            return
        }
    }

    override fun onLoadMore() {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-48835091")) {
            ipChange!!.`ipc$dispatch`("-48835091", arrayOf<Any?>(this))
            return
        }
        // Each load-more request reruns init on the presenter; results return through
        // CorporateCallback.showModel.
        corporatePresenter?.init()
    }

    private fun handlePersonClick(personItem: MineContactInfoModel) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "14965337")) {
            ipChange!!.`ipc$dispatch`("14965337", arrayOf<Any?>(this, personItem))
            return
        }
        // LinkedHashMap keeps the keys in the order type, name, email; the name and email values
        // may be null.
        val param: MutableMap<String, String?> = LinkedHashMap()
        param["type"] = "person"
        param["name"] = personItem.name
        param["email"] = personItem.email
        @Suppress("UNCHECKED_CAST")
        AccountVisitReporter.reportVisit2(presenter.accountName, "CONTACT_VISITED", param as Map<String, String>)
        // The visit is reported before either branch, so both selecting a person and opening their
        // detail count as visits.
        if (presenter.isSelectMode) {
            toggleSelection(personItem)
        } else {
            openPersonDetail(personItem)
        }
    }

    private fun openPersonDetail(personItem: MineContactInfoModel?) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "-235759768")) {
            ipChange!!.`ipc$dispatch`("-235759768", arrayOf<Any?>(this, personItem))
            return
        }
        if (personItem == null) {
            return
        }
        ContactTracker.trackDetailClick(pageName)
        // The detail page is given the person's name, while toggleSelection builds its display
        // name from the alias.
        ContactRouter.openContactDetail(activity3, presenter.accountName, personItem.email, personItem.name)
    }

    private fun toggleSelection(personItem: MineContactInfoModel) {
        val ipChange = `$ipChange`
        if (AndroidInstantRuntime.support(ipChange, "718199613")) {
            ipChange!!.`ipc$dispatch`("718199613", arrayOf<Any?>(this, personItem))
            return
        }
        // Selection is keyed by email, so a second tap removes the person from both the adapter
        // and selectedListView.
        if (listAdapter!!.isAddressSelected(personItem.email)) {
            listAdapter!!.removeAddress(personItem.email)
            selectedListView.removeSelectedAddress(personItem.email)
        } else {
            // The display name comes from MailUtils.getDisplayName with the person's alias.
            val model = AddressModel(personItem.email, MailUtils.getDisplayName(personItem.email, personItem.alias))
            listAdapter!!.addAddress(model)
            selectedListView.addSelectedAddress(model)
        }
    }

    /**
     * View handed to the presenter: it supplies the activity and draws errors and results into the
     * chain list and the main list.
     */
    inner class CorporateCallback : NewCorporateView() {
        override fun getActivity(): Activity {
                val ipChange = `$ipChange`
                if (AndroidInstantRuntime.support(ipChange, "1542573828")) {
                    return ipChange!!.`ipc$dispatch`("1542573828", arrayOf<Any?>(this)) as Activity
                }
                return activity3
            }

        override fun onError(e: Throwable) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "-949990701")) {
                ipChange!!.`ipc$dispatch`("-949990701", arrayOf<Any?>(this, e))
                return
            }
            // Only an AlimeiSdkException shows a toast, with its errorMsg; other throwables only
            // update the list state.
            if (e is AlimeiSdkException) {
                ToastUtils2.showShortToast(activity, (e as AlimeiSdkException).errorMsg)
            }
            listView.showList()
            // If listAdapter is null, null == 0 is false, so the footer-hiding branch runs instead
            // of the empty view.
            if (listAdapter?.count == 0) {
                listView.showEmpty()
                listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
            } else {
                listView?.setFooterShown(false)
            }
        }

        override fun showModel(model: NewCorporateModel?, isLoadMore: Boolean) {
            val ipChange = `$ipChange`
            if (AndroidInstantRuntime.support(ipChange, "-2064546801")) {
                ipChange!!.`ipc$dispatch`("-2064546801", arrayOf<Any?>(this, model, isLoadMore))
                return
            }
            listView.showList()
            // A result counts as empty when model is null, or when both deptChains and users are
            // null or empty. departments is not consulted, so a model that holds only departments
            // takes this path.
            if (model == null || model.deptChains.isNullOrEmpty() && model.users.isNullOrEmpty()) {
                if (listAdapter?.count == 0) {
                    listView.showEmpty()
                    listView.setEmptyImageAndText(ResourceIds.emptyImage, 0)
                } else {
                    listView?.setFooterShown(false)
                }
                return
            }

            // department path
            corporateAdapter?.setSelectedId(model.curDepartmentId)
            // Marks the current department, then replaces the chain with the new path.
            corporateAdapter?.items = model.deptChains
            // Asks for position count, one past the last entry (3 for a three-level path), aiming
            // the chain at its deepest end.
            chainListView?.setSelection(corporateAdapter?.count ?: 0)

            // add items
            val items: MutableList<Any> = ArrayList<Any>()
            // Sub-departments come first, then people, in one mixed list; a load-more page appends
            // both after the existing rows.
            if (model.departments != null) {
                items.addAll(model.departments!!)
            }
            if (model.users != null) {
                items.addAll(model.users!!)
            }
            if (isLoadMore) {
                listAdapter?.addItems(items)
            } else {
                listAdapter?.setItems(items)
            }

            // whether have more data
            listView?.setFooterEnabled(model.hasMore)
        }

    }

    companion object {
        // patch hook checked before each method body
        @Transient
        private var `$ipChange`: IpChange? = null
    }
}
