/*
 * Picks contacts from a list. onCreate builds the presenter from the fragment arguments merged
 * with the activity's intent extras, then listens for a local broadcast that closes the screen.
 * The base class then calls initViews and initListeners, both of which need the presenter.
 * onActivityCreated creates the adapter, seeds it with the presenter's preselected addresses,
 * loads data and starts the presenter. Taps on the main list select items, and taps on the
 * horizontal selected strip remove them. Both go through updateEmptyView, which reports the
 * selected count to an optional listener.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment.base;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.contact.interfaceimpl.mvp.ContactSelectPresenter;
import com.alibaba.alimei.contact.interfaceimpl.widget.SelectContactsHListView;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.mail.base.ThrottledClickListener;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.util.AnimatorUtils;

import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactRouter;
import app.contact.res.StringResIds;
import app.log4.Logger2;
import app.util2.ViewUtils2;
import app.account.util.UiUtilities;

import contact.adapter.BaseAddressAdapter;

import java.util.ArrayList;
import java.util.List;

import app.account4.AlimeiSdkProxy;

/**
 * 挑选联系人 基类
 *
 */
public abstract class ContactBaseFragment extends AbsContactBaseFragment {

    /**
     * 已选联系人数量变化监听
     */
    public interface OnCountChangedListener {

        /**
         * Receives the adapter's selected address count, and only in select mode.
         */
        void onCountChanged(int count);
    }

    /**
     * Stays null unless setCountListener is called; updateEmptyView checks for that.
     */
    private OnCountChangedListener countListener;

    protected Activity activity3;

    protected ContactSelectPresenter presenter;

    protected CommonListView listView;

    protected SelectContactsHListView selectedListView;

    protected View emptyView;

    protected View headerView;

    protected View bottomView;

    protected BaseAddressAdapter adapter;

    /**
     * Both are kept so each show or hide call can hand AnimatorUtils the animator that is
     * currently running.
     */
    private AnimatorSet showAnimator, hideAnimator;

    /**
     * Ignores broadcasts while the fragment is inactive. For the select-list action it finishes
     * the activity unless a subclass disables select actions.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!isActive()) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), "alm_contact_select_contact_list_action")) {
                if(isSelectActionEnabled()) {
                    finishActivity();
                }
            }
        }
    };

    protected abstract BaseAddressAdapter createAdapter();

    protected abstract ContactSelectPresenter createPresenter();

    protected abstract void loadData();

    protected abstract void onItemSelected(Object object);

    protected abstract void onLoadMore();

    protected abstract void onRefresh();

    /**
     * Returning false keeps the bottom bar's height out of the list's top offset in initViews.
     */
    protected boolean isBottomBarEnabled() {
        return true;
    }

    protected boolean isSelectActionEnabled() {
        return true;
    }

    private void
    onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the placeholder header added in initViews. With one header, a tap
        // at position 3 maps to adapter item 2. A tap on the header gives -1 and is ignored.
        position -= listView.getHeaderViewsCount();
        if (position >= 0 && position < adapter.getCount()) {
            onItemSelected(adapter.getItem(position));
            updateEmptyView();
        }
    }

    private void
    onSelectedItemClick(com.alibaba.mail.base.widget.HList.widget.AdapterView<?> parent, View view, int position, long id) {
        // Drops the address at the tapped strip slot from the adapter's selection.
        final String address = selectedListView.getAddress(position);
        adapter.removeAddress(address);
        updateEmptyView();
    }

    protected void updateEmptyView() {
        // Outside select mode, neither the empty view nor the count listener is touched.
        if (!presenter.isSelectMode()) {
            return;
        }
        final int size = adapter.getAddressCount();
        // The hint shows only while nothing is selected; for example, 2 selected addresses hide it
        // and report 2.
        emptyView.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        if (null != countListener) {
            countListener.onCountChanged(size);
        }
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));

        selectedListView.setOnItemClickListener((parent, view, position, id) -> {
            onSelectedItemClick(parent, view, position, id);
        });

        if (null != headerView) {
            // Opens search with the addresses selected so far, so search can continue that
            // selection.
            headerView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(final View v) {
                    ContactTracker.trackSearchClick(getPageName());
                    ContactRouter.openContactSearch(
                            activity3, presenter.getAccountName(), presenter.isSelectMode(), adapter.getAddresses()
                    );
                }
            });
        }

        listView.setCommonListener(new CommonListView.CommonListListener() {

            @Override
            public void onRefresh() {
                ContactBaseFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                ContactBaseFragment.this.onLoadMore();
            }

            @Override
            public void onScrollDirection(final boolean scrollUp) {
                // The header slides in or out with the scroll direction only while browsing, not
                // while selecting.
                if (!presenter.isSelectMode() && null != headerView) {
                    if (scrollUp) {
                        showAnimator = AnimatorUtils.show(headerView, showAnimator, hideAnimator, AnimatorUtils.Orientation.TOP_TO_BOTTOM);
                    } else {
                        hideAnimator = AnimatorUtils.hide(headerView, showAnimator, hideAnimator, AnimatorUtils.Orientation.BOTTOM_TO_TOP);
                    }
                }
            }
        });
    }

    @Override
    protected void initViews(View contentView) {
        listView = findViewIn(contentView, ContactIds.mailapp_list_view_id);
        bottomView = findViewIn(contentView, ContactIds.mailapp_bottom_id);
        selectedListView = findViewIn(contentView, ContactIds.mailapp_select_contact_hlist_view);
        emptyView = findViewIn(contentView, ContactIds.mailapp_empty_view_id);
        headerView = findViewIn(contentView, ContactIds.mailapp_select_header_id);
        bottomView.setVisibility(presenter.isSelectMode() ? View.VISIBLE : View.GONE);

        // Sums the heights of the overlaid header and bottom bar, so a blank list header of that
        // height keeps the first real row below them.
        int top = 0;
        if (null != headerView) {
            //计算布局高度
            headerView.measure(0, 0);
            top += headerView.getMeasuredHeight();

            TextView textView = findViewIn(headerView, ContactIds.mailapp_contact_editor);
            textView.setText(StringResIds.find_contact);
        }

        // The bottom bar adds height only when it is visible (select mode) and the subclass
        // enables it.
        if (presenter.isSelectMode() && isBottomBarEnabled()) {
            bottomView.measure(0, 0);
            top += bottomView.getMeasuredHeight();
        }

        final View headerPlaceHolderView = new View(contentView.getContext());
        headerPlaceHolderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, top));
        headerPlaceHolderView.setBackgroundColor(0);
        // Being a list header, this placeholder shifts every click position by one, which
        // onListItemClick undoes.
        listView.addHeader(headerPlaceHolderView);
        //距离顶部一个PullToRefresh的高度
        if (top > 0) {
            // The trigger distance is 10dp. The indicator rests at top plus half of that; for
            // example, top 100px and y 30px give an offset of 115px.
            final int y = ViewUtils2.dpToPx(getActivity() ,10);
            listView.setDistanceToTriggerSync(y);
            listView.setRefreshOffset(false, 0, top + (y >> 1));
        }

        listView.getListView().setVerticalScrollBarEnabled(false);
        listView.getListView().setHorizontalScrollBarEnabled(false);
    }

    public List<AddressModel> getSelectedContacts() {
        // The adapter exists only after onActivityCreated; before then callers get an empty list.
        if (null == adapter) {
            return new ArrayList<>(0);
        }
        return adapter.getAddresses();
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Returns true only when super allows sliding, the fragment is not in select mode, and the
        // point lies outside the selected strip.
        return !super.canSlide(x, y) || presenter.isSelectMode()
                || UiUtilities.isPointInView(selectedListView, x, y) ? false : true;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after views and listeners exist; the listeners read the adapter only when
        // an event fires.
        adapter = createAdapter();
        adapter.addAddresses(presenter.getAddresses());
        listView.setAdapter(adapter);
        selectedListView.setAddresses(presenter.getAddresses());
        // Outside select mode updateEmptyView returns at once, so this line alone decides the
        // empty view there.
        emptyView.setVisibility(adapter.hasAddresses() ? View.GONE : View.VISIBLE);
        updateEmptyView();
        loadData();
        // loadData runs before start, with the adapter already attached.
        presenter.start();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity3 = getActivity();
        // Must exist before the view is created, because initViews reads presenter.isSelectMode.
        presenter = createPresenter();
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = activity3.getIntent();
        if (intent != null && intent.getExtras() != null) {
            // putAll overwrites, so activity extras replace fragment arguments that share a key.
            bundle.putAll(intent.getExtras());
        }
        intent = new Intent();
        intent.putExtras(bundle);
        // If parsing fails, the activity is closed and the receiver is never registered.
        if (!presenter.parseIntent(intent)) {
            Logger2.verbose("ContactBaseFragment", "onCreate presenter create fail");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        IntentFilter filter = new IntentFilter("alm_contact_select_contact_list_action");
        LocalBroadcastManager.getInstance(AlimeiSdkProxy.getContext()).registerReceiver(
                receiver,
                filter
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Setting receiver to null after unregistering makes a second onDestroy skip the
        // unregister.
        if (null != receiver) {
            LocalBroadcastManager.getInstance(AlimeiSdkProxy.getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void setCountListener(OnCountChangedListener listener) {
        this.countListener = listener;
    }
}
