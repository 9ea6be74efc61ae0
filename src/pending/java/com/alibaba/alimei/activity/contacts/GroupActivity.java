/*
 * Lets the user browse a hierarchy of contact groups, either to view a contact or to pick one or
 * many addresses. onCreate reads the intent extras, builds the views and adapters, then loads the
 * first page of the top-level group. Query results arrive on ContactSearchListener callbacks,
 * which switch to the UI thread and fill the shared contacts and groups lists behind the two
 * adapters. Selection state is kept in two places at once, the ContactSelectionAdapter and the
 * selectedList strip, and every path keeps them in step. The selection is handed out and back
 * through the "PACKED_ADDRESSES_STRING" extra to the search screen and to the caller.
 */
package com.alibaba.alimei.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.alimei.base.contact.AddressEntry;
import com.alibaba.alimei.base.contact.ContactEntry;
import com.alibaba.alimei.base.contact.ContactSearchListener;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.base.contact.GroupEntry;
import com.alibaba.alimei.base.contact.GroupInfo;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.view.CommonListView;
import com.alibaba.alimei.view.HList.widget.AdapterView;
import com.alibaba.alimei.view.HList.widget.HListView;
import com.alibaba.alimei.view.SelectContactsHListView;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;

/**
 * Also acts as the SlideView callback, so dragging the view away behaves like pressing back.
 */
public class GroupActivity extends ContactsBaseActivity implements SlideView.Callback {
    CommonListView groupListView;
    HListView groupPager;
    SlideView slideView;
    ImageView backButton;
    ImageView searchIcon;
    ListView contactListView;
    ProgressBar progressBar;
    TextView footerText;
    View footerView;
    GroupPagerAdapter groupPagerAdapter;
    ContactSelectionAdapter contactAdapter;
    LayoutInflater inflater;
    UserAccountModel account;
    boolean selectionMode;
    boolean single;
    ArrayList<AddressModel> packedAddresses;
    private View bottomBar;
    private SelectContactsHListView selectedList;
    private TextView saveTip;
    private TextView unselectTip;

    /**
     * Zero-based page of the current group: setGroupId resets it, loadNextPage increments it, and
     * a failed next-page load decrements it.
     */
    int page = 0;

    /**
     * null is the value used for the first load in onCreate.
     */
    String groupId;

    /**
     * Cached by onScroll so that onScrollStateChanged can tell whether the list bottom is showing.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Default 2 unless the intent supplies "contact_search_type"; it is only passed on to the
     * search screen.
     */
    private int searchType = 2;

    /**
     * Shared by reference with contactAdapter and groupPagerAdapter, so they are changed in place
     * and then notified.
     */
    ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
    ArrayList<GroupEntry> groups = new ArrayList<GroupEntry>();

    /**
     * Callback for a group's first page, which replaces the list contents. The footer stays hidden
     * when fewer than 20 entries arrive, for example 15 members and 3 subgroups give 18.
     */
    ContactSearchListener loadFirstPageCallback = new ContactSearchListener() {
        @Override
        public void getGroupInfoCompleted(final GroupInfo groupInfo) {
            super.getGroupInfoCompleted(groupInfo);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    groupListView.showList();
                    onGroupInfoLoaded(groupInfo, false);
                    int count = groupInfo.members.size()
                            + groupInfo.subGroups.size();

                    if (count < 20) {
                        updateFooter(false, false);
                    } else {
                        updateFooter(true, false);
                    }
                }
            });

        }

        // On failure the empty state is shown, but the footer stays visible so the user can still
        // tap "load more".
        @Override
        public void getGroupInfoFailed() {
            super.getGroupInfoFailed();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    groupListView.showEmptyState();
                    updateFooter(true, false);
                }
            });

        }
    };

    /**
     * Callback for later pages, which append to the list. Fewer than 3 new entries hide the
     * footer.
     */
    ContactSearchListener loadNextPageCallback = new ContactSearchListener() {
        @Override
        public void getGroupInfoCompleted(final GroupInfo groupInfo) {
            super.getGroupInfoCompleted(groupInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    groupListView.showList();
                    onGroupInfoLoaded(groupInfo, true);
                    int count = groupInfo.members.size()
                            + groupInfo.subGroups.size();

                    if (count < 3) {
                        updateFooter(false, false);
                    } else {
                        updateFooter(true, false);
                    }
                }
            });
        }

        @Override
        public void getGroupInfoFailed() {
            super.getGroupInfoFailed();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Steps the page back so that a retry asks for the same page again. For
                    // example, if page 2 fails, page becomes 1, and the next loadNextPage requests
                    // 2 again.
                    page--;
                    updateFooter(true, false);
                }
            });
        }
    };

    /**
     * Builds the intent that readIntentExtras later reads with the same keys.
     */
    public static Intent createIntent(Context context, boolean selectionMode, boolean single) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("is_selection_mode", selectionMode);
        intent.putExtra("is_single", single);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_contact_group_main);
        readIntentExtras();
        initViews();
        account = AlimeiSdk.getAccountApi().getDefaultUserAccount();

        // Without a default account there is nothing to query, so the screen closes at once.
        if (account == null) {
            finish();
        } else {
            groupId = null;
            loadGroup(groupId);
        }
    }

    private void readIntentExtras() {
        selectionMode = getIntent().getBooleanExtra("is_selection_mode", false);
        single = getIntent().getBooleanExtra("is_single", false);
        packedAddresses = getIntent().getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        searchType = getIntent().getIntExtra("contact_search_type", 2);
    }

    /**
     * Rebuilds both the adapter selection and the strip from the addresses passed in. It needs
     * contactAdapter, so it runs only after initViews has created it.
     */
    private void restoreSelection() {
        if (packedAddresses != null) {
            contactAdapter.clearSelection();
            selectedList.clearContacts();
            int count = packedAddresses.size();
            for (int i = 0; i < count; i++) {
                AddressModel packedAddress = packedAddresses.get(i);
                contactAdapter.addSelection(packedAddress);
                selectedList.addContact(packedAddress);
            }

            // An empty list needs no redraw, since both selections were only cleared.
            if (count > 0) {
                contactAdapter.notifyDataSetChanged();
            }
        }

    }

    private void loadGroup(String groupId) {
        // The footer is hidden while a group's first page is fetched.
        updateFooter(false, false);
        // Resets page to 0 before the query, so a new group always starts from its first page.
        setGroupId(groupId);
        ContactSearchManager.getInstance().queryGroupInfo(groupId, page, AppState.getPageSize(), loadFirstPageCallback);
    }


    private void setGroupId(String groupId) {
        this.groupId = groupId;
        this.page = 0;
    }

    private void loadNextPage() {
        // Increments before the query, so loadNextPageCallback's failure branch can undo it.
        page++;
        ContactSearchManager.getInstance().queryGroupInfo(groupId, page, AppState.getPageSize(), loadNextPageCallback);
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);
        backButton = (ImageView) findViewById(R.id.back);
        bottomBar = findViewById(R.id.bottom_bar);
        // The selected-contacts bar appears only when several contacts can be picked.
        bottomBar.setVisibility(selectionMode && !single ? View.VISIBLE : View.GONE);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        saveTip = (TextView) findViewById(R.id.save_tip);
        saveTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });

        if (selectionMode) {
            backButton.setImageResource(R.drawable.alm_back_cancel);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, this button always returns RESULT_CANCELED and drops the
                // selection.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        selectedList = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
        selectedList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Removes from the strip first and then uses the returned address to keep the
                // adapter's selection in step.
                String address = selectedList.removeContactAt(position);
                if (contactAdapter.isSelected(address)) {
                    contactAdapter.removeSelection(address);
                    contactAdapter.notifyDataSetChanged();
                }
                refreshSaveTip();
            }
        });

        groupListView = (CommonListView) findViewById(R.id.group_list);
        contactListView = groupListView.getListView();
        initFooter();
        groupPager = (HListView) findViewById(R.id.groupPager);
        groupPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                GroupEntry group = groupPagerAdapter.getGroup(position);
                // Loading a breadcrumb group rebuilds the path from the loaded GroupInfo, so the
                // later crumbs disappear.
                loadGroup(group.getGroupId());
            }
        });

        contactListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The footer counts as a list row after addFooterView, so a tap on it means "load
                // more".
                if (view != footerView) {
                    ContactEntry contact = contactAdapter.getItem(position);
                    if (contact instanceof GroupEntry) {
                        GroupEntry group = (GroupEntry) contact;
                        // A subgroup row opens that group in place instead of selecting it.
                        loadGroup(group.getGroupId());
                    } else if (contact instanceof AddressEntry) {
                        AddressEntry addressContact = (AddressEntry) contact;
                        if (selectionMode) {
                            if (contactAdapter.isSelected(addressContact.getAddress())) {
                                contactAdapter.removeSelection(addressContact.getAddress());
                                // In single mode the redraw is skipped because the activity
                                // finishes below.
                                if (!single) {
                                    contactAdapter.notifyDataSetChanged();
                                }
                                selectedList.removeContact(addressContact.getAddress());
                            } else {
                                String alias = addressContact.getAlias();
                                String address = addressContact.getAddress();

                                // A new AddressModel is built from the entry's alias and address,
                                // so it matches what the strip and the result expect.
                                AddressModel packedAddress = new AddressModel();
                                packedAddress.alias = alias;
                                packedAddress.address = address;


                                contactAdapter.addSelection(packedAddress);

                                if (!single) {
                                    contactAdapter.notifyDataSetChanged();
                                }
                                selectedList.addContact(packedAddress);
                            }
                            refreshSaveTip();

                            // In single mode any tap, select or unselect, ends the screen with the
                            // current selection.
                            if (single) {
                                finishWithSelection();
                            }
                        } else {
                            // Request code 101 is not handled by onActivityResult, so the detail
                            // screen's result is ignored.
                            ContactDetailActivity.openContact(GroupActivity.this, addressContact.getAlias(), addressContact.getAddress(),
                                    101);
                        }
                    }
                } else {
                    loadNextPage();
                }
            }
        });

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Counts include the footer row. For example, with first visible 10, visible 8 and
                // count 18, the last row is showing, so the next page is requested when scrolling
                // stops.
                if (scrollState == SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount == contactListView.getCount()) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                visibleItemCount = i1;
                firstVisibleItem = i;

            }
        });

        // Both adapters get the lists declared above, which onGroupInfoLoaded fills later.
        contactAdapter = new ContactSelectionAdapter(this,inflater, contacts, selectionMode);
        contactListView.setAdapter(contactAdapter);
        groupPagerAdapter = new GroupPagerAdapter(this,groups, selectionMode);
        groupPager.setAdapter(groupPagerAdapter);

        // Runs after the adapter exists, which restoreSelection requires.
        restoreSelection();

        unselectTip = (TextView) findViewById(R.id.unselect_tip);
        refreshSaveTip();
        saveTip.setVisibility(!selectionMode ? View.GONE : View.VISIBLE);
    }

    private void refreshSaveTip() {
        int contactCount = contactAdapter.getSelectedCount();
        unselectTip.setVisibility(contactCount == 0 ? View.VISIBLE : View.GONE);
        // The label caps the count: 25 shows "(20+)", 5 shows "(5)", and 0 shows no suffix while
        // the unselect tip appears.
        if (contactCount > 20) {
            saveTip.setText(String.format(getString(R.string.contact_selection_save_num),
                    "(20+)"));
        } else {
            saveTip.setText(String.format(getString(R.string.contact_selection_save_num),
                    contactCount == 0 ? "" : "(" + contactCount + ")"));
        }
    }

    private void openSearch() {
        Intent intent = ContactSearchActivity.createIntentWithType(this,
               1, searchType, false, selectionMode, single);

        if (selectionMode) {
            if (contactAdapter != null) {
                ArrayList<AddressModel> packedAddressModels = contactAdapter.getSelectedAddresses();
                // The current selection is passed only when there is one, so the search screen can
                // start from it.
                if (packedAddressModels != null && packedAddressModels.size() > 0) {
                    intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", packedAddressModels);
                }
            }
        }
        // 10002 is the request code that onActivityResult matches to apply the search result.
        startActivityForResult(intent, 10002);
    }

    private void initFooter() {
        // Inflated against the list without attaching it, so it gets list layout params before
        // addFooterView adds it.
        footerView = getLayoutInflater().inflate(R.layout.message_list_item_footer, contactListView, false);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
        footerText = (TextView) footerView.findViewById(R.id.main_text);
        contactListView.addFooterView(footerView);
    }

    /**
     * Subgroups are added before members, so groups list first. The breadcrumb is rebuilt only on
     * a fresh load, since appended pages stay in the same group.
     */
    private void onGroupInfoLoaded(GroupInfo info, boolean append) {
        if (!append) {
            contacts.clear();
            groups.clear();
        }

        contacts.addAll(info.subGroups);
        contacts.addAll(info.members);
        contactAdapter.notifyDataSetChanged();
        if (!append) {
            // The pager gets the group path in reverse order
            for (int index = info.groupPath.size() - 1; index >= 0; index--) {
                // For example, a path of three entries is added as index 2, then 1, then 0.
                groups.add(info.groupPath.get(index));
            }
        }
        groupPagerAdapter.notifyDataSetChanged();
        // Scrolls the breadcrumb to its last entry, the group just loaded.
        groupPager.setSelection(groupPagerAdapter.getCount() - 1);
    }

    private void updateFooter(boolean shouldShowFooter, boolean isLoading) {
        // Picks the loading text and shows the spinner when isLoading is true; otherwise it shows
        // the "load more" text.
        int resId = isLoading ? R.string.status_loading_messages
                : R.string.group_list_load_more_action;
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        footerText.setText(resId);
        if (shouldShowFooter) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (selectionMode) {
            Intent data = new Intent();
            // A result of 10003 with the addresses is set only when something is selected.
            // Otherwise the result already set, RESULT_CANCELED by default, stays.
            if (contactAdapter != null && contactAdapter.hasSelection()) {
                data.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", contactAdapter.getSelectedAddresses());
                setResult(10003, data);
            }
        }
        super.onBackPressed();
    }

    private synchronized void finishWithSelection() {
        Intent data = new Intent();
        // Returns 10003 with the selection, or RESULT_CANCELED when nothing is selected.
        if (contactAdapter != null && contactAdapter.hasSelection()) {
            data.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", contactAdapter.getSelectedAddresses());
            setResult(10003, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search result is applied whatever resultCode is, and in single mode the screen then
        // closes even if nothing was picked.
        if (requestCode == 10002) {
            applySearchResult(data);
            if (single) {
                finishWithSelection();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applySearchResult(Intent data) {
        if (data != null) {
            ArrayList<AddressModel> searchSelectedContacts = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            // A missing or empty list leaves the current selection as it was.
            if (searchSelectedContacts != null && searchSelectedContacts.size() != 0) {
                // The search screen received the current selection, so its list replaces this one
                // entirely instead of merging.
                selectedList.clearContacts();
                contactAdapter.clearSelection();
                int count = searchSelectedContacts.size();
                for (int i = 0; i < count; i++) {
                    AddressModel packedAddress = searchSelectedContacts.get(i);
                    contactAdapter.addSelection(packedAddress);
                    selectedList.addContact(packedAddress);
                }
                contactAdapter.notifyDataSetChanged();
                refreshSaveTip();
            }
        }
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Sliding is allowed from any touch point.
        return true;
    }

    @Override
    public void onDragBegin() {

    }

    @Override
    public void onViewDissmissed(View view) {
        // A dismissed slide view goes through onBackPressed, so the selection result is set as for
        // the back key.
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }
}
