/*
 * Shows the members of a mail group in a paged list and opens a member's contact when a row is
 * tapped. onCreate builds the presenter around the inner callback and closes the host activity if
 * the intent cannot be parsed. onActivityCreated then creates the adapter, shows the loading view
 * and asks for the first load. The presenter reports back through the callback, which fills the
 * adapter or shows a toast, and later pages come from the list's load-more hook.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.AbsContactBaseFragment;
import com.alibaba.alimei.contact.interfaceimpl.mvp.MailGroupMemberPresenter;
import com.alibaba.alimei.contact.interfaceimpl.mvp.MailGroupMemberView;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.mail.base.component.listview.CommonListView;

import app.util2.ToastUtils2;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;

import contact.adapter.ContactItemDelegate;

import java.util.List;

import app.util6.MailUtils;

/**
 * 完成邮件群组成员展示功能
 */
public class MailGroupMembersFragment extends AbsContactBaseFragment {
    /**
     * Host activity, captured in onCreate and used for the adapter, toasts and the callback's
     * host.
     */
    private Activity activity;
    private CommonListView listView;
    /**
     * Created in onCreate, so it exists before onActivityCreated and any list callback calls it;
     * reset in onDestroy.
     */
    private MailGroupMemberPresenter presenter;
    /**
     * Null until onActivityCreated; the scroll listener checks for that, but the callback and the
     * click handler use it unchecked.
     */
    private ContactItemDelegate adapter;
    @Override
    protected int getLayoutId() {
        return ContactLayouts.mailGroupMembersLayout;
    }

    @Override
    protected void initViews(View rootView) {
        listView = (CommonListView) findViewIn(rootView, ContactIds.memberListView);
    }

    @Override
    protected void initListeners() {
        listView.setCommonListener(new CommonListView.CommonListListener() {
            @Override
            public void onScrollDirection(boolean down) {

            }

            // Further pages use the same reloadMembers call as the first load, and the footer that
            // triggers this is enabled only while showMembers reported hasMore.
            @Override
            public void onLoadMore() {
                presenter.reloadMembers();
            }

            @Override
            public void onRefresh() {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null) {
                    // The adapter flag is true while the list moves and false once it settles; on
                    // settling every row is rebound so rows bound during the scroll are drawn with
                    // the flag off.
                    adapter.setHighlighted(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(this::onMemberItemClick);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ContactItemDelegate(activity);
        listView.setAdapter(adapter);
        // Pull-to-refresh stays off because onRefresh does nothing; the loading view remains until
        // the callback calls showListOnly.
        listView.setRefreshEnabled(false);
        listView.showLoading();
        presenter.reloadMembers();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = new MailGroupMemberPresenter(new MembersLoadCallback());
        if(!presenter.parseIntent(activity.getIntent())) {
            // Without a usable group in the intent there is nothing to load, so the host activity
            // is closed.
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.reset();
    }


    /**
     * Receives load results from the presenter, and exposes the fragment's activity and its
     * isActive state to it.
     */
    public class MembersLoadCallback extends MailGroupMemberView {

        private MembersLoadCallback() {}

        @Override
        public void showMembers(boolean hasMore, List<ContactItemModel> members) {
            listView.showListOnly();
            // The footer, and with it further load-more calls, stays on only while the presenter
            // says more members exist.
            listView.setFooterEnabled(hasMore);
            adapter.setItems(members);
        }

        @Override
        public void showError(AlimeiSdkException e) {
            // Failures also leave the loading view, so the list keeps whatever it already holds
            // while the SDK's error message is toasted.
            listView.showListOnly();
            ToastUtils2.showShortToast(activity, e.getErrorMsg());
        }

        @Override
        public Activity getHostActivity() {
            return activity;
        }

        @Override
        public boolean isActive() {
            return MailGroupMembersFragment.this.isActive();
        }
    }

    private void onMemberItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        // Header rows shift positions: with one header, a tap at position 3 maps to adapter index
        // 2, and a tap on the header gives -1 and is ignored.
        position = position - listView.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        ContactItemModel model = adapter.getItem(position);
        if (model == null) {
            return;
        }
        presenter.openContact(model.email, MailUtils.getDisplayName(model.email, model.name));
    }
}
