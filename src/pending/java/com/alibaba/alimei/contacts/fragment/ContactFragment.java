/*
 * Shows the account's contacts in an alphabetic list in one of two modes, both chosen from the
 * host activity's launch intent. In browse mode it sits inside HomeActivity with pull-to-refresh
 * and opens contact screens. In selection mode it lets the user pick addresses and returns them as
 * an activity result. onCreate reads the launch extras, onCreateView builds the views, and
 * onActivityCreated runs initData once. Contact lists reach ContactListCallback, which stores the
 * list and posts message 105 to the handler; the handler then builds a new ContactListAdapter and
 * feeds the alphabet bar. The current selection lives in the adapter and is mirrored in the
 * horizontal strip of selected contacts.
 */
package com.alibaba.alimei.contacts.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.Email;
import com.alibaba.alimei.activity.ActivityManagerHolder;
import com.alibaba.alimei.activity.HomeActivity;
import com.alibaba.alimei.activity.TabRefreshManager;
import com.alibaba.alimei.activity.actionbar.ITitleBar;
import com.alibaba.alimei.activity.contacts.ContactAddActivity;
import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.activity.contacts.ContactListAdapter;
import com.alibaba.alimei.activity.contacts.ContactOfMyInfoActivity;
import com.alibaba.alimei.activity.contacts.ContactSearchActivity;
import com.alibaba.alimei.activity.contacts.GroupActivity;
import com.alibaba.alimei.activity.contacts.LocalContactActivity;
import com.alibaba.alimei.activity.setup.settings.view.SetupTitleBar;
import com.alibaba.alimei.base.contact.ContactChangeListener;
import com.alibaba.alimei.base.contact.ContactChangeListenerManager;
import com.alibaba.alimei.base.contact.ContactSearchListener;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.base.settings.AppSettings;
import com.alibaba.alimei.activity.contacts.ContactsListener;
import com.alibaba.alimei.fragment.AbsBaseFragment;
import com.alibaba.alimei.framework.AlimeiFramework;
import com.alibaba.alimei.framework.account.AlimeiAccountStore;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.log.DebugLog;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.mail.fragment.HomeFragment;
import com.alibaba.alimei.net.NetworkUtils;
import com.alibaba.alimei.note.view.AnimationListView;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.contact.ContactModel;
import com.alibaba.alimei.util.DeviceUtils;
import com.alibaba.alimei.util.ScreenUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.CommonListView;
import com.alibaba.alimei.view.OnScrollDirectionListener;
import com.alibaba.alimei.view.QuickAlphabeticBar;
import com.alibaba.alimei.view.SelectContactsHListView;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class ContactFragment extends AbsBaseFragment
        implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        TabRefreshManager.OnRefreshListener,
        ITitleBar, SetupTitleBar.OnTitleBarClickListener,
        ContactChangeListener,
        PullToRefreshAttacher.OnRefreshListener {

    /**
     * Assigned in initData. The handler's reload messages and register/unregister calls use it, so
     * they need initData to have run first.
     */
    private ContactSearchManager contactManager;
    /**
     * Read from the "is_for_im" extra. When true, the header hides the local-contact entry.
     */
    private boolean forIm;
    /**
     * Taken from the "pick_type" extra, or the Email CONTENT_ITEM_TYPE when the intent lacks that
     * extra.
     */
    private String pickType;

    /**
     * Android re-creates fragments through a public no-argument constructor, so no state is passed
     * here; everything comes from the host intent in onCreate.
     */
    public ContactFragment() {
    }

    // UI components.
    private View rootView;
    /**
     * The inflated root view, handed to the alphabet bar as its root once a non-empty list is
     * shown.
     */
    private View contentView;

    /**
     * The inner list of the CommonListView wrapper below. It receives item clicks, scroll events
     * and the header view.
     */
    private AnimationListView contactListView;
    private QuickAlphabeticBar quickBar;
    private CommonListView listView;
    /**
     * Null until the first list is delivered, and replaced by a new instance on every message 105.
     */
    ContactListAdapter contactsAdapter;

    /**
     * Whether contacts are picked instead of browsed.
     */
    private boolean selectionMode;

    /**
     * Whether only one contact can be picked.
     */
    private boolean singleSelect;

    private ContactsListener contactsCallback = new DefaultContactsListener();

    InputMethodManager inputMethodManager;

    /**
     * Message 105 clears reloadPending. onResume re-registers the load callback only when
     * reloadPending and contactsLoaded are both true.
     */
    boolean reloadPending = false;
    boolean contactsLoaded = false;

    boolean isTabletLayout = false;

    /**
     * Preselected addresses from the "selected_addresses_list" extra. They are given to every new
     * adapter built on message 105, and stay null when the extra is missing.
     */
    private ArrayList<AddressModel> selectedAddresses;
    /**
     * Visible only while the selected count is zero; see updateSelectedCount.
     */
    private TextView unselectTip;
    private View bottomBar;
    /**
     * Horizontal strip of chips kept in step with the adapter's selection on every select,
     * unselect and restore.
     */
    private SelectContactsHListView selectedContactsView;
    /**
     * List header holding the group and local-contact entries. It is built in initHeaderView.
     */
    private View headerView;

    /**
     * Written by ContactListCallback and read on message 105, where null is replaced by an empty
     * list.
     */
    private List<ContactModel> contactList;

    /**
     * A single instance, so that register, unregister and loadContacts all refer to the same
     * callback object.
     */
    private ContactSearchListener loadCallback = new ContactListCallback();
    private TextView titleText;
    private ImageView iconView;
    private List<View> titleActions;
    private boolean showPhoneContacts = true;

    /**
     * Guards initData so that it runs at most once per fragment instance.
     */
    private boolean initialized = false;
    private UserAccountModel userAccount;
    private boolean visibleFlag;
    private LinearLayout groupView;
    private LinearLayout localContactView;

    /**
     * Receives contact lists from ContactSearchManager. A list is dropped if the fragment is
     * detached. Otherwise it is stored and message 105 is posted, so the adapter is built on the
     * handler's looper and not on the calling thread.
     */
    class ContactListCallback extends ContactSearchListener {
        @Override
        public void loadContactList(List<ContactModel> contactList) {
            if (isFragmentActive()) {
                super.loadContactList(contactList);
                ContactFragment.this.contactList = contactList;

                // 105 is the handler case that builds the adapter from contactList.
                handler.sendEmptyMessage(105);
            }
        }
    }

    /**
     * Builds the title views served through ITitleBar and sets iconView, titleText and
     * titleActions together, so whichever getter finds its field null builds all three. The search
     * button here passes false for both selection flags. openSearch instead passes the fragment's
     * own selection flags.
     */
    private void initTitleBar() {
        LayoutInflater inflater= getActivity().getLayoutInflater();
        View titleView = inflater.inflate(R.layout.alm_contact_titlebar, null);
        iconView = (ImageView) titleView.findViewById(R.id.iconView);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.alm_contact_normal));
        titleText = (TextView) titleView.findViewById(R.id.title);
        titleText.setText(getString(R.string.contact_label));
        titleActions = new ArrayList<View>();
        ImageView searchBtn = (ImageView) titleView.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                int fromType = 1;
                Intent intent = ContactSearchActivity.createIntent(getActivity(), fromType, false, false, false);
                startActivityForResult(intent, 10002);
            }
        });
        // The search button is the only menu view served.
        titleActions.add(titleView.findViewById(R.id.search_btn));
    }

    @Override
    public View getLeftView() {
        // Each of the three ITitleBar getters may be called first. Each one builds the title bar
        // lazily when its own field is still null.
        if(iconView == null){
            initTitleBar();
        }
        return iconView;
    }

    @Override
    public View getTitleView() {
        if(titleText == null){
            initTitleBar();
        }
        return titleText;
    }

    @Override
    public List<View> getMenuViews() {
        if(titleActions == null){
            initTitleBar();
        }
        return titleActions;
    }

    @Override
    public View getRightView() {
        return null;
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public void reset() {

    }

    /**
     * Implemented by the host. It receives scroll direction changes and supplies the
     * pull-to-refresh attacher. Every use null-checks both the listener and the attacher, because
     * a host other than HomeActivity may never provide them.
     */
    public interface OnContactFragmentListener {
        void onScrollDirectionChanged(boolean isUp);
        PullToRefreshAttacher getRefreshAttacher();
    }

    /**
     * Can be set by setOnContactFragmentListener, onAttach, restoreInstanceState or onCreateView.
     * The later calls overwrite any earlier value.
     */
    private OnContactFragmentListener listener;

    public void setOnContactFragmentListener(OnContactFragmentListener l) {
        listener = l;
    }

    /**
     * Registers the host activity with ActivityManagerHolder, which onDestroy undoes. It reads the
     * mode flags from the activity's intent, not from fragment arguments.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerHolder.getInstance().addActivity(getActivity());
        Context context = getActivity();
        inputMethodManager = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent data = getActivity().getIntent();
        if (data != null) {
            selectionMode = data.getBooleanExtra("is_selection_mode", false);
            singleSelect = data.getBooleanExtra("is_single", false);
            // Defaults to true, so the local-contact entry shows unless the extra turns it off.
            showPhoneContacts = data.getBooleanExtra("isShowPhoneContact", true);
            if (data.hasExtra("pick_type")) {
                pickType = data.getStringExtra("pick_type");
            } else {
                pickType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            }
            if (data.hasExtra("selected_addresses_list")) {
                // Left null when the extra is missing; the adapter then gets null preselection.
                selectedAddresses = data.getParcelableArrayListExtra("selected_addresses_list");
            }
            if (data.hasExtra("is_for_im")) {
                forIm = data.getBooleanExtra("is_for_im", false);
            }
        }

        isTabletLayout = ScreenUtils.isTablet(context);
    }

    /**
     * Only a HomeActivity host is wired here: the fragment registers itself with the HomeFragment
     * and adopts that fragment's contact listener. Any other host leaves the listener as it was.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if ((getActivity() == null) || !(getActivity() instanceof HomeActivity)) {
            return;
        }
        HomeFragment homeFragment = ((HomeActivity) getActivity()).getHomeFragment();
        DebugLog.debug("ContactFragment", " ContactFragment onAttach check activity");
        if (homeFragment != null) {
            homeFragment.setContactFragment(this);
            listener = homeFragment.getContactListener();
            DebugLog.info("ContactFragment", " COntactFragment onAttach reset listener");
        }
    }

    /**
     * Repeats the HomeFragment wiring from onAttach. It is not a lifecycle callback, so it runs
     * only when something calls it.
     */
    public void restoreInstanceState(Bundle savedInstanceState){
        FragmentActivity activity = this.getActivity();
        if(activity != null && activity instanceof HomeActivity){
            HomeFragment homeFragment = ((HomeActivity)activity).getHomeFragment();
            DebugLog.debug("ContactFragment", " ContactFragment restoreInstanceState check activity");
            if(homeFragment != null){
                homeFragment.setContactFragment(this);
                listener = homeFragment.getContactListener();
                DebugLog.info("ContactFragment", " COntactFragment restoreInstanceState reset listener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout with no parent.
        final View view = inflater.inflate(R.layout.alm_contact_main, null);
        // The listener is refreshed before the views are built, because the pull-to-refresh hookup
        // below reads it.
        if(getActivity() != null && getActivity() instanceof HomeActivity){
            HomeFragment homeFragment = ((HomeActivity)getActivity()).getHomeFragment();
            if(homeFragment != null) {
                listener = homeFragment.getContactListener();
            }
        }
        // initViews must run first: it sets titleBar, which later steps and initData use.
        initViews(view);

        rootView = retrieveView(view, R.id.rootView);

        if (selectionMode){
            // Selection mode uses no padding.
            rootView.setPadding(0, 0, 0, 0);
        } else {
            // In browse mode the root is padded by the home page's action-bar and footer-bar
            // heights. getDimension returns float pixels, which the casts truncate.
            float actionHeight = getResources().getDimension(R.dimen.home_page_action_bar_height);
            float footBarHeight = getResources().getDimension(R.dimen.home_page_footer_bar_height);
            rootView.setPadding(0, (int)actionHeight, 0, (int)footBarHeight);
        }

        bottomBar = retrieveView(view, R.id.bottom_bar);
        unselectTip = (TextView) retrieveView(view, R.id.unselect_tip);
        quickBar = (QuickAlphabeticBar) retrieveView(view, R.id.fast_scroller);
        selectedContactsView = (SelectContactsHListView) retrieveView(view, R.id.select_address_contanier);
        // A transparent selector, so tapping a chip shows no highlight.
        selectedContactsView.setSelector(new ColorDrawable(0));

        selectedContactsView.setOnItemClickListener(new SelectContactsHListView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    com.alibaba.alimei.view.HList.widget.AdapterView<?> adapterView,
                    View view, int position, long id) {
                // The removed chip's address is the key the adapter selects by. The adapter is
                // unselected only if that address is still selected, and the count is refreshed in
                // every case.
                String content = selectedContactsView.removeContactAt(position);
                if (contactsAdapter.isSelected(content)) {
                    contactsAdapter.unselect(content);
                    contactsAdapter.notifyDataSetChanged();
                }
                updateSelectedCount();
            }
        });

        listView = (CommonListView) retrieveView(view, R.id.contact_list);

        contactListView = listView.getListView();
        contactListView.setOnItemClickListener(this);
        contactListView.setOnScrollListener(this);
        // Scroll direction changes are forwarded to the host listener when one exists.
        contactListView.setOnScrollDirectionListener(new OnScrollDirectionListener() {
            @Override
            public void onDirectionChanged(boolean direction) {
                if (listener != null) {
                    listener.onScrollDirectionChanged(direction);
                }
            }
        });
        if(listener != null && listener.getRefreshAttacher() != null){
            // Registers this fragment as the refresh handler, so a pull gesture calls
            // onRefreshStarted.
            listener.getRefreshAttacher().addRefreshableView(contactListView, this);
        }

        // The header is added now, before message 105 sets an adapter: older Android releases
        // reject addHeaderView after setAdapter. The header occupies position 0, and its item is
        // null.
        initHeaderView();
        contactListView.addHeaderView(headerView);
        contentView = view;
        return view;
    }

    protected SetupTitleBar titleBar;
    private View titleLayout;
    private View titleDivider;
    private View backButton;

    /**
     * The in-layout title bar is visible only in selection mode, and its divider is always hidden.
     * The back button goes to onClick, which finishes the activity.
     */
    private void initViews(View view) {
        titleBar = (SetupTitleBar)retrieveView(view, R.id.title_bar);
        titleBar.setOnTitleClickListener(this);
        titleDivider = retrieveView(titleBar, R.id.top_bottom_line);
        titleDivider.setVisibility(View.GONE);

        titleLayout = view.findViewById(R.id.titleView);
        if (!selectionMode) {
            titleBar.setVisibility(View.GONE);
        }else {
            titleBar.setVisibility(View.VISIBLE);
        }
        backButton = retrieveView(titleBar, R.id.title_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden while the list is shown.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initData();
    }

    /**
     * Needs the views from onCreateView, so it runs from onActivityCreated. In selection mode the
     * bottom bar appears only for multi-select, and the title bar gets a save button, a cancel
     * icon and a left search icon. Browse mode subscribes to contact changes, which onDestroy
     * undoes. It puts an add button on the right for project builds and search on the right
     * otherwise.
     */
    public void initData() {
        if (initialized) {
            return;
        }
        if (selectionMode) {
            if (singleSelect) {
                bottomBar.setVisibility(View.GONE);
            }else{
                bottomBar.setVisibility(View.VISIBLE);
            }
            setSaveButtonText(getString(R.string.contact_selection_save));
            setBackDrawable(getResources().getDrawable(R.drawable.alm_back_cancel));
            this.setLeftNextDrawable(getResources().getDrawable(R.drawable.alm_contact_search));
        } else {
            ContactChangeListenerManager.getInstance().addListener(this);
            // Passes single spaces as the side titles and passes this as their click listener.
            this.setTitleTexts(" ", getString(R.string.contact_label), " ");
            this.setBackViewVisible(false);
            if (Email.isProjectModel()) {
                this.setNextDrawable(getResources().getDrawable(R.drawable.alm_add_contacts_normal));
                this.setLeftNextDrawable(getResources().getDrawable(R.drawable.alm_contact_search));
            } else {
                this.setNextDrawable(getResources().getDrawable(R.drawable.alm_contact_search));
            }
            bottomBar.setVisibility(View.GONE);
        }

        contactManager = ContactSearchManager.getInstance();
        // Browse mode registers the load callback so the list fills in. Selection mode disables
        // pull-to-refresh, unregisters the callback and loads the list once instead.
        if (!selectionMode) {
            registerContactsListener();
        } else {
            if (listener != null && listener.getRefreshAttacher() != null) {
                listener.getRefreshAttacher().setEnabled(false);
            }
            unregisterContactsListener();
            contactManager.loadContacts(false, loadCallback);
        }

        // Turns off the over-scroll effect, but only on SDK versions above 9.
        if (DeviceUtils.getSdkVersion() > 9) {
            contactListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Set last, so that every later call returns at once.
        initialized = true;
    }

    public void setLeftNextDrawable(Drawable drawable) {
        titleBar.setLeftNextDrawable(drawable);
    }

    public void setTitleTexts(String leftTitle, String title, String rightTitle) {
        titleBar.setTitlesText(leftTitle, title, rightTitle, this);
    }

    public void setBackViewVisible(boolean show) {
        titleBar.setBackViewVisible(show);
    }

    public void setNextDrawable(Drawable drawable) {
        titleBar.setNextDrawable(drawable);
    }

    /**
     * Runs on the looper of the thread that created the fragment. Every message is ignored while
     * the fragment is detached. Messages 101 and 102 end the refresh animation, 102 also shows a
     * sync error toast, and 103 and 104 both reload through loadCallback.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!isFragmentActive()) {
                //在分离状态下直接返回
                return;
            }
            switch (msg.what) {
                case 101:
                    stopRefreshAnimation();
                    break;

                case 102:
                    stopRefreshAnimation();
                    ToastUtils.showToast(getString(R.string.contact_sync_error));
                    break;

                case 103:
                    contactManager.loadContacts(false, loadCallback);
                    break;

                case 104:
                    contactManager.loadContacts(false, loadCallback);
                    break;

                // Builds a fresh adapter on every delivery. Preselection comes from the launch
                // extras, so a rebuild starts from that set and not from the previous adapter's
                // picks. A null list counts as empty.
                case 105:
                    contactsLoaded = true;
                    if (contactList == null) {
                        contactList = new ArrayList<ContactModel>();
                    }
                    if (contactList != null) {
                        reloadPending = false;
                        quickBar.setVisibility(View.VISIBLE);
                        contactsAdapter = new ContactListAdapter(getActivity(), contactList, quickBar, selectionMode);
                        contactListView.setAdapter(contactsAdapter);

                        contactsAdapter.setSelectedAddresses(selectedAddresses);

                        // A non-empty list wires the alphabet bar to the list and its letters and
                        // uses the bar's current height, which is 0 before layout. An empty list
                        // hides the bar and shows the empty state offset by the header's height.
                        if (contactList.size() > 0) {
                            if (getActivity() == null) {
                                //防止getActivity为null
                                return;
                            }
                            quickBar.setRootView(contentView);
                            quickBar.setListView(contactListView);
                            quickBar.setHight(quickBar.getHeight());
                            quickBar.setLetters(contactsAdapter.getSectionLetters());
                            listView.showList();
                        } else {
                            quickBar.setVisibility(View.GONE);
                            listView.showEmptyStateWithMargin(headerView.getHeight());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause, so sync results arriving while paused are
     * missed. Every sync event ends the refresh animation. Status 1 re-registers the load
     * callback, status 2 shows a toast, and any other status does only the first step.
     */
    private EventListener syncEventListener = new EventListener() {
        @Override
        public final void onEvent(EventMessage msg) {
            if (msg == null) {
                return;
            }
            if ("basic_SyncContacts".equals(msg.eventType)) {
                stopRefreshAnimation();
                if(msg.status == 1){
                    registerContactsListener();
                } else if(msg.status == 2){
                    ToastUtils.showToast("同步失败");
                }
            }
        }
    };

    /**
     * The local-contact entry is hidden when showPhoneContacts is false or forIm is true.
     * Selection mode shows the transparent top strip. For the Cloudmail app type, an account type
     * of 1 hides the group entry and its divider; a null account store leaves them shown.
     */
    private void initHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.contact_search_view, null);
        groupView = (LinearLayout) headerView.findViewById(R.id.group_view);
        groupView.setOnClickListener(toolbarClickListener);
        localContactView = (LinearLayout) headerView.findViewById(R.id.local_contact);
        localContactView.setOnClickListener(toolbarClickListener);
        if(!showPhoneContacts){
            localContactView.setVisibility(View.GONE);
        }
        if(selectionMode){
            headerView.findViewById(R.id.top_transparent).setVisibility(View.VISIBLE);
        }
        if(forIm){
            localContactView.setVisibility(View.GONE);
        }
        if (Email.appType == Email.AppType.Cloudmail.getValue()) {
            AlimeiAccountStore accountStore = AlimeiFramework.getAccountStore();
            if (accountStore != null) {
                int type = accountStore.getAccountType(AlimeiSdk.getAccountApi().getDefaultAccountName());
                if (type == 1) {
                    headerView.findViewById(R.id.group_view).setVisibility(View.GONE);
                    headerView.findViewById(R.id.group_split_line).setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Attached to the group and local-contact entries of the header. In selection mode the child
     * screen receives the current selection under "PACKED_ADDRESSES_STRING". Its result comes back
     * through onActivityResult with request code 10001 for groups or 10005 for local contacts.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity cxt = getActivity();
            switch (v.getId()) {
                case R.id.search_view:
                    openSearch();
                    break;
                case R.id.group_view:
                    Intent grouIntent = GroupActivity.createIntent(cxt, selectionMode, singleSelect);
                    if (selectionMode && contactsAdapter != null) {
                        grouIntent.putParcelableArrayListExtra(
                                "PACKED_ADDRESSES_STRING", contactsAdapter.getSelectedAddresses());
                    }
                    startActivityForResult(grouIntent, 10001);
                    break;
                case R.id.local_contact:
                    Intent localIntent = LocalContactActivity.createIntent(cxt, selectionMode, singleSelect);
                    if (selectionMode && contactsAdapter != null) {
                        localIntent.putParcelableArrayListExtra(
                                "PACKED_ADDRESSES_STRING", contactsAdapter.getSelectedAddresses());
                    }
                    startActivityForResult(localIntent, 10005);
                    break;
            }
        }
    };

    private void registerContactsListener() {
        contactManager.registerListener(loadCallback);
    }

    private void unregisterContactsListener() {
        contactManager.unregisterListener(loadCallback);
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    /**
     * The sync listener is registered before the mode check, so both modes hear sync events while
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AlimeiSdk.getEventCenter().registerEventListener(syncEventListener, "basic_SyncContacts");
        if(!selectionMode){
            if(reloadPending && contactsLoaded){
                registerContactsListener();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AlimeiSdk.getEventCenter().unregisterEventListener(syncEventListener);
    }

    /**
     * In selection mode a tap toggles the contact by email. An address already selected is
     * unselected and its chip removed. Otherwise a new AddressModel with the email as address and
     * the name as alias is selected and added as a chip. Single-select skips redrawing the list,
     * because returnResult follows and calls onBackPressed.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        ContactModel contact = (ContactModel) listView.getItemAtPosition(position);

        // A tap on the header row yields a null item and does nothing.
        if (contact != null) {
            if (this.selectionMode) {
                contact.getId();
                String address = contact.email;
                if (contactsAdapter.isSelected(address)) {
                    contactsAdapter.unselect(address);

                    if (!singleSelect) {
                        contactsAdapter.notifyDataSetChanged();
                    }

                    selectedContactsView.removeContact(address);
                } else {
                    String name = contact.name;
                    AddressModel addressModel = new AddressModel();
                    addressModel.address = address;
                    addressModel.alias = name;

                    contactsAdapter.select(addressModel);

                    if (!singleSelect) {
                        contactsAdapter.notifyDataSetChanged();
                    }

                    selectedContactsView.addContact(addressModel);
                }

                updateSelectedCount();
                if (singleSelect) {
                    returnResult();
                }
            } else {
                // A type-14 contact whose email is the current account's opens
                // ContactOfMyInfoActivity. Other type-14 contacts open ContactDetailActivity by id
                // with code 102. Every other type opens by name and email with code 101.
                if (contact.contactType == 14) {
                    String email = contact.email;
                    if (!TextUtils.isEmpty(email) &&
                            AppSettings.isCurrentAccount(activity, email)) {
                        ContactOfMyInfoActivity.start(activity, email);
                    } else {
                        ContactDetailActivity.startActivity(activity, contact.getId(),
                                email, contact.name, 102);
                    }
                } else {
                    ContactDetailActivity.openContact(activity,
                            contact.name, contact.email,
                            101);
                }
            }
        }
    }

    /**
     * The count is formatted into contact_selection_save_num: 0 gives an empty suffix and shows
     * the tip, 5 gives "(5)", and 25 gives "(20+)". Any count above 20 is capped that way.
     */
    private void updateSelectedCount() {
        int count = contactsAdapter.getSelectedCount();
        unselectTip.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        if (count > 20) {
            setSaveButtonText(String.format(getString(R.string.contact_selection_save_num), "(20+)"));
        }else{
            setSaveButtonText(String.format(getString(R.string.contact_selection_save_num), count == 0 ? "" : "(" + count + ")"));
        }
    }

    private void setSaveButtonText(String text){
        titleBar.setNextText(text);
    }

    private void setBackDrawable(Drawable icon){
        titleBar.setBackIconOnly(icon);
    }

    /**
     * Defers to the activity's own back handling, which does not set a result here.
     */
    @Override
    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Matches the right-hand drawable chosen in initData. Selection mode returns the picks,
     * project builds open the add-contact screen, and other builds open search.
     */
    @Override
    public void onNextClick() {
        if (selectionMode) {
            returnResult();
        } else {
            if (Email.isProjectModel()) {
                ContactAddActivity.openContact(getActivity());
            } else {
                openSearch();
            }
        }
    }

    @Override
    public void onLeftNextClick() {
        // The left search icon is set only for project builds or selection mode, so those are the
        // only cases that react.
        if (Email.isProjectModel() || selectionMode) {
            openSearch();
        }
    }

    /**
     * Finishes the activity directly without setting a result, so the caller sees RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                if(getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Requires an attached activity. With at least one selection it returns RESULT_OK and the
     * addresses; otherwise it returns RESULT_CANCELED. In both cases onBackPressed then closes the
     * screen.
     */
    private synchronized void returnResult() {
        Intent result = new Intent();

        if (contactsAdapter != null && contactsAdapter.hasSelection()) {
            result.putParcelableArrayListExtra(
                    "PACKED_ADDRESSES_STRING",
                    contactsAdapter.getSelectedAddresses());
            getActivity().setResult(Activity.RESULT_OK, result);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().onBackPressed();
    }

    /**
     * Uses request code 10002, the code onActivityResult restores from. The selection is attached
     * only when it is non-empty.
     */
    public void openSearch() {
        if (getActivity() == null) {
            return;
        }
        int fromType = 1;
        Intent intent = ContactSearchActivity.createIntent(getActivity(), fromType, false, selectionMode, singleSelect);
        if(selectionMode && contactsAdapter != null){
            ArrayList<AddressModel> selectedAddress = contactsAdapter.getSelectedAddresses();
            if(selectedAddress != null && selectedAddress.size() > 0){
                intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING",
                        selectedAddress);
            }
        }
        startActivityForResult(intent, 10002);
    }

    /**
     * Entry point for a pull-to-refresh gesture.
     */
    @Override
    public void onRefreshStarted(View holder) {
        fetchDefaultAccount();
    }

    private void fetchDefaultAccount(){
        userAccount = AlimeiSdk.getAccountApi().getDefaultUserAccount();
        syncContactsIfOnline();
    }

    /**
     * When offline, a toast is shown and the refresh ends at once. Otherwise a contact sync starts
     * for the default account, and its completion event reaches syncEventListener, which ends the
     * animation.
     */
    private void syncContactsIfOnline(){
        if(!NetworkUtils.isConnected()){
            ToastUtils.showToast(R.string.connectivity_error);
            if(listener != null && listener.getRefreshAttacher() != null){
                listener.getRefreshAttacher().setRefreshComplete();
            }
        } else {
            AlimeiSdk.getContactApi(AlimeiSdk.getAccountApi().getDefaultAccountName()).startSyncContacts(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends any running refresh, so that no spinner is left showing after the fragment stops.
        stopRefreshAnimation();
    }

    private void stopRefreshAnimation() {
        if(listener != null && listener.getRefreshAttacher() != null){
            if(listener.getRefreshAttacher().isRefreshing()){
                listener.getRefreshAttacher().setRefreshComplete();
            }
        }
    }

    /**
     * The subscription is made only in browse mode, and selection mode ignores the event anyway,
     * so only browse mode re-registers the load callback.
     */
    @Override
    public void onContactChanged() {
        if(!selectionMode){
            registerContactsListener();
        }
    }

    /**
     * Undoes the registrations made in initData and onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactChangeListenerManager.getInstance().removeListener(this);
        ActivityManagerHolder.getInstance().removeActivity(getActivity());
    }

    /**
     * Hides the in-layout title bar, then defers to scrollToTopOrRefresh.
     */
    public void hideTitleBarAndScroll(long delay) {
        if(titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
        scrollToTopOrRefresh(delay);
    }

    /**
     * If position 0 is the first visible row, a refresh starts, or a toast is shown when offline.
     * Otherwise the list jumps to the top, so a second call then refreshes.
     */
    public void scrollToTopOrRefresh(long delay){
        if(contactListView != null) {
            if(contactListView.getFirstVisiblePosition() == 0){
                if(!NetworkUtils.isConnected()){
                    ToastUtils.showToast(R.string.connectivity_error);
                }else{
                    if(listener != null && listener.getRefreshAttacher() != null){
                        listener.getRefreshAttacher().setRefreshing(contactListView, true);
                    }
                }
            } else {
                contactListView.setSelection(0);
            }
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Every scroll state is accepted and ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                break;

            case SCROLL_STATE_FLING:

                break;

            case SCROLL_STATE_TOUCH_SCROLL:
                break;

            default:
                break;
        }
    }


    /**
     * Browse mode ignores results. Group (10001), search (10002) and local-contact (10005) results
     * replace the selection first. A result code of 10003 from any child then returns that updated
     * selection at once, which is why the restore must come first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!selectionMode) {
            return;
        }

        if ((requestCode == 10001
                || requestCode == 10002
                || requestCode == 10005)) {
            restoreSelectedAddresses(data);
        }

        if(resultCode == 10003){
            returnResult();
        }
    }

    /**
     * A missing or empty list keeps the current selection as it is. Otherwise the strip and the
     * adapter are both cleared and refilled in list order, which needs contactsAdapter to exist.
     */
    private void restoreSelectedAddresses(Intent data) {
        if (data == null) {
            return;
        }
        List<AddressModel> selectedAddresses =
                data.getParcelableArrayListExtra(
                        "PACKED_ADDRESSES_STRING");

        if (selectedAddresses == null || selectedAddresses.size() == 0) {
            return;
        }

        selectedContactsView.clearContacts();
        contactsAdapter.clearSelection();

        int count = selectedAddresses.size();
        for (int i = 0; i < count; i++) {
            AddressModel address = selectedAddresses.get(i);
            contactsAdapter.select(address);
            selectedContactsView.addContact(address);
        }
        updateSelectedCount();
    }

    class DefaultContactsListener extends ContactsListener {

    }

    /**
     * Requires both an attached activity and isAdded. Callbacks and handler messages use it to
     * drop work after detachment.
     */
    private boolean isFragmentActive(){
        if(getActivity() == null || !isAdded()){
            return false;
        }
        return true;
    }
}
