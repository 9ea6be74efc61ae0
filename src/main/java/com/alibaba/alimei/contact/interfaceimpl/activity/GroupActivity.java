/*
 * Shows the default account's contacts one group at a time, with a strip of the group path above a
 * list of subgroups and persons, and can let the user pick addresses. onCreate reads the launch
 * extras and builds the views. Once a default account exists, it queries the top level with a null
 * keyword. loadGroup and loadMore send queries to ContactManager, and their callbacks fill
 * contactItems and groupItems through showResult on the UI thread. The selection is held in
 * selectedAdapter and mirrored in the selectedList strip. finishWithSelection returns it under
 * result code 10003, and a search screen opened with request code 10002 can replace it.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.contact.ContactManager;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactQueryCallback;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactGroup;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactItem2;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactResult;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactPerson;
import com.alibaba.alimei.contact.interfaceimpl.R;
import com.alibaba.alimei.contact.interfaceimpl.adapter.GroupAdapter;
import com.alibaba.alimei.contact.interfaceimpl.adapter.SelectedContactsAdapter;
import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.widget.SelectContactsHListView;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.widget.HList.widget.AdapterView;
import com.alibaba.mail.base.widget.HList.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import app.account4.AlimeiSdkProxy;
import app.contact.res.ContactRouter;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

public class GroupActivity extends AbsContactBaseActivity implements CommonListView.CommonListListener {

    /**
     * Page index for the current keyword: setKeyword resets it to 0, each loadMore raises it by
     * one, and it is lowered again when a further page fails.
     */
    int offset = 0;
    /**
     * Query key passed to ContactManager: null for the top level, and a group id after a group is
     * opened, since loadGroup is called with getGroupId.
     */
    String keyword;

    /**
     * Groups and then persons of the current group, across every loaded page; this is the backing
     * list of selectedAdapter, which also tracks the selection.
     */
    ArrayList<ContactItem2> contactItems = new ArrayList<ContactItem2>();
    /**
     * Group path shown in the pager; it is rebuilt from each first page and left unchanged by
     * further pages.
     */
    ArrayList<ContactGroup> groupItems = new ArrayList<ContactGroup>();
    CommonListView contactList;
    HListView groupPager;
    SelectedContactsAdapter selectedAdapter;
    GroupAdapter groupAdapter;
    /**
     * True when launched to pick addresses; single limits the pick to one person and finishes on
     * the first tap.
     */
    boolean selectionMode;
    boolean single;
    /**
     * Addresses already chosen by the caller, used to seed the selection; may be null.
     */
    ArrayList<AddressModel> packedAddresses;
    UserAccountModel accountModel;

    private View bottomBar;
    private SelectContactsHListView selectedList;
    private TextView unselectTip;
    private int searchType = 2;

    LayoutInflater layoutInflater;

    /**
     * The extra keys must match those read in readIntentExtras; PACKED_ADDRESSES_STRING and
     * contact_search_type are not set here, so they fall back to null and 2.
     */
    public static Intent createIntent(Context context, boolean isSelection, boolean single) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("is_selection_mode", isSelection);
        intent.putExtra("is_single", single);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before initViews because the view setup branches on selectionMode and
        // single and seeds the selection from packedAddresses.
        setContentView(R.layout.alm_contact_group_main);
        readIntentExtras();
        initViews();

        accountModel = AlimeiSdkProxy.getAccountApi().getDefaultUserAccount();
        // Without a default account there is no accountName to query with, so the screen closes
        // before any query runs.
        if (accountModel == null) {
            finish();
            return;
        }
        // A null keyword with offset 0 requests the top level.
        keyword = null;
        loadGroup(keyword);
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        selectionMode = intent.getBooleanExtra("is_selection_mode", false);
        single = intent.getBooleanExtra("is_single", false);
        packedAddresses = intent.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        searchType = intent.getIntExtra("contact_search_type", 2);
    }

    /**
     * Replaces any current selection with packedAddresses, adding each one to both the adapter and
     * the strip so the two stay in step. An empty list clears both and skips the refresh; a null
     * list leaves everything as it was.
     */
    private void fillSelectedAddresses() {
        if (packedAddresses == null) {
            return;
        }
        selectedAdapter.clearSelected();
        selectedList.setAddresses(new ArrayList<AddressModel>());

        int itemNum = packedAddresses.size();
        for (int i = 0; i < itemNum; ++i) {
            AddressModel add = packedAddresses.get(i);
            selectedAdapter.addSelected(add);
            selectedList.addSelectedAddress(add);
        }
        if (itemNum > 0) {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts over at a new group: the footer is re-enabled and offset is reset to 0 before the
     * query, and searchCallback replaces the results rather than appending them.
     */
    private void loadGroup(String keyword) {
        contactList.setFooterEnabled(true);
        setKeyword(keyword);
        ContactManager.getInstance().query(keyword, offset, accountModel.accountName, searchCallback);
    }

    private void setKeyword(String keyword) {
        this.keyword = keyword;
        offset = 0;
    }

    /**
     * Requests the next page for the same keyword; moreCallback appends it, and undoes the
     * increment if the query fails.
     */
    private void loadMore() {
        ++offset;

        ContactManager.getInstance().query(keyword, offset, accountModel.accountName, moreCallback);
    }

    private void initViews() {
        layoutInflater = LayoutInflater.from(this);

        bottomBar = findViewById(R.id.bottom_bar);
        // The strip of chosen addresses is shown only for multi-pick, because in single mode the
        // first pick ends the screen.
        bottomBar.setVisibility(selectionMode && !single ? View.VISIBLE : View.GONE);


        initTitleBar();
        if (selectionMode) {
            // Index 1 is the text action that buildOpsItems adds only in selection mode, after the
            // search icon at index 0.
            updateOpsItem(1, getResources().getDimensionPixelSize(R.dimen.font_size_16_dp));
        }

        selectedList = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
        selectedList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.alibaba.mail.base.widget.HList.widget.AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip in the strip deselects its address in the adapter; the count and
                // the empty tip are then refreshed.
                String address = selectedList.getAddress(position);
                if (selectedAdapter.isSelected(address)) {
                    selectedAdapter.removeSelected(address);
                    selectedAdapter.notifyDataSetChanged();
                }
                updateSelectionCount();
            }

        });

        contactList = (CommonListView) findViewById(R.id.group_list);
        contactList.setRefreshEnabled(false);
        contactList.setCommonListener(this);

        groupPager = (HListView) findViewById(R.id.groupPager);
        groupPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.alibaba.mail.base.widget.HList.widget.AdapterView<?> parent, View view, int position, long id) {
                // Jumping to a group in the path reloads that group from its first page, and
                // showResult rebuilds the path from the new result.
                final ContactGroup group = groupAdapter.getGroup(position);
                loadGroup(group.getGroupId());
            }
        });
        contactList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A click that arrives with a null view asks for the next page instead of opening
                // an item.
                if (view != null) {
                    ContactItem2 item = selectedAdapter.getItem(position);
                    // Groups drill down; persons are toggled in selection mode and opened in the
                    // detail screen otherwise.
                    if (item instanceof ContactGroup) {
                        ContactGroup group = (ContactGroup) item;
                        loadGroup(group.getGroupId());
                    } else if (item instanceof ContactPerson) {
                        ContactPerson person = (ContactPerson) item;
                        if (selectionMode) {
                            // Selection is keyed by address, so a person already picked is
                            // removed, and any other person is added as a new AddressModel built
                            // from alias and address.
                            if (selectedAdapter.isSelected(person.getAddress())) {
                                selectedAdapter.removeSelected(person.getAddress());
                                // Single mode skips the list refresh because the screen finishes
                                // right after.
                                if (!single) {
                                    selectedAdapter.notifyDataSetChanged();
                                }
                                selectedList.removeSelectedAddress(person.getAddress());
                            } else {
                                String alias = person.getAlias();
                                String address = person.getAddress();
                                AddressModel addressModel = new AddressModel();
                                addressModel.alias = alias;
                                addressModel.address = address;

                                selectedAdapter.addSelected(addressModel);
                                if (!single) {
                                    selectedAdapter.notifyDataSetChanged();
                                }
                                selectedList.addSelectedAddress(addressModel);
                            }
                            updateSelectionCount();

                            // In single mode the first tap ends the screen; if that tap removed
                            // the only pick, finishWithSelection returns RESULT_CANCELED.
                            if (single) {
                                finishWithSelection();
                            }
                        } else {
                            ContactRouter.openContactDetail(GroupActivity.this, accountModel.accountName,
                                    person.getAddress(), person.getAlias());
                        }

                    }
                } else {
                    loadMore();
                }
            }
        });

        // Both adapters wrap the activity's own lists, so showResult changes those lists in place
        // and only needs notifyDataSetChanged.
        selectedAdapter = new SelectedContactsAdapter(this, layoutInflater, contactItems, selectionMode);
        contactList.setAdapter(selectedAdapter);

        groupAdapter = new GroupAdapter(this, groupItems, selectionMode);
        groupPager.setAdapter(groupAdapter);

        // Runs after selectedAdapter exists, since fillSelectedAddresses writes into it.
        fillSelectedAddresses();

        unselectTip = (TextView) findViewById(R.id.unselect_tip);
    }

    private void initTitleBar() {
        // The left button shows a close icon when picking and a back icon otherwise; either way it
        // cancels.
        setLeftButton(selectionMode ? R.string.alm_icon_close : R.string.alm_icon_back_android);
        setTitle(R.string.contact_to_group_action);
        setOpsItems(buildOpsItems(), opsListener);
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Action ids 11 (search) and 47 (confirm) are the ones opsListener switches on.
     */
    private List<MenuItem2> buildOpsItems() {
        List<MenuItem2> mItems = new ArrayList<MenuItem2>(2);
        mItems.add(MenuItem2.ofActionAndIcon(11, R.string.alm_icon_search));
        if (selectionMode) {
            mItems.add(MenuItem2.ofText(getString(android.R.string.ok), 47));
        }
        return mItems;
    }

    /**
     * Rewrites the confirm label with the count and then reapplies the font size used in
     * initViews. Counts above 20 show as (20+); for example, 5 gives (5), and 0 gives an empty
     * suffix with the no-selection tip shown.
     */
    private void updateSelectionCount() {
        int selectedCount = selectedAdapter.getSelectedCount();
        unselectTip.setVisibility(selectedCount == 0 ? View.VISIBLE : View.GONE);
        if (selectedCount > 20) {
            updateOpsItem(
                    1,
                    MenuItem2.ofText(String.format(getString(R.string.contact_selection_save_num), "(20+)"), 47),
                    opsListener);
            updateOpsItem(1, getResources().getDimensionPixelSize(R.dimen.font_size_16_dp));
        } else {
            updateOpsItem(
                    1,
                    MenuItem2.ofText(String.format(getString(R.string.contact_selection_save_num), selectedCount == 0 ? "" : "(" + selectedCount + ")"), 47),
                    opsListener);
            updateOpsItem(1, getResources().getDimensionPixelSize(R.dimen.font_size_16_dp));
        }
    }

    /**
     * Hands the current selection to the search screen only when it is non-empty; request code
     * 10002 routes the answer to applySearchResult.
     */
    private void openContactSearch() {
        Intent intent = new Intent(this, ContactSearchActivity.class);
        intent.putExtra("account_name", accountModel.accountName);
        intent.putExtra("select_mode", selectionMode);
        if (selectionMode && selectedAdapter != null) {
            ArrayList<AddressModel> uiAddresses = selectedAdapter.getSelectedAddresses();
            if (uiAddresses != null && uiAddresses.size() > 0) {
                intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", uiAddresses);
            }
        }
        startActivityForResult(intent, 10002);
    }

    private MenuItemClickListener<View> opsListener = new MenuItemClickListener<View>() {

        @Override
        public void onMenuItemClick(MenuItem2 item, View extra) {
            int id = item.getAction();
            switch (id) {
                case 11:
                    openContactSearch();
                    break;
                case 47:
                    finishWithSelection();
                    break;
            }
        }
    };

    /**
     * Handles further pages; both handlers switch to the UI thread before touching views.
     */
    ContactQueryCallback moreCallback = new ContactQueryCallback() {
        @Override
        public void onSuccess(final ContactResult result) {
            super.onSuccess(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactList.showList();
                    showResult(result, true);
                    // As on the first page, a further page with fewer than 20 groups and persons
                    // combined is treated as the last one.
                    if (result.persons.size() + result.groups.size() < 20) {
                        contactList.setFooterEnabled(false);
                    } else {
                        contactList.setFooterEnabled(true);
                    }
                }
            });
        }

        @Override
        public void onFailure() {
            super.onFailure();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Paging stays enabled after a failure, so the footer can request the same
                    // page again.
                    if (offset > 0) {
                        // Undoing the increment from loadMore points the retry at the failed page,
                        // and the check keeps offset at 0 or above.
                        --offset;
                    }
                    contactList.setFooterEnabled(true);
                }
            });
        }
    };

    /**
     * Handles the first page of a group: results replace the list, and fewer than 20 items in all
     * turn the footer off. On failure the list shows its empty state, but paging stays enabled.
     */
    ContactQueryCallback searchCallback = new ContactQueryCallback() {

        @Override
        public void onSuccess(final ContactResult result) {
            super.onSuccess(result);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    contactList.showList();
                    showResult(result, false);
                    if (result.persons.size() + result.groups.size() < 20) {
                        contactList.setFooterEnabled(false);
                    } else {
                        contactList.setFooterEnabled(true);
                    }
                }

            });
        }

        @Override
        public void onFailure() {
            super.onFailure();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    contactList.showEmpty();
                    contactList.setFooterEnabled(true);
                }
            });
        }

    };

    /**
     * With append false, both lists are cleared and the path is rebuilt; in both cases groups are
     * added before persons, and the pager scrolls to its last entry.
     */
    private void showResult(ContactResult result, boolean append) {
        if (!append) {
            contactItems.clear();
            groupItems.clear();
        }
        contactItems.addAll(result.groups);
        contactItems.addAll(result.persons);
        selectedAdapter.notifyDataSetChanged();

        if (!append) {
            // groupPath is copied in reverse: for a path of size 3 the elements at indices 2, 1
            // and 0 are added in that order, so index 0 of groupPath ends up last and is the entry
            // the pager scrolls to.
            for (int i = result.groupPath.size() - 1; i >= 0; --i) {
                groupItems.add(result.groupPath.get(i));
            }
        }
        groupAdapter.notifyDataSetChanged();
        groupPager.setSelection(groupAdapter.getCount() - 1);
    }

    /**
     * Returns the picked addresses under result code 10003, or RESULT_CANCELED when nothing is
     * picked, and then closes.
     */
    private synchronized void finishWithSelection() {
        Intent dIntent = new Intent();
        if (selectedAdapter != null && selectedAdapter.hasSelected()) {
            dIntent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", selectedAdapter.getSelectedAddresses());
            setResult(10003, dIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        this.finish();
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search result is applied whatever resultCode says, and applySearchResult ignores
        // null data and empty lists; in single mode the screen then closes with whatever is
        // selected.
        if (requestCode == 10002) {
            applySearchResult(data);
            if (single) {
                finishWithSelection();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the whole selection with the list from the search screen, keeping the adapter and
     * the strip in step; an empty or missing list leaves the current selection untouched.
     */
    private void applySearchResult(Intent data) {
        if (null == data) {
            return;
        }

        ArrayList<AddressModel> uiAddressList = data.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
        if (uiAddressList == null || uiAddressList.size() == 0) {
            return;
        }

        selectedList.setAddresses(new ArrayList<AddressModel>());
        selectedAdapter.clearSelected();

        int itemCount = uiAddressList.size();
        for (int i = 0; i < itemCount; ++i) {
            AddressModel add = uiAddressList.get(i);
            selectedAdapter.addSelected(add);
            selectedList.addSelectedAddress(add);
        }
        selectedAdapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Swipe-to-close is turned off while picking, on top of whatever the base class allows.
     */
    @Override
    public boolean canSlide(float x, float y) {
        if (!super.canSlide(x, y)) {
            return false;
        }
        return !selectionMode;
    }

    /**
     * Footer callback from CommonListView; it takes the same path as a click with a null view.
     */
    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onScrollDirection(boolean up) {
    }

    public void onLoadStateChanged(boolean leaning) {

    }

    @Override
    public void onRefresh() {

    }
}
