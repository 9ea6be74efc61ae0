/*
 * Lists the approvers of a mail group and opens a contact when one is tapped. onCreate builds the
 * MailGroupAdminPresenter from the host activity's intent and finishes the activity if parseIntent
 * rejects it. onActivityCreated then attaches the adapter and starts loadData, and the presenter
 * delivers rows through ApproverCallback.showSearchResults, which replaces the adapter's contents.
 * The presenter is released in onDestroy.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.AbsContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.MailGroupAdminPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.MailGroupSearchView;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.mail.base.component.listview.CommonListView;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.util6.MailUtils;

import contact.adapter.ContactGroupAdapter;

import java.util.List;

public class MailGroupAdminApproverFragment extends AbsContactBaseFragment {

    public class ApproverCallback extends MailGroupSearchView {
        @Override
        public Activity getHostActivity() {
            // Returns the activity cached in onCreate, so it is null until onCreate has run.
            return activity;
        }

        @Override
        public void showSearchResults(final List<Object> objects) {
            // Each result replaces the list; nothing is appended.
            adapter.setItems(objects);
        }
    }

    private CommonListView listView;
    private ContactGroupAdapter adapter;
    private MailGroupAdminPresenter presenter;
    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = new MailGroupAdminPresenter(new ApproverCallback());
        if (!presenter.parseIntent(activity.getIntent())) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    protected int getLayoutId() {
        return ContactLayouts.mailGroupAdminApproverFragment;
    }

    @Override
    protected void initViews(View view) {
        // Only the list is bound here. Its adapter comes later, in onActivityCreated.
        listView = findViewIn(view, ContactIds.approverList);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener((parent, view, position, id) -> MailGroupAdminApproverFragment.this.onItemClick(parent, view, position, id));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is set only in onActivityCreated, so scroll events are ignored until
                // it exists.
                if (null != adapter) {
                    // State 0 is AbsListView's idle state, so names are highlighted while the list
                    // moves and the highlight is cleared once it stops.
                    adapter.setHighlightName(scrollState != 0);
                    if (scrollState == 0) {
                        adapter.notifyDataSetChanged();// 必须要刷新一下才能去掉高亮背景
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ContactGroupAdapter(activity);
        listView.setAdapter(adapter);
        // Pull-to-refresh and the footer are both turned off, so one loadData call fills the whole
        // list.
        listView.setRefreshEnabled(false);
        listView.setFooterEnabled(false);
        presenter.loadData();
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int headerCount = listView.getHeaderViewsCount();
        // Header rows come first, so the data index is position minus header count. Taps on
        // headers give a negative index and are dropped by the bounds check.
        int dataIndex = position - headerCount;

        if (dataIndex < 0 || dataIndex >= adapter.getCount()) {
            return;
        }

        Object obj = adapter.getItem(dataIndex);
        // Only ContactItemModel rows open a contact. Any other row type in the adapter is ignored.
        if (!(obj instanceof ContactItemModel)) {
            return;
        }

        ContactItemModel itemModel = (ContactItemModel) obj;
        // The contact is opened by email, with a display name that MailUtils.getDisplayName
        // derives from the email and the name.
        presenter.openContact(itemModel.email, MailUtils.getDisplayName(itemModel.email, itemModel.name));
    }
}
