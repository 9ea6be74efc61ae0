/*
 * Shows the device's contacts in an alphabetical list, in one of two modes chosen by the
 * "is_selection" extra. In browse mode it queries one row per contact, and a tap opens the
 * contact's detail screen. In selection mode it queries one row per e-mail address; taps toggle
 * addresses into the adapter's selected map and a strip of chips, and the selection is returned
 * packed in PACKED_ADDRESSES_STRING. ContactQueryHandler runs the query off the UI thread, then
 * builds the list, the adapter and the alphabet bar, and pre-selects addresses passed in by the
 * caller. The list click, chip click, search launch and saveResult all read or write the same
 * selected map, so they stay in step.
 */
package com.alibaba.cloudmail.activity.contacts;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.alimei.util.SortKeyUtils;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.SlideView;
import com.alibaba.cloudmail.chips.ContactChip;
import com.alibaba.cloudmail.view.ContactListView;
import com.alibaba.cloudmail.view.QuickAlphabeticBar;
import com.alibaba.cloudmail.view.SelectContactsHListView;
import com.android.emailcommon.mail.Address;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContactActivity extends ContactsBaseActivity implements SlideView.Callback {

    private SlideView slideView;

    private ImageView backButton;

    private RelativeLayout searchView;

    private ContactListView contactList;

    private ListView listView;

    private View bottomBar;

    private QuickAlphabeticBar alphabeticBar;

    private AsyncQueryHandler queryHandler;

    /**
     * Built in onQueryComplete; the list click handler indexes it by adapter position, so its
     * order must match the adapter's rows.
     */
    List<ContactItem> contacts;

    /**
     * Null until a non-empty query completes; saveResult and the search launcher check for that.
     */
    ContactAdapter adapter;

    SelectContactsHListView selectedContactsView;

    TextView saveTipView;

    boolean isSelection;

    /**
     * Holds the result of Address.g on the caller's PACKED_ADDRESSES_STRING extra; onQueryComplete
     * marks matching rows as selected.
     */
    Address[] addresses;

    static final int REQUEST_CODE_SEARCH = 10002;

    static final int RESULT_CODE_SELECT_OK = 10003;

    /**
     * Used while loading to keep one entry per contact id in browse mode, where a contact can
     * appear in several rows.
     */
    private Map<Integer, ContactItem> contactsById = null;

    public static Intent createIntent(Context context, boolean isSelection) {
        Intent intent = new Intent(context, LocalContactActivity.class);
        intent.putExtra("is_selection", isSelection);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alm_local_contact);

        if (getIntent() != null) {
            isSelection = getIntent().getBooleanExtra("is_selection", false);
            String addressesString = getIntent().getStringExtra("PACKED_ADDRESSES_STRING");
            addresses = Address.g(addressesString);
        }

        slideView = (SlideView) findViewById(R.id.slide_view);
        slideView.setCallback(this);

        backButton = (ImageView) findViewById(R.id.back);

        bottomBar = findViewById(R.id.bottom_bar);
        // The bottom bar with the save action is shown only in selection mode.
        bottomBar.setVisibility(isSelection ? View.VISIBLE : View.GONE);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

        queryHandler = new ContactQueryHandler(getContentResolver());

        searchView = (RelativeLayout) findViewById(R.id.search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the search screen receives the current selection, so the user
                // can continue from it.
                Intent intent = ContactSearchActivity.createIntent(LocalContactActivity.this, isSelection);
                if (isSelection) {
                    if (adapter != null) {
                        Collection<Address> emailsIterator = adapter.getSelectedAddresses().values();
                        Address[] emails = emailsIterator.toArray(new Address[emailsIterator.size()]);
                        intent.putExtra("PACKED_ADDRESSES_STRING",
                                Address.c(emails));
                    }
                }
                startActivityForResult(intent,
                        REQUEST_CODE_SEARCH);
            }
        });

        saveTipView = (TextView) findViewById(R.id.save_tip);
        saveTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult(false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectedContactsView = (SelectContactsHListView) findViewById(R.id.select_address_contanier);

        selectedContactsView.a(new ColorDrawable(Color.TRANSPARENT));
        selectedContactsView.setOnItemClickListener(new com.alibaba.cloudmail.view.HList.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.alibaba.cloudmail.view.HList.widget.AdapterView<?> parent, View view, int position, long id) {
                // Removes the tapped chip's address from the selection map, then clears the
                // selected flag on the first list row with that address.
                String address = selectedContactsView.getAddressAt(position);
                adapter.removeSelected(address);
                if (contacts != null && contacts.size() > 0) {
                    if (!TextUtils.isEmpty(address)) {
                        for (ContactItem item : contacts) {
                            if (address.equals(item.getAddress())) {
                                item.setSelectState(0);
                                break;
                            }
                        }
                    }
                }

                adapter.notifyDataSetChanged();

                // The label shows the selection count: 0 gives an empty string, 5 gives "(5)", and
                // 21 or more gives "(20+)".
                saveTipView.setText(String.format(getString(R.string.contact_selection_save_num),
                        adapter.getSelectedAddresses().size() > 20 ? "(20+)" : adapter.getSelectedAddresses().size() == 0 ? "" : "("+adapter.getSelectedAddresses().size()+")"));
            }
        });

        contactList = (ContactListView) findViewById(R.id.group_list);
        listView = contactList.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactItem item = (ContactItem) parent.getItemAtPosition(position);
                // Taps that land on a non-item row are ignored.
                if (item == null) {
                    return;
                }

                if (isSelection) {
                    // The chip and the map entry are added or removed according to the row's old
                    // state before that state is flipped below.
                    if (item.getSelectState() == 1) {
                        adapter.removeSelected(item.getAddress());
                        selectedContactsView.removeContact(new ContactChip(item.getName(), item.getAddress()));
                    } else {
                        selectedContactsView.addContact(new ContactChip(item.getName(), item.getAddress()));
                        adapter.addSelected(item.getAddress(),
                                new Address(item.getAddress(), item.getName()));
                    }
                    // Reads through contacts by position, which relies on the list having no
                    // header rows that would shift positions.
                    contacts.get(position).setSelectState((item.getSelectState() == 1) ? 0 : 1);

                    adapter.notifyDataSetChanged();

                    saveTipView.setText(String.format(getString(R.string.contact_selection_save_num),
                            adapter.getSelectedAddresses().size() > 20 ? "(20+)" : adapter.getSelectedAddresses().size() == 0 ? "" : "("+adapter.getSelectedAddresses().size()+")"));
                } else {
                    // Browse mode opens the detail screen with request code 103 and no photo
                    // bitmap.
                    ContactDetailActivity.startWithContactAndPhoto(LocalContactActivity.this, item.getContactId(), null, item.getName(), 103, item.getPhotoId());
                }
            }
        });

        // Selection mode queries the e-mail table, which adds the ADDRESS column at index 5;
        // browse mode queries contacts, whose projection has only five columns. Both sort by
        // sort_key with localized collation.
        if (isSelection) {
            try {
                Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID, "display_name", "sort_key", ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Email.LOOKUP_KEY, ContactsContract.CommonDataKinds.Email.ADDRESS };
                queryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY };
            queryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
        }

    }

    /**
     * saveResult(true) sets the result without finishing, and super.onBackPressed then finishes,
     * so the caller receives the selection when the user goes back.
     */
    @Override
    public void onBackPressed() {
        saveResult(true);
        super.onBackPressed();
    }

    /**
     * With no adapter (no contacts loaded) the result is RESULT_CANCELED. Otherwise the result is
     * always RESULT_CODE_SELECT_OK, even with an empty selection. Only the save tap passes false
     * and finishes here.
     */
    synchronized private void saveResult(boolean isBackKey) {
        Intent intent = new Intent();
        if (adapter != null && adapter.getSelectedAddresses() != null) {
            Collection<Address> emailsIterator = adapter.getSelectedAddresses().values();
            Address[] emails = emailsIterator.toArray(new Address[emailsIterator.size()]);
            intent.putExtra("PACKED_ADDRESSES_STRING",
                    Address.c(emails));
            setResult(RESULT_CODE_SELECT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        if (!isBackKey) {
            finish();
        }
    }

    @Override
    public final boolean canSlide(float x, float y) {
        // Sliding is allowed from any touch point.
        return true;
    }

    @Override
    public final void onSlideStart() {
    }

    @Override
    public void onViewDissmissed(View view) {
        // Dismissing by slide takes the same path as back, so the selection is saved.
        if (view instanceof SlideView) {
            onBackPressed();
        }
    }

    final class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A null or empty cursor shows the empty state, and adapter stays null.
            if (cursor != null && cursor.getCount() > 0) {
                contactsById = new HashMap<Integer, ContactItem>();
                contacts = new ArrayList<ContactItem>();
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); ++i) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String nameSort = cursor.getString(2);
                    int contactId = cursor.getInt(0);
                    Long photoId = cursor.getLong(3);
                    String lookUp = cursor.getString(4);
                    String address = "";
                    // Column 5 exists only in the selection-mode projection; browse rows keep an
                    // empty address.
                    if (isSelection) {
                        address = cursor.getString(5);
                    }

                    // In selection mode every e-mail row is kept; otherwise one entry per contact
                    if (isSelection || !contactsById.containsKey(contactId)) {
                        ContactItem item = new ContactItem();
                        item.setName(name);
                        item.setContactId(contactId);
                        item.setPhotoId(photoId);
                        item.setSortKey(SortKeyUtils.getSortKey(nameSort));
                        item.setLookupKey(lookUp);
                        item.setAddress(address);
                        contacts.add(item);
                        contactsById.put(contactId, item);
                    }

                }

                if (contacts.size() > 0) {
                    adapter = new ContactAdapter(LocalContactActivity.this, contacts, alphabeticBar);
                    adapter.setSelectionMode(isSelection);
                    listView.setAdapter(adapter);
                    alphabeticBar.init(LocalContactActivity.this);
                    alphabeticBar.setListView(listView);
                    alphabeticBar.setVisibility(View.VISIBLE);
                    // Uses the bar's current measured height, which is 0 if layout has not
                    // happened yet.
                    alphabeticBar.setBarHeight(alphabeticBar.getHeight());
                    contactList.showProgress();
                    // Replaces any current selection with the caller's addresses. Each address
                    // marks only the first row with an equal address, and it is added to the map
                    // and the chip strip even when no row matches, so addresses missing from the
                    // phone's contacts stay selected.
                    if (addresses != null && adapter != null && contacts != null && contacts.size() != 0) {
                        adapter.getSelectedAddresses().clear();
                        selectedContactsView.clearContacts();
                        for (int i = 0; i < addresses.length; i++) {

                            for (ContactItem item : contacts) {
                                if (item.getAddress().equals(addresses[i].a())) {
                                    item.setSelectState(1);
                                    break;
                                }
                            }

                            // The map is keyed by address, so a repeated address keeps one entry.
                            adapter.getSelectedAddresses().put(addresses[i].a(), addresses[i]);
                            selectedContactsView.addContact(new ContactChip(addresses[i].b(), addresses[i].a()));
                        }

                        adapter.notifyDataSetChanged();
                    }

                    saveTipView.setText(String.format(getString(R.string.contact_selection_save_num),
                            adapter.getSelectedAddresses().size() > 20 ? "(20+)" : adapter.getSelectedAddresses().size() == 0 ? "" : "("+adapter.getSelectedAddresses().size()+")"));
                } else {
                    contactList.showNoContent();
                }
            } else {
                contactList.showNoContent();
            }
            // The cursor is closed here after all rows have been copied into ContactItem objects.
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
