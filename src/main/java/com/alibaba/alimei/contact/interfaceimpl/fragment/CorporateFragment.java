/*
 * Shows the organization contact browser: a vertical list of contacts and sub-departments, headed
 * by a horizontal strip of department entries. DepartmentPresenter is built around a
 * CorporateDataCallback and reports each result through showData, which fills both adapters. Taps
 * on a department in either list go back to presenter3.onDepartmentSelected, while taps on a
 * contact open its detail or toggle it, depending on select mode. The fields are set in a required
 * order: presenter3 in createPresenter, listView2 in initViews, groupAdapter in loadData, and
 * showData and onItemClick use all of them.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.view.View;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSearchView;
import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.DepartmentPresenter;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.mail.base.widget.HList.widget.AdapterView;
import com.alibaba.mail.base.widget.HList.widget.HListView;

import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.ContactRouter;
import app.contact.res.ResourceIds;
import app.util2.ViewUtils2;
import app.account.util.UiUtilities;
import app.util4.CollectionUtils2;
import app.util6.MailUtils;

import contact.adapter.BaseAddressAdapter;
import contact.adapter.MixedResultAdapter;
import contact.adapter.SelectedItemAdapter;

import mail.recipient.AttachmentItem;
import mail.recipient.MailContacts;
import mail.recipient.ValueItem;

import java.util.ArrayList;
import java.util.List;

public class CorporateFragment extends ContactBaseFragment {

    /**
     * mixed result adapter
     */
    private MixedResultAdapter addressAdapter;

    /**
     * department presenter
     */
    private DepartmentPresenter presenter3;

    /**
     * horizontal list of departments
     */
    private HListView listView2;

    /**
     * adapter for the horizontal department list
     */
    private SelectedItemAdapter groupAdapter;

    /**
     * Receives presenter results and splits them between the two lists: primary fills the
     * horizontal strip, while secondary and attachments fill the main list.
     */
    public class CorporateDataCallback extends ContactSearchView {

        @Override
        public void showData(boolean isLoadMore, MailContacts contacts) {
            listView.showList();
            // A null result shows the empty state and returns, so neither adapter is changed and
            // earlier rows stay in place.
            if (contacts == null) {
                listView.showEmpty();
                listView.setEmptyImageAndText(ResourceIds.emptyIcon, 0);
                return;
            }

            // Secondary entries always come before attachments. For example, 2 secondary and 3
            // attachment items give a 5-row list with the attachments at indices 2 to 4.
            List<Object> list = new ArrayList<>();
            if (!CollectionUtils2.isCollectionEmpty(contacts.secondary)) {
                list.addAll(contacts.secondary);
            }
            if (!CollectionUtils2.isCollectionEmpty(contacts.attachments)) {
                list.addAll(contacts.attachments);
            }
            // A load-more result is appended to the current rows, and any other result replaces
            // them.
            if (isLoadMore) {
                addressAdapter.addItems(list);
            } else {
                addressAdapter.setItems(list);
            }

            // The footer follows the result's dirty flag. onLoadMore is tied to this footer and
            // calls presenter3.init again.
            listView.setFooterEnabled(contacts.dirty);

            // The presenter's current department id is set as the strip's selected marker before
            // its items are replaced, so the new items are drawn against the current department.
            groupAdapter.setSelectedEmail(presenter3.getDepartmentId());
            groupAdapter.setItems(contacts.primary);
            // Asks for position getCount(), the end of the strip, so the strip scrolls toward its
            // last entries after each result.
            listView2.setSelection(groupAdapter.getCount());
        }
    }

    @Override
    protected int getLayoutId() {
        return ContactLayouts.corporateFragment;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Strip taps are sent to onItemClick, which tracks the tap with the strip flag set and
        // then moves to that department.
        listView2.setOnItemClickListener((parent, view, position, id) -> CorporateFragment.this.onItemClick(parent, view, position, id));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The department strip sits inside a header view of the main list, so it scrolls with the
        // list rows.
        View innerView = View.inflate(view.getContext(), ContactLayouts.corporateHeader, null);
        listView2 = (HListView) findViewIn(innerView, ContactIds.departmentList);
        listView.addHeader(innerView);
    }

    @Override
    protected BaseAddressAdapter createAdapter() {
        // presenter3 is set only in createPresenter, so this must run after it, or isSelectMode
        // would be called on null.
        addressAdapter = new MixedResultAdapter(activity3, presenter3.isSelectMode());
        return addressAdapter;
    }

    @Override
    protected ContactSelectPresenter createPresenter() {
        presenter3 = new DepartmentPresenter(new CorporateDataCallback());
        return presenter3;
    }

    @Override
    protected void loadData() {
        // groupAdapter is created here, so showData and onItemClick depend on loadData having run
        // first. Pull-to-refresh is turned off, which is why onRefresh can stay empty.
        groupAdapter = new SelectedItemAdapter(activity3);
        listView2.setAdapter(groupAdapter);
        listView.setRefreshEnabled(false);
        listView.showLoading();
    }

    @Override
    protected void onItemSelected(Object item) {
        // Contact rows (AttachmentItem) are selected or opened, while department rows (ValueItem)
        // move the presenter into that department. Any other type is ignored.
        if (item instanceof AttachmentItem) {
            handleSelection((AttachmentItem) item);
        } else if (item instanceof ValueItem) {
            // A type of 1 is tracked as a my-department click and any other type as an
            // organization click. False marks the main list as the source, and onItemClick passes
            // true.
            if (presenter3.getType() == 1){
                ContactTracker.trackMyDepartmentClick(false);
            }else{
                ContactTracker.trackOrganizationClick(false);
            }
            presenter3.onDepartmentSelected((ValueItem) item);
        }
    }

    @Override
    public boolean canSlide(float x, float y) {
        // A touch inside the department strip cannot start a slide, so horizontal drags on the
        // strip stay with the strip.
        return super.canSlide(x, y) && !UiUtilities.isPointInView(listView2, x, y);
    }


    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onLoadMore() {
        presenter3.init();
    }

    private void handleSelection(AttachmentItem attachmentItem) {
        if (attachmentItem == null) {
            return;
        }

        if (presenter3.isSelectMode()) {
            toggleSelection(attachmentItem);
        } else {
            openDetail(attachmentItem);
        }
    }

    private void openDetail(AttachmentItem attachmentItem) {
        if (attachmentItem == null) {
            return;
        }
        ContactTracker.trackDetailClick(getPageName());
        ContactRouter.openContactDetail(
                activity3,
                presenter3.getAccountName(),
                attachmentItem.getUrl(),
                attachmentItem.getMimeType()
        );
    }

    private void toggleSelection(AttachmentItem attachmentItem) {
        if (attachmentItem == null) {
            return;
        }

        // The item's URL is the address key, and the adapter and selectedListView are updated
        // together so their selections stay in step.
        if (addressAdapter.isAddressSelected(attachmentItem.getUrl())) {
            addressAdapter.removeAddress(attachmentItem.getUrl());
            selectedListView.removeSelectedAddress(attachmentItem.getUrl());
        } else {
            // The display name comes from MailUtils.getDisplayName applied to the URL and the item
            // name.
            AddressModel address = new AddressModel(attachmentItem.getUrl(), MailUtils.getDisplayName(attachmentItem.getUrl(), attachmentItem.getName()));
            addressAdapter.addAddress(address);
            selectedListView.addSelectedAddress(address);
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (presenter3.getType() == 1){
            ContactTracker.trackMyDepartmentClick(true);
        }else{
            ContactTracker.trackOrganizationClick(true);
        }
        // Header views take up the first positions, so the item index is position minus header
        // count. For example, position 2 with one header gives item 1.
        ValueItem valueItem = groupAdapter.getItemAt((position - listView2.getHeaderViewsCount()));
        presenter3.onDepartmentSelected(valueItem);
    }
}
