/*
 * Lists the phone's contacts, which are loaded in the background from the Android contacts
 * provider. In browse mode tapping a row opens its detail screen; in selection mode the list holds
 * email rows that the user picks into a horizontal strip of chosen addresses. onCreate reads the
 * mode flags and any earlier chosen addresses from the launching intent, builds the views, and
 * then starts one query. ContactQueryHandler turns the returned cursor into ContactItem2 rows,
 * creates the adapter and applies the earlier selection again. The click handlers keep the
 * adapter's selection set, each row's select state and the strip in step, and finishWithResult
 * hands the adapter's selected addresses back to the caller.
 */
package com.alibaba.alimei.activity.contacts;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.util.PinyinUtil;
import com.alibaba.alimei.view.CommonListView;
import com.alibaba.alimei.view.QuickAlphabeticBar;
import com.alibaba.alimei.view.SelectContactsHListView;
import com.alibaba.alimei.widget.SlideView;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContactActivity extends ContactsBaseActivity implements SlideView.Callback {

    private CommonListView groupList;
    private ListView listView;

    private View bottomBar;
    private View headerView;

    private QuickAlphabeticBar fastScroller;
    private AsyncQueryHandler queryHandler;
    /**
     * Rows built by the query handler in cursor order. This stays null until a non-empty query
     * completes. In selection mode a list position is one more than its index here, because of the
     * header view.
     */
    private List<ContactItem2> contacts;

    private ContactAdapter adapter;

    private boolean isSelection;
    private boolean isSingle;

    private TextView saveTip;
    private RelativeLayout searchView;
    private ImageView backButton;

    private TextView unselectTip;

    /**
     * In browse mode this drops repeated contact ids. In selection mode every email row is kept,
     * and a later row with the same id replaces the earlier entry in this map.
     */
    private Map<Integer, ContactItem2> contactsById = null;
    private SelectContactsHListView selectedContactsView;

    /**
     * Addresses chosen before this screen opened, passed in under "PACKED_ADDRESSES_STRING". It
     * may be null, and restoreSelected applies it once contacts are loaded.
     */
    ArrayList<AddressModel> selectedAddresses;

    private SlideView slideView;

    /**
     * Both flags are read back in onCreate. isSingle only changes behaviour when isSelection is
     * also true.
     */
    public static Intent createIntent(Context context, boolean isSelection, boolean isSingle) {
        Intent intent = new Intent(context, LocalContactActivity.class);
        intent.putExtra("is_selection", isSelection);
        intent.putExtra("is_single", isSingle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_local_contact);
        if (getIntent() != null) {
            Intent intent = getIntent();
            isSelection = intent.getBooleanExtra("is_selection", false);
            selectedAddresses = intent.getParcelableArrayListExtra("PACKED_ADDRESSES_STRING");
            isSingle = intent.getBooleanExtra("is_single", false);
        }
        // Must run after the flags are read, because view visibility depends on them. It must also
        // run before either load, because it creates queryHandler.
        initViews();
        unselectTip = (TextView) findViewById(R.id.unselect_tip);
        // Selection mode queries email data rows so each row carries an address. Browse mode
        // queries the contacts table instead.
        if (isSelection) {
            loadEmailContacts();
        } else {
            loadAllContacts();
        }
    }

    /**
     * Yields one row per email address, so a contact with two addresses gives two rows.
     * onQueryComplete reads columns by index, so ADDRESS must stay at index 5 and the first five
     * columns must match loadAllContacts.
     */
    private void loadEmailContacts() {
        try {
            Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
                    ContactsContract.CommonDataKinds.Email.ADDRESS
            };
            // The handler ignores the token and cookie. Rows arrive sorted by sort key under the
            // device locale's collation.
            queryHandler.startQuery(0, null, uri, projection, null, null,
                    ContactsContract.CommonDataKinds.Email.SORT_KEY_PRIMARY
                            + " COLLATE LOCALIZED asc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same first five column positions as loadEmailContacts, so one handler reads both. There is
     * no index 5 here, because the address column is only read in selection mode.
     */
    private void loadAllContacts() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.SORT_KEY_PRIMARY,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.LOOKUP_KEY
        };

        queryHandler.startQuery(0, null, uri, projection, null, null,
                ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }

    private void initViews() {

        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);

        backButton = (ImageView) findViewById(R.id.back);
        bottomBar = findViewById(R.id.bottom_bar);
        // The bottom bar appears only for multi-select.
        bottomBar.setVisibility(isSelection && !isSingle ? View.VISIBLE : View.GONE);
        fastScroller = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        queryHandler = new ContactQueryHandler(getContentResolver());

        searchView = (RelativeLayout) findViewById(R.id.search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });

        saveTip = (TextView) findViewById(R.id.save_tip);
        saveTip.setVisibility(isSelection ? View.VISIBLE : View.GONE);
        saveTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectedContactsView = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
        // Color 0 is fully transparent, so tapped chips show no selector highlight.
        selectedContactsView.setSelector(new ColorDrawable(0));
        selectedContactsView.setOnItemClickListener(new com.alibaba.alimei.view.HList.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.alibaba.alimei.view.HList.widget.AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chip removes it. If it returns an empty address, only the refresh
                // runs.
                String address = selectedContactsView.removeContactAt(position);
                adapter.removeSelection(address);
                if (contacts == null || contacts.size() <= 0 || TextUtils.isEmpty(address)) {
                    adapter.notifyDataSetChanged();
                    updateSaveButton();
                    return;
                }
                // Only the first row with the matching address is cleared. A duplicate address in
                // another row keeps its state.
                for (ContactItem2 item : contacts) {
                    if (address.equals(item.getAddress())) {
                        item.setSelectState(0);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                updateSaveButton();
            }
        });

        groupList = (CommonListView) findViewById(R.id.group_list);
        listView = groupList.getListView();
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The header is added without data, so tapping it yields null and is ignored.
                ContactItem2 item = (ContactItem2) parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                if (isSelection) {
                    if (item.getSelectState() == 1) {
                        adapter.removeSelection(item.getAddress());
                        selectedContactsView.removeContact(item.getAddress());
                    } else {
                        AddressModel addressModel = new AddressModel();
                        addressModel.address = item.getAddress();
                        addressModel.alias = item.getName();
                        selectedContactsView.addContact(addressModel);
                        adapter.addSelection(addressModel);
                    }
                    // Subtracts the single header that initHeader adds only in selection mode,
                    // which is the only mode reaching this line. The new state is the opposite of
                    // item's state: 1 becomes 0, anything else becomes 1.
                    ContactItem2 orignItem = contacts.get(position - 1);
                    orignItem.setSelectState(item.getSelectState() == 1 ? 0 : 1);
                    // Single mode skips the refresh because the screen finishes just below.
                    if (!isSingle) {
                        adapter.notifyDataSetChanged();
                    }
                    updateSaveButton();
                    if (isSingle) {
                        finishWithResult(false);
                    }
                } else {
                    ContactDetailActivity.startActivityWithPhoto(LocalContactActivity.this,
                            item.getContactId(),
                            null,
                            item.getName(),
                            103,
                            item.getPhotoId());
                }
            }
        });
        initHeader();
    }

    private void initHeader() {
        if (isSelection) {
            // This header is the reason list positions are offset by one in selection mode.
            headerView = LayoutInflater.from(this).inflate(R.layout.alm_contact_select_header, null);
            headerView.findViewById(R.id.top_transparent).setVisibility(View.VISIBLE);
            listView.addHeaderView(headerView);
        }
    }

    private void openSearch() {
        Intent intent = ContactSearchActivity.createIntent(this, 1, false, isSelection, isSingle);
        if (isSelection) {
            // Prefers the adapter's live selection. Before the first load finishes there is no
            // adapter, so the incoming list is passed on unchanged.
            intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING",
                    adapter != null ? adapter.getSelectedAddresses() : selectedAddresses);
        }
        startActivityForResult(intent, 10002);
    }

    @Override
    public void onBackPressed() {
        // With true the result is only set, and super.onBackPressed then closes the screen.
        // Leaving by back therefore still returns the current selection.
        finishWithResult(true);
        super.onBackPressed();
    }

    /**
     * With no adapter or an empty selection the result is RESULT_CANCELED; otherwise it is 10003
     * with the selected list. userCancel only decides whether this method calls finish itself.
     */
    private synchronized void finishWithResult(boolean userCancel) {
        Intent intent = new Intent();
        if (adapter == null || !adapter.hasSelection()) {
            setResult(RESULT_CANCELED);
        } else {
            intent.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING",
                    adapter.getSelectedAddresses());
            setResult(10003, intent);
        }
        if (!userCancel) {
            finish();
        }
    }

    /**
     * Requires a non-null adapter, so it is only reached after setupAdapter or from click handlers
     * on a loaded list. For example, 0 selected gives an empty suffix and shows unselectTip, 5
     * gives "(5)", and 21 gives "(20+)".
     */
    private void updateSaveButton() {
        int num = adapter.getSelectedCount();
        if (unselectTip != null) {
            unselectTip.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
        }
        if(num > 20){
            saveTip.setText(String.format(getString(R.string.contact_selection_save_num), "(20+)"));
        }else {
            saveTip.setText(String.format(getString(R.string.contact_selection_save_num),
                    num == 0 ? "" : "(" + num + ")"));
        }
    }

    /**
     * Runs only when both an incoming list and loaded rows exist. Every incoming address is added
     * to the adapter and the strip even when no row matches, so addresses not on the device stay
     * selected.
     */
    private void restoreSelected() {
        if (selectedAddresses == null || adapter == null) {
            return;
        }
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        adapter.clearSelection();
        selectedContactsView.clearContacts();
        int len = selectedAddresses.size();
        for (int i = 0; i < len; i++) {
            AddressModel address = selectedAddresses.get(i);
            for (ContactItem2 item : contacts) {
                if (item.getAddress().equals(address.address)) {
                    item.setSelectState(1);
                    break;
                }
            }
            adapter.addSelection(address);
            selectedContactsView.addContact(address);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each completed query replaces the adapter, and the fast scroller is bound to the new list.
     */
    private void setupAdapter(List<ContactItem2> contacts) {
        adapter = new ContactAdapter(this, contacts, fastScroller);
        adapter.setSelectionMode(isSelection);
        listView.setAdapter(adapter);
        fastScroller.bindPositionView(this);
        fastScroller.setListView(listView);
        fastScroller.setVisibility(View.VISIBLE);
        fastScroller.setHight(fastScroller.getHeight());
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
        // Dismissing by slide behaves like back, so the selection is still returned.
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }


    class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // An empty result shows the empty state and leaves contacts as it was (null on the
            // first load). Restore and save-button updates are skipped.
            if (cursor == null || cursor.getCount() <= 0) {
                groupList.showEmptyState();
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // Fresh collections on each completion, so rows never pile up across queries.
            contactsById = new HashMap<Integer, ContactItem2>();
            contacts = new ArrayList<ContactItem2>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String name = cursor.getString(1);
                String sortkey = cursor.getString(2);
                int id = cursor.getInt(0);
                Long photoId = cursor.getLong(3);
                // Index 4 is LOOKUP_KEY in both projections, and it is stored as the lookup key.
                String accountName = cursor.getString(4);
                // Browse rows keep an empty address because their query has no address column.
                String emailAddress = "";
                if (isSelection) {
                    emailAddress = cursor.getString(5);
                }
                // In selection mode contact 7 with two emails gives two rows. In browse mode a
                // second row for id 7 would be dropped.
                if (isSelection || !contactsById.containsKey(id)) {
                    ContactItem2 contact = new ContactItem2();
                    contact.setName(name);
                    contact.setContactId(id);
                    contact.setPhotoId(photoId);
                    contact.setSortKey(PinyinUtil.formatSortKey(sortkey));
                    contact.setLookupKey(accountName);
                    contact.setAddress(emailAddress);
                    contacts.add(contact);
                    contactsById.put(id, contact);
                }
            }

            if (contacts.size() > 0) {
                // The adapter must exist before restoreSelected, which returns early without one,
                // and before updateSaveButton, which reads its count.
                setupAdapter(contacts);
                groupList.showList();
                restoreSelected();
                updateSaveButton();
            } else {
                groupList.showEmptyState();
            }
            // Values are copied out of the cursor above, so closing it here leaves the rows
            // intact.
            cursor.close();
        }
    }

}
