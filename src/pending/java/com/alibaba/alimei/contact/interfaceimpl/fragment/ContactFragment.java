/*
 * Shows the account's contacts as an alphabetically indexed list, either as a home page that can
 * be browsed (pull to refresh, tap to open details) or, when the launching intent asks for
 * selection mode, as a picker that returns chosen addresses to the caller. The data path is:
 * refreshContent starts a server sync and registers a ContactQueryCallback with ContactManager;
 * the callback stores the loaded list and posts to uiHandler, which builds a new ContactAdapter
 * and binds it to the list and the alphabet bar. A successful sync event, heard only between
 * onResume and onPause, stops the refresh spinner and registers the callback again. In selection
 * mode the chosen addresses live in contactAdapter and are mirrored in the horizontal strip
 * selectedContactsView, and updateSelectedCount keeps the OK item's label in step. The intent
 * flags read in onCreate must be set before the view is built, because layout, header entries and
 * action items all depend on them.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.base.util.NetworkUtils;
import com.alibaba.alimei.base.util.SystemInfo;
import com.alibaba.alimei.biz.base.ui.library.activity.AbsHomeActivity;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactChangeListener;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactManager;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactObserverManager;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactQueryCallback;
import com.alibaba.alimei.biz.base.ui.library.fragment.AbsHomeFragment;
import com.alibaba.alimei.biz.base.ui.library.page.PageCallback;
import com.alibaba.alimei.contact.interfaceimpl.R;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactDetailActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactOfMyInfoActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.ContactSearchActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.GroupActivity;
import com.alibaba.alimei.contact.interfaceimpl.activity.LocalContactActivity;
import com.alibaba.alimei.contact.interfaceimpl.adapter.ContactAdapter;
import com.alibaba.alimei.contact.interfaceimpl.widget.QuickAlphabeticBar;
import com.alibaba.alimei.contact.interfaceimpl.widget.SelectContactsHListView;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.account.AccountApi;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.log.Logger;
import com.alibaba.alimei.sdk.AccountManager;
import com.alibaba.alimei.sdk.api.ContactApi;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;
import com.alibaba.mail.base.SettingsManager;
import com.alibaba.mail.base.actionbar.ActionBar;
import com.alibaba.mail.base.actionbar.ActionBarConfig;
import com.alibaba.mail.base.actionbar.ActionBarFactory;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.log.MailLogger;
import com.alibaba.mail.base.menu.MenuItem;
import com.alibaba.mail.base.menu.MenuItemClickListener;
import com.alibaba.mail.base.util.CalendarFlagHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人Fragment
 */
public class ContactFragment extends BaseFragment implements OnClickListener, OnScrollListener, OnItemClickListener, PageCallback,
        ContactChangeListener {

    /**
     * Request code for the group entry in the header; like the search and local-contact codes, its
     * result is merged into the selection only in selection mode.
     */
    private static final int REQUEST_CODE_SELECT_ADDRESS = 10001;
    private static final int REQUEST_CODE_SEARCH = 10002;
    /**
     * Request code for the local-contact entry in the header.
     */
    private static final int REQUEST_CODE_VIEW_CONTACT = 10005;
    /**
     * Compared with the result code, not the request code: a child screen returning this value
     * makes this screen finish with its selection too.
     */
    private static final int RESULT_CODE_SELECTION_DONE = 10003;

    /**
     * Replaced by a new instance on every load completion and holds the selection state; it stays
     * null until the first MESSAGE_CONTACT_COMPLETE is handled.
     */
    ContactAdapter contactAdapter;
    InputMethodManager inputMethodManager;
    private ListView listView;
    private QuickAlphabeticBar alphabeticBar;
    private View searchHeaderView;
    private LinearLayout groupLayout;
    private LinearLayout localContactLayout;
    /**
     * Horizontal strip of the currently selected addresses; each add or remove on contactAdapter
     * is repeated here so the two stay in step.
     */
    private SelectContactsHListView selectedContactsView;

    /**
     * Last list handed over by the contact callback; a null list is replaced by an empty one
     * before it reaches the adapter.
     */
    private List<ContactModel> contacts;
    private boolean isSelectionMode;
    private boolean isSingle;
    private boolean isForIm;
    private TextView unselectTipView;
    private CommonListView commonListView;

    private ViewGroup rootView;
    private View contentView;
    private View bottomBar;
    /**
     * Preselected addresses from the launching intent, applied to every adapter that uiHandler
     * builds.
     */
    private ArrayList<AddressModel> selectedAddresses;

    /**
     * 导航栏左标题
     */
    private TextView leftView;
    /**
     * 导航栏中间标题
     */
    private TextView titleView;
    /**
     * 导航栏控件
     */
    private List<View> actionBarViews;
    /**
     * Built lazily by initActionBar; in selection mode its view is inserted as the first child of
     * rootView.
     */
    private ActionBar actionBar;

    private boolean userVisible;

    /**
     * Builds the action bar once and caches its left, title and ops views; any of the view getters
     * may trigger it first. The left button closes the host activity only in selection mode, and
     * the menu items are rebuilt later by refreshContent once the intent flags are known.
     */
    private void initActionBar() {
        final ActionBarConfig config = new com.alibaba.mail.base.actionbar.ActionBarConfig();
        final ActionBar actionBar = ActionBarFactory.create(getActivity(), config);
        final View actionBarLayout = actionBar.getView();
        this.actionBar = actionBar;
        this.leftView = findView(actionBarLayout, R.id.base_actionbar_left);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canClick()) {
                    return;
                }
                if (ContactFragment.this.isSelectionMode) {
                    ContactFragment.this.getActivity().finish();
                }
            }
        });
        this.titleView = findView(actionBarLayout, R.id.base_actionbar_title);
        this.actionBarViews = new ArrayList<View>();

        actionBar.setOpsItems(createActionItems(), menuListener);
        actionBarViews.add(actionBar.getOpsView());
    }

    /**
     * Search (id 11) is always item 0, and OK (id 47) is added as item 1 only in selection mode,
     * which is why updateActionBarTitle and setOpsItemTextSize address index 1. For example, in
     * selection mode the list is [search, OK].
     */
    private List<MenuItem> createActionItems() {
        final ArrayList<MenuItem> items = new ArrayList<MenuItem>(2);
        items.add(MenuItem.create(11, R.string.alm_icon_search));

        if(isSelectionMode){
            items.add(MenuItem.create(47, getString(android.R.string.ok)));
        }
        return items;
    }

    /**
     * Restyles the left label with the contact title on every call, not only when it is first
     * created.
     */
    @Override
    public View getLeftView() {
        if (leftView == null) {
            initActionBar();
        }
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_20_dp));
        leftView.setText(R.string.contact_label);
        leftView.setTextColor(getResources().getColor(R.color.color_333333));
        return leftView;
    }

    @Override
    public View getTitleView() {
        if (titleView == null) {
            initActionBar();
        }
        return titleView;
    }

    @Override
    public View getRightView() {
        return null;
    }

    @Override
    public List<View> getActionBarViews() {
        if (actionBarViews == null) {
            initActionBar();
        }
        return actionBarViews;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Reads the mode flags from the host activity's intent. showPhoneContact defaults to true and
     * isForIm keeps its false default unless the extra is present. The fragment lifecycle runs
     * this before onCreateContentView, which depends on these flags.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // process intent data
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isSelectionMode = intent.getBooleanExtra("is_selection_mode", false);
            isSingle = intent.getBooleanExtra("is_single", false);
            showPhoneContact = intent.getBooleanExtra("isShowPhoneContact", true);

            if (intent.hasExtra("selected_addresses_list")) {
                selectedAddresses = intent.getParcelableArrayListExtra("selected_addresses_list");
            }

            if (intent.hasExtra("is_for_im")) {
                isForIm = intent.getBooleanExtra("is_for_im", false);
            }
        }
    }

    /**
     * When hosted by the home activity, registers this fragment as the home fragment's page
     * callback and resets its listener, so page events such as onPageSelected reach it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getActivity() != null && getActivity() instanceof AbsHomeActivity) {
            AbsHomeFragment f = ((AbsHomeActivity) getActivity()).getHomeFragment();
            Logger.debug("ContactFragment", " ContactFragment onAttach check activity");
            if (f != null) {
                f.setPageCallback(this);
                f.resetListener();
                Logger.info("ContactFragment", " COntactFragment onAttach reset listener");
            }
        }
    }

    /**
     * Repeats the wiring from onAttach so it can be restored after the instance state has been
     * restored.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AbsHomeActivity) {
            AbsHomeFragment f = ((AbsHomeActivity) activity).getHomeFragment();
            Logger.debug("ContactFragment", " ContactFragment restoreInstanceState check activity");
            if (f != null) {
                f.setPageCallback(this);
                f.resetListener();
                Logger.info("ContactFragment", " COntactFragment restoreInstanceState reset listener");
            }
        }
    }

    /**
     * Selection mode shows the action bar inside this layout and removes the padding. Browse mode
     * reserves the action-bar height above and 50dp below. Pull to refresh is enabled only when
     * browsing, and load-more is always off.
     */
    @Override
    public View onCreateContentView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {

        View root = mInflater.inflate(R.layout.alm_contact_main, null);

        if (actionBar == null) {
            initActionBar();
        }

        rootView = findView(root, R.id.rootView);
        if (isSelectionMode) {
            rootView.setPadding(0, 0, 0, 0);
            rootView.addView(actionBar.getView(), 0);
            // Index 1 is the OK item that createActionItems adds in selection mode.
            actionBar.setOpsItemTextSize(1, getResources().getDimensionPixelSize(R.dimen.font_size_16_dp));

        } else {
            float actionBarHeight = getResources().getDimension(R.dimen.base_actionbar_height);
            float bottomHeight = getResources().getDimension(R.dimen.base_dimen_50dp);
            rootView.setPadding(0, (int) actionBarHeight, 0, (int) bottomHeight);

        }

        bottomBar = findView(root, R.id.bottom_bar);
        unselectTipView = findView(root, R.id.unselect_tip);

        alphabeticBar = findView(root, R.id.fast_scroller);

        selectedContactsView = findView(root, R.id.select_address_contanier);
        selectedContactsView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Tapping a chip in the strip deselects that address in both the adapter and the strip. If
        // the adapter does not hold it as selected, nothing is removed, but the count is still
        // refreshed.
        selectedContactsView.setOnItemClickListener(new com.alibaba.mail.base.widget.HList.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.alibaba.mail.base.widget.HList.widget.AdapterView<?> parent, View view, int position, long id) {
                String address = selectedContactsView.getAddressAt(position);
                if (contactAdapter.isSelected(address)) {
                    contactAdapter.unselect(address);
                    contactAdapter.notifyDataSetChanged();
                    selectedContactsView.removeAddress(address);
                }
                updateSelectedCount();
            }
        });

        commonListView = findView(root, R.id.contact_list);
        commonListView.setEmptyContent(R.drawable.alm_contact_no_contact, R.string.no_content_contact);
        commonListView.setRefreshEnabled(!isSelectionMode);
        if (!isSelectionMode) {
            commonListView.setCommonListener(new CommonListView.CommonListener() {

                @Override
                public void onRefresh() {
                    onPullRefresh();
                }

                @Override
                public void onLoadStateChanged(boolean downDirection) {

                }

                @Override
                public void onLoadComplete() {

                }
            });
        }
        commonListView.setLoadMoreEnabled(false);
        listView = commonListView.getListView();

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // search contact at other acitvity and then return to select the contact.
        initSearchHeader();
        // The header is added here, before any adapter is set on the list, because older Android
        // versions reject addHeaderView after setAdapter.
        listView.addHeaderView(searchHeaderView);

        contentView = root;
        return root;

    }

    /**
     * The keyboard is kept hidden, and refreshContent runs here because it needs bottomBar and
     * listView, which exist only once the view has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        refreshContent();
    }

    /**
     * Applies the mode to the UI and starts loading. The bottom bar is shown only for
     * multi-select, and only browse mode registers with the contact observer and the contact
     * callback. Selection mode removes the callback instead, so its list arrives once syncListener
     * registers it after a successful sync. A sync is started every time this runs.
     */
    @Override
    public void refreshContent() {
        if (isSelectionMode) {
            if (isSingle) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            ContactObserverManager.getInstance().register(this);
        }

        if (isSelectionMode) {
            if (null != actionBar) {
                actionBar.setOpsItems(createActionItems(), menuListener);
                actionBar.setLeftButton(R.string.alm_icon_close);
            }
        } else {

            if (null != actionBar) {
                actionBar.setTitle("");
                leftView = findView(actionBar.getView(), R.id.base_actionbar_left);
                if(null != leftView){
                    leftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_20_dp));
                    leftView.setText(R.string.contact_label);
                    leftView.setTextColor(getResources().getColor(R.color.color_333333));
                }
                actionBar.setOpsItems(createActionItems(), menuListener);
            }
            bottomBar.setVisibility(View.GONE);
        }

        // Must be assigned before registerContactListener or unregisterContactListener is used,
        // since both go through this field.
        contactManager = ContactManager.getInstance();
        if (!isSelectionMode) {
            registerContactListener();
        } else {
            unregisterContactListener();
        }
        startContactSync();

        // Over-scroll is turned off only on SDK versions above 9.
        if (SystemInfo.getSdkVersion() > 9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Inflates the list header that holds the group and local-contact entries. The local-contact
     * entry is hidden when phone contacts are turned off or the screen serves IM. In the group
     * edition, the group entry and its divider are hidden when the default account's type is 1.
     */
    private void initSearchHeader() {
        searchHeaderView = View.inflate(getActivity(), R.layout.contact_search_view, null);
        groupLayout = (LinearLayout) searchHeaderView.findViewById(R.id.group_view);
        groupLayout.setOnClickListener(entryClickListener);
        localContactLayout = (LinearLayout) searchHeaderView.findViewById(R.id.local_contact);
        localContactLayout.setOnClickListener(entryClickListener);

        if (!showPhoneContact) {
            localContactLayout.setVisibility(View.GONE);
        }

        if (this.isSelectionMode) {

        }

        if (isForIm) {
            localContactLayout.setVisibility(View.GONE);
        }

        if (SettingsManager.getInstance().isGroupEdition()) {
            if (null != AlimeiFramework.getAccountApi() &&
                    com.alibaba.alimei.sdk.ContactSdkUtils.getAccountType(AccountManager.getAccountApi().getDefaultAccountName()) == 1) {
                searchHeaderView.findViewById(R.id.group_view).setVisibility(View.GONE);
                searchHeaderView.findViewById(R.id.group_split_line).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Assigned in refreshContent; onDestroy fetches the singleton directly instead, so cleanup
     * works even if this was never set.
     */
    private ContactManager contactManager;

    private void registerContactListener() {
        contactManager.addCallback(contactListener);
    }

    private void unregisterContactListener() {
        contactManager.removeCallback(contactListener);
    }

    public void setUserVisible(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
    }

    /**
     * The sync listener is registered here and removed in onPause, so sync results are handled
     * only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AccountManager.getEventCenter().register(syncListener, "basic_SyncContacts");

        if (!isSelectionMode) {
            if (needsReload && dataReceived) {
                registerContactListener();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AccountManager.getEventCenter().unregister(syncListener);
    }

    /**
     * The header row also reaches this method; getItemAtPosition returns null for it, so the null
     * check skips header taps. In selection mode a tap toggles the contact's email in the adapter
     * and the strip; single mode skips the redraw because it finishes with the result at once.
     * When browsing, contactType 14 opens either the user's own info page (if the email is theirs)
     * or the detail page by id, and other types open the detail page by name and email.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        ContactModel contact = (ContactModel) parent.getItemAtPosition(position);
        if (contact == null) {
            return;
        }
        if (isSelectionMode) {
            contact.getId();
            String email = contact.email;
            String name = contact.name;

            if (contactAdapter.isSelected(email)) {
                contactAdapter.unselect(email);
                if (!isSingle) {
                    contactAdapter.notifyDataSetChanged();
                }
                selectedContactsView.removeAddress(email);
            } else {
                AddressModel addressModel = new AddressModel();
                addressModel.address = email;
                addressModel.alias = name;
                contactAdapter.select(addressModel);
                if (!isSingle) {
                    contactAdapter.notifyDataSetChanged();
                }
                selectedContactsView.addAddress(addressModel);
            }

            updateSelectedCount();
            if (isSingle) {
                finishWithResult();
            }
        } else {
            if (contact.contactType == 14) {
                String conacatEmail = contact.email;
                if (!TextUtils.isEmpty(conacatEmail) && com.alibaba.alimei.contact.interfaceimpl.helper.ContactHelper.isMyEmail(activity, conacatEmail)) {
                    ContactOfMyInfoActivity.launch(activity, conacatEmail);
                } else {
                    long contactId = contact.getId();
                    ContactDetailActivity.launch(activity, contactId, conacatEmail, contact.name, 102);
                }
            } else {
                ContactDetailActivity.launch(activity, contact.name, contact.email, 101);
            }
        }
    }

    /**
     * The bracket suffix on the OK label is empty for 0, "(n)" for 1 to 20, and "(20+)" above 20.
     * For example, 7 selected gives "(7)" and 25 gives "(20+)". The hint about nothing being
     * selected is visible only at 0.
     */
    private void updateSelectedCount() {
        int count = contactAdapter.getSelectedCount();
        unselectTipView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        if (count > 20) {
            updateActionBarTitle(String.format(getString(R.string.contact_selection_save_num), "(20+)"));
        } else {
            updateActionBarTitle(String.format(getString(R.string.contact_selection_save_num), count == 0 ? "" : "(" + count + ")"));
        }
    }

    /**
     * Replaces item 1 (OK, id 47) with the new label and applies the 16dp size again to the
     * replacement. Nothing happens while the action bar is not built.
     */
    private void updateActionBarTitle(String title) {
        if (actionBar != null) {
            actionBar.updateOpsItem(1, MenuItem.create(47, title), menuListener);
            actionBar.setOpsItemTextSize(1, getResources().getDimensionPixelSize(R.dimen.font_size_16_dp));
        }
    }

    /**
     * Id 11 opens contact search for a result, which comes back under REQUEST_CODE_SEARCH; id 47
     * returns the current selection.
     */
    private MenuItemClickListener<View> menuListener = new MenuItemClickListener<View>() {
        @Override
        public void onMenuItemClick(MenuItem item, View menuView) {
            handleMenuItem(item, menuView);
        }

        public void handleMenuItem(final MenuItem item, final View v) {

            switch (item.getId()) {

                case 11:
                    if (getActivity() == null) {
                        break;
                    }
                    Intent intent = ContactSearchActivity.createIntent(getActivity(), 1, false, false, false);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH);
                    break;
                case 47:
                    finishWithResult();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets RESULT_OK with the selected addresses under "PACKED_ADDRESSES_STRING" only when the
     * adapter exists and has a selection; otherwise sets RESULT_CANCELED. It then closes the
     * screen through the activity's back handling.
     */
    private synchronized void finishWithResult() {
        Intent intent = new Intent();
        if (contactAdapter != null && contactAdapter.hasSelection()) {
            intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", contactAdapter.getSelectedAddresses());
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * dataReceived becomes true when the first load completes; needsReload is cleared then.
     * onResume re-registers the callback only when both are set.
     */
    boolean needsReload = false;
    boolean dataReceived = false;
    /**
     * A single instance, so every addCallback and removeCallback call refers to the same object.
     */
    private ContactQueryCallback contactListener = new ContactsCallback();

    /**
     * Drops results that arrive after the fragment is detached. Otherwise it stores the list and
     * hands further work to uiHandler, so the adapter and views are updated inside the handler.
     */
    class ContactsCallback extends ContactQueryCallback {

        @Override
        public void onContactsLoaded(List<ContactModel> contacts) {
            if (!isFragmentActive()) {
                return;
            }
            super.onContactsLoaded(contacts);
            ContactFragment.this.contacts = contacts;
            uiHandler.sendEmptyMessage(MESSAGE_CONTACT_COMPLETE);
        }
    }

    private void onPullRefresh() {
        startContactSync();
    }

    /**
     * Without a network it only shows a toast and starts no sync. Otherwise it asks the default
     * account's ContactApi to sync. Completion is reported through the "basic_SyncContacts" event
     * that syncListener handles, and a missing account or contact API is only logged.
     */
    private void startContactSync() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            CalendarFlagHelper.showToast(getActivity(), R.string.connectivity_error);
        } else {
            AccountApi accountApi = AccountManager.getAccountApi();
            if (accountApi != null) {
                ContactApi apiManager = AccountManager.getContactApi(accountApi.getDefaultAccountName());
                if (apiManager != null) {
                    apiManager.startSyncContacts(false);
                } else {
                    MailLogger.error("ContactFragment", "refreshContact error for contactApi is null");
                }
            } else {
                MailLogger.error("ContactFragment", "refreshContact error for accountApi is null");
            }
        }
    }

    /**
     * The delay argument is not used; a sync starts at once.
     */
    public void onSyncDelayed(long delayMillis) {
        onPullRefresh();
    }

    /**
     * Stops the pull-to-refresh spinner so it does not keep running while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopLoading();
    }

    private void stopLoading() {
        if (commonListView != null) {
            commonListView.stopRefreshing();
        }
    }

    /**
     * Returns false whatever the parent class answers; the parent's check is still run.
     */
    @Override
    public boolean canSlide(float x, float y) {
        boolean result = super.canSlide(x, y);
        if (!result) {
            return false;
        }
        return false;
    }

    @Override
    public View getBottomView() {
        return null;
    }

    @Override
    public void onViewReady() {

    }

    /**
     * In browse mode, registers the contact callback again whenever the home page selects this
     * tab.
     */
    @Override
    public void onPageSelected() {
        if (!isSelectionMode) {
            registerContactListener();
        }
    }

    /**
     * Both unregistrations use the singletons directly, so they run even if refreshContent never
     * assigned contactManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactObserverManager.getInstance().unregister(this);
        ContactManager.getInstance().removeCallback(contactListener);
    }

    /**
     * Only selection mode reacts. Results from the group, search and local-contact screens replace
     * the selection first, then RESULT_CODE_SELECTION_DONE finishes with it. This order means the
     * addresses just returned are the ones sent back to the caller.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isSelectionMode) {
            if (requestCode == REQUEST_CODE_SELECT_ADDRESS
                    || requestCode == REQUEST_CODE_SEARCH
                    || requestCode == REQUEST_CODE_VIEW_CONTACT) {
                handleSelectedAddresses(data);
            }
            if (resultCode == RESULT_CODE_SELECTION_DONE) {
                finishWithResult();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        switch (i) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
    }

    /**
     * A missing intent or an empty list leaves the current selection untouched, so a child screen
     * cannot clear it this way. Otherwise the selection is replaced as a whole: with [c] selected,
     * a result of [a, b] leaves exactly [a, b] in both the adapter and the strip.
     */
    private void handleSelectedAddresses(final Intent data) {
        if (data == null) {
            return;
        }

        List<AddressModel> addresses = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        if (addresses == null || addresses.size() == 0) {
            return;
        }

        selectedContactsView.clearAddresses();
        contactAdapter.clearSelection();
        int length = addresses.size();
        for (int i = 0; i < length; i++) {
            AddressModel contact = addresses.get(i);
            contactAdapter.select(contact);
            selectedContactsView.addAddress(contact);
        }
        updateSelectedCount();
    }

    private static final int MESSAGE_PULLDATA_COMPLETE = 101;

    private static final int MESSAGE_PULLDATA_ERROR = 102;

    private static final int MESSAGE_UPDATA_CONTACTS = 103;

    private static final int MESSAGE_REFRESH_CONTACTS = 104;

    private static final int MESSAGE_CONTACT_COMPLETE = 105;

    /**
     * Ignores every message once the fragment is detached. MESSAGE_UPDATA_CONTACTS and
     * MESSAGE_REFRESH_CONTACTS both reload through contactManager with the same callback.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isFragmentActive()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_PULLDATA_COMPLETE:
                    stopLoading();
                    break;
                case MESSAGE_PULLDATA_ERROR:
                    stopLoading();
                    CalendarFlagHelper.showToast(getActivity(), getString(R.string.contact_sync_error));
                    break;
                case MESSAGE_UPDATA_CONTACTS:
                    contactManager.loadContacts(false, contactListener);
                    break;
                case MESSAGE_REFRESH_CONTACTS:
                    contactManager.loadContacts(false, contactListener);
                    break;
                // Builds a new adapter on each completion, seeding its selection from the intent's
                // selectedAddresses. For a non-empty list, the alphabet bar is attached to the
                // content view and given the adapter's letters; for an empty list the bar is
                // hidden. The list view is told the load finished in both cases.
                case MESSAGE_CONTACT_COMPLETE:
                    dataReceived = true;
                    if (contacts == null) {
                        contacts = new ArrayList<ContactModel>();
                    }
                    if (contacts != null) {
                        needsReload = false;

                        alphabeticBar.setVisibility(View.VISIBLE);
                        contactAdapter = new ContactAdapter(getActivity(), contacts, alphabeticBar, isSelectionMode);
                        listView.setAdapter(contactAdapter);
                        contactAdapter.setSelectedAddresses(selectedAddresses);
                        if (contacts.size() > 0) {
                            if (getActivity() != null) {
                                alphabeticBar.attachTo(contentView);
                                alphabeticBar.setListView(listView);
                                alphabeticBar.setLetters(contactAdapter.getLetters());
                                commonListView.onDataLoaded();
                            }
                        } else {
                            alphabeticBar.setVisibility(View.GONE);
                            commonListView.onDataLoaded();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reacts only to "basic_SyncContacts" events with status 1. It then stops the spinner and
     * registers the contact callback, which is the path that brings the list in after a sync,
     * including in selection mode.
     */
    private EventListener syncListener = new EventListener() {

        @Override
        public void onEvent(EventMessage event) {
            if (event == null || !"basic_SyncContacts".equals(event.eventType)) {
                return;
            }

            if (event.status != 1) {
                return;
            }
            stopLoading();
            registerContactListener();
        }
    };

    /**
     * Initialised at construction, so its true default is in place before onCreate may overwrite
     * it from the intent.
     */
    private boolean showPhoneContact = true;

    /**
     * Opens the group or local-contact screen for a result. In selection mode the current
     * selection is passed along under "PACKED_ADDRESSES_STRING", and what comes back is merged in
     * onActivityResult.
     */
    View.OnClickListener entryClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            FragmentActivity context = getActivity();
            int id = view.getId();
            Intent intent = null;
            if (R.id.group_view == id) {
                intent = GroupActivity.createIntent(context, isSelectionMode, isSingle);
                if (isSelectionMode && contactAdapter != null) {
                    intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING",
                            contactAdapter.getSelectedAddresses());
                }
                startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);
            } else if (R.id.local_contact == id) {
                intent = LocalContactActivity.createIntent(context, isSelectionMode, isSingle);
                if (isSelectionMode && contactAdapter != null) {
                    intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING",
                            contactAdapter.getSelectedAddresses());
                }
                startActivityForResult(intent, REQUEST_CODE_VIEW_CONTACT);
            }
        }

    };

    /**
     * True only while the fragment has an activity and is added; the callback and uiHandler use
     * this to drop work that arrives late.
     */
    private boolean isFragmentActive() {
        return getActivity() != null && isAdded();

    }
}
