/*
 * Lists the device's address-book contacts, or in selection mode their email rows, with an
 * alphabetic fast scroller, and can let the user pick addresses. onCreate reads the launch extras,
 * builds the views and asks for READ_CONTACTS. onGranted then starts an asynchronous query, and
 * ContactQueryHandler turns the cursor into LocalContactItem objects, creates the adapter and
 * seeds the selection. Picked addresses are held in the adapter and mirrored both by each item's
 * select state and by the selectedList strip. finishWithSelection returns them under result code
 * 10003.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.contact.interfaceimpl.R;
import com.alibaba.alimei.contact.interfaceimpl.adapter.LocalContactAdapter;
import com.alibaba.alimei.contact.interfaceimpl.LocalContactItem;
import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.widget.QuickAlphabeticBar;
import com.alibaba.alimei.contact.interfaceimpl.widget.SelectContactsHListView;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.widget.HList.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account4.AlimeiSdkProxy;
import app.contact.fragment.ContactIndexUtils;
import app.contact.res.ContactRouter;
import app.util4.CollectionUtils2;

public class LocalContactActivity extends AbsContactBaseActivity {

    private boolean selectionMode;
    private boolean single;
    private QuickAlphabeticBar fastScroller;
    private AsyncQueryHandler queryHandler;
    private CommonListView contactList;
    private RelativeLayout searchView;
    private LocalContactAdapter adapter;
    ArrayList<AddressModel> packedAddresses;
    private SelectContactsHListView selectedList;
    private View bottomBar;

    /**
     * Items built from the last non-empty query, in cursor order, and the list the adapter is
     * built on; null until such a query completes.
     */
    private List<LocalContactItem> contacts;
    /**
     * Lookup by contact id, used to drop repeated ids outside selection mode; in selection mode a
     * contact with several emails keeps only its last item here.
     */
    private Map<Integer, LocalContactItem> contactsById = null;
    private TextView unselectTip;
    private View headerView;

    /**
     * The selection flag uses the key is_selection, which is the key onCreate reads.
     */
    public static Intent createIntent(Context context, boolean isSelection, boolean single) {
        Intent intent = new Intent(context, LocalContactActivity.class);
        intent.putExtra("is_selection", isSelection);
        intent.putExtra("is_single", single);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_local_contact);
        if (getIntent() != null) {
            Intent intent = getIntent();
            selectionMode = intent.getBooleanExtra("is_selection", false);
            packedAddresses = intent.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            single = intent.getBooleanExtra("is_single", false);
        }
        initViews();
        unselectTip = (TextView) findViewById(R.id.unselect_tip);
        //contacts query
        requestPermission(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Loading starts only once READ_CONTACTS is in the granted list; until then contacts and the
     * adapter stay null.
     */
    @Override
    public void onGranted(List<String> permissionList, boolean allGranted) {
        if (CollectionUtils2.isCollectionEmpty(permissionList)) {
            return;
        }
        if (permissionList.contains(Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        }
    }

    /**
     * Selection mode needs email addresses, so it queries one row per email; otherwise it queries
     * one row per contact.
     */
    private void loadContacts() {
        if (selectionMode) {
            queryEmails();
        } else {
            queryContacts();
        }
    }

    private void queryEmails() {
        try {
            Uri Uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            // Column order matters: onQueryComplete reads id, name, sort key, photo id and lookup
            // key at indices 0 to 4, and the email at index 5.
            final String[] EMAIL_PROJECTION = new String[]{
                    "contact_id",
                    "display_name", "sort_key",
                    "photo_id", "lookup",
                    "data1"};
            String sortOrder = "sort_key COLLATE LOCALIZED asc";
            // Token 0 with a null cookie; the cursor arrives in
            // ContactQueryHandler.onQueryComplete.
            queryHandler.startQuery(0, null, Uri, EMAIL_PROJECTION, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryContacts() {
        Uri Uri = ContactsContract.Contacts.CONTENT_URI;
        // Same first five columns as the email query, with _id at index 0 in place of contact_id,
        // and no email column, which onQueryComplete reads only in selection mode.
        final String[] EMAIL_PROJECTION = new String[]{
                "_id",
                "display_name",
                "sort_key",
                "photo_id",
                "lookup",
        };
        String sortOrder = "sort_key COLLATE LOCALIZED asc";
        // Rows come back sorted by the provider's sort key, ascending, with localized collation.
        queryHandler.startQuery(0, null, Uri, EMAIL_PROJECTION, null, null, sortOrder);
    }

    private void initViews() {
        initTitleBar();
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setVisibility(selectionMode && !single ? View.VISIBLE : View.GONE);

        fastScroller = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        queryHandler = new ContactQueryHandler(getContentResolver());

        searchView = (RelativeLayout) findViewById(R.id.search_view);
        searchView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        selectedList = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
        selectedList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.alibaba.mail.base.widget.HList.widget.AdapterView<?> parent, View view, int position, long id) {
                // Removes the address from the adapter and clears the state of the first item with
                // that email, so the row no longer shows as picked.
                String address = selectedList.getAddress(position);
                adapter.removeSelected(address);
                if (contacts != null && contacts.size() > 0 && !TextUtils.isEmpty(address)) {
                    for (LocalContactItem item : contacts) {
                        if (address.equals(item.getEmail())) {
                            item.setSelectState(0);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelectionCount();
            }
        });

        contactList = (CommonListView) findViewById(R.id.group_list);
        contactList.setRefreshEnabled(false);
        contactList.setFooterEnabled(false);
        contactList.setEmptyImageAndText(R.drawable.alm_contact_no_content, R.string.no_content_contact);
        contactList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A tap on the header view yields a null item, which is ignored.
                LocalContactItem person = (LocalContactItem) parent.getItemAtPosition(position);
                if (person != null) {
                    if (selectionMode) {
                        // State 1 marks a picked item; picking adds it to both the strip and the
                        // adapter, and unpicking removes it from both by email.
                        if (person.getSelectState() == 1) {
                            adapter.removeSelected(person.getEmail());
                            selectedList.removeSelectedAddress(person.getEmail());
                        } else {
                            AddressModel addressModel = new AddressModel();
                            addressModel.address = person.getEmail();
                            addressModel.alias = person.getName();
                            selectedList.addSelectedAddress(addressModel);
                            adapter.addSelected(addressModel);
                        }
                        // The header added in selection mode takes list position 0, so position 1
                        // maps to contacts index 0; this branch runs only in selection mode, where
                        // that header exists.
                        contacts.get(position - 1).setSelectState(person.getSelectState() == 1 ? 0 : 1);
                        // Single mode skips the refresh because finishWithSelection closes the
                        // screen next.
                        if (!single) {
                            adapter.notifyDataSetChanged();
                        }
                        updateSelectionCount();
                        if (single) {
                            finishWithSelection(false);
                        }
                    } else {
                        // Outside selection mode the email is the empty string set in
                        // onQueryComplete, so the detail screen gets only a name.
                        ContactRouter.openContactDetail(LocalContactActivity.this,
                                AlimeiSdkProxy.getAccountApi().getDefaultAccountName(), person.getEmail(), person.getName());
                    }
                }
            }
        });

        addHeaderIfSelecting();
    }

    private void initTitleBar() {
        setLeftButton(selectionMode ? R.string.alm_icon_close : R.string.alm_icon_back_android);
        // The confirm button always exists but is visible only in selection mode.
        setRightButton(android.R.string.ok);
        setTitle(R.string.contact_to_local_contact);
        showRightButton(selectionMode);
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setRightClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection(false);
            }
        });
    }

    // In selection mode, add a transparent header view to the list
    private void addHeaderIfSelecting() {
        if (selectionMode) {
            headerView = LayoutInflater.from(this).inflate(R.layout.alm_contact_select_header, null);
            headerView.findViewById(R.id.top_transparent).setVisibility(View.VISIBLE);
            contactList.getListView().addHeaderView(headerView);
        }
    }

    /**
     * In selection mode the adapter's addresses go along even when empty; the adapter check covers
     * a search opened before any query has bound the adapter.
     */
    private void openSearch() {
        Intent intent = new Intent(this, ContactSearchActivity.class);
        intent.putExtra("account_name", AlimeiSdkProxy.getAccountApi().getDefaultAccountName());
        intent.putExtra("select_mode", selectionMode);
        if (selectionMode && adapter != null) {
            intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", adapter.getSelectedAddresses());
        }
        startActivityForResult(intent, 10002);
    }

    /**
     * Returns picked addresses under 10003, or RESULT_CANCELED when there are none. With
     * isLocalContact true the result is set but the screen stays open; both callers shown pass
     * false.
     */
    private synchronized void finishWithSelection(boolean isLocalContact) {
        Intent dIntent = new Intent();
        if (adapter != null && adapter.hasSelected()) {
            dIntent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING", adapter.getSelectedAddresses());
            setResult(10003, dIntent);
        } else {
            setResult(RESULT_CANCELED);
        }

        if (!isLocalContact) {
            this.finish();
        }

    }

    /**
     * Above 20 the label shows (20+), 7 shows (7), and 0 gives an empty suffix with the
     * no-selection tip visible. This method reads adapter, so it must run after bindContacts.
     */
    private void updateSelectionCount() {
        int selectedCount = adapter.getSelectedCount();
        if (unselectTip != null) {
            unselectTip.setVisibility(selectedCount == 0 ? View.VISIBLE : View.GONE);
        }
        if (selectedCount > 20) {
            setRightButton(String.format(getString(R.string.contact_selection_save_num),
                    "(20+)"));
        } else {
            setRightButton(String.format(getString(R.string.contact_selection_save_num),
                    selectedCount == 0 ? "" : "(" + selectedCount + ")"));
        }
    }

    /**
     * Runs the provider query off the main thread and delivers the cursor on the thread that
     * created the handler, here the UI thread in initViews.
     */
    class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A null or empty cursor shows the empty state and leaves any earlier contacts and
            // adapter unchanged.
            if (cursor != null && cursor.getCount() > 0) {
                contactsById = new HashMap<Integer, LocalContactItem>();
                contacts = new ArrayList<LocalContactItem>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); ++i) {
                    cursor.moveToPosition(i);
                    String displayName = cursor.getString(1);
                    String sortKey = cursor.getString(2);
                    int id = cursor.getInt(0);
                    Long photoId = cursor.getLong(3);
                    String lookupKey = cursor.getString(4);
                    String email = "";
                    // The email column exists only in the email projection, so it is read only in
                    // selection mode.
                    if (selectionMode) {
                        email = cursor.getString(5);
                    }
                    // In selection mode every email row becomes its own item, so a contact with
                    // two addresses shows twice; otherwise a repeated id is skipped.
                    if (selectionMode || !contactsById.containsKey(id)) {
                        LocalContactItem contact = new LocalContactItem();
                        contact.setName(displayName);
                        contact.setId(id);
                        contact.setPhotoId(photoId);
                        // The raw sort key is reduced to its index letter before it is stored.
                        String mSortKey = ContactIndexUtils.getIndexLetter(sortKey);
                        contact.setSortKey(mSortKey);
                        contact.setLookupKey(lookupKey);
                        contact.setEmail(email);

                        contacts.add(contact);
                        contactsById.put(id, contact);
                    }
                }
                if (contacts.size() > 0) {
                    // bindContacts must run first because it creates the adapter that
                    // fillSelectedAddresses and updateSelectionCount use.
                    bindContacts(contacts);
                    contactList.showList();
                    fillSelectedAddresses();
                    updateSelectionCount();
                } else {
                    contactList.showEmpty();
                }
            } else {
                contactList.showEmpty();
            }
            if (cursor != null) {
                // The cursor is closed only after its rows have been copied into items.
                cursor.close();
            }
        }

    }

    /**
     * Seeds the selection from packedAddresses once contacts are loaded. Each address is marked on
     * the first item with the same email, and it is added to the adapter and the strip even when
     * no item matches.
     */
    private void fillSelectedAddresses() {
        if (packedAddresses != null && adapter != null && contacts != null && contacts.size() != 0) {
            adapter.clearSelected();
            selectedList.setAddresses(null);

            int itemNum = packedAddresses.size();
            for (int i = 0; i < itemNum; ++i) {
                AddressModel add = packedAddresses.get(i);
                for (LocalContactItem item : contacts) {
                    if (item.getEmail().equals(add.address)) {
                        item.setSelectState(1);
                        break;
                    }
                }
                adapter.addSelected(add);
                selectedList.addSelectedAddress(add);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void bindContacts(List<LocalContactItem> contacts) {
        // Each completed query gets a new adapter, which is given the fast scroller, and the
        // scroller is then bound to the list.
        adapter = new LocalContactAdapter(this, contacts, fastScroller);
        adapter.setSelectionMode(selectionMode);
        contactList.setAdapter(adapter);
        fastScroller.bindOverlay(getWindow().getDecorView());
        fastScroller.setListView(contactList.getListView());
        fastScroller.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean canSlide(float x, float y) {
        if (!super.canSlide(x, y)) {
            return false;
        }
        return !selectionMode;
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}
