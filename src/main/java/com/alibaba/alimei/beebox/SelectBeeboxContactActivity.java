/*
 * Shows the contacts of one beebox label, built from the account's local mails with that tag, and
 * returns the subset the user keeps. onCreate finishes at once if the label extra or the default
 * account is missing. Otherwise it loads contacts through MailApi, and when they arrive it
 * preselects all of them. The selection is mirrored in the vertical list adapter and the
 * horizontal chip list; both click handlers keep the two in step and update the OK button's count.
 * Every exit sets RESULT_OK, with PACKED_ADDRESSES_STRING on OK and an empty intent on back or
 * when nothing loads.
 */
package com.alibaba.alimei.beebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.contact.interfaceimpl.widget.SelectContactsHListView;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.LabelModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

public class SelectBeeboxContactActivity extends BaseUserTrackFragmentActivity implements View.OnClickListener {

    /**
     * The label travels under "PICKED_BEE_BOX", the same key SelectBeeboxActivity uses for its own
     * result.
     */
    public static void start(Activity activity, LabelModel label, int requestCode) {
        Intent intent = new Intent(activity, SelectBeeboxContactActivity.class);
        intent.putExtra("PICKED_BEE_BOX", label);
        activity.startActivityForResult(intent, requestCode);
    }

    private LabelModel label;
    private BeeboxContactAdapter contactAdapter;

    private ListView contactsListView;
    private SelectContactsHListView contactsHList;
    private TextView titleBack;
    private Button okButton;

    private UserAccountModel userAccount;
    /**
     * Read by the MailApi callback, which can arrive after the activity is gone.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_select_beebox_contacts);

        Intent intent = getIntent();
        if (intent == null || intent.getParcelableExtra("PICKED_BEE_BOX") == null) {
            finish();
        } else {
            label = (LabelModel) intent.getParcelableExtra("PICKED_BEE_BOX");

            // This uses the default account, not the current one that SelectBeeboxActivity reads.
            userAccount = FrameworkFacade.getAccountApi().getDefaultUserAccount();
            if (userAccount == null) {
                finish();
            } else {
                initViews();
                loadContacts();
            }
        }
    }

    private void initViews() {
        contactsHList = (SelectContactsHListView) findViewById(R.id.select_address_contanier);
        contactsListView = (ListView) findViewById(R.id.contactsListView);
        titleBack = (TextView) findViewById(R.id.title_back);
        okButton = (Button) findViewById(R.id.ok_button);

        titleBack.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // 设置listView中的条目单击响应事件
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressModel contact = (AddressModel) parent.getItemAtPosition(position);
                String address = contact.address;
                // Toggles the contact. A newly selected one is stored as a fresh AddressModel
                // holding only address and alias, so the selection never shares objects with the
                // list's items.
                if (contactAdapter.isSelected(address)) {
                    // 说明被选中过，需要取消选择
                    contactAdapter.removeSelected(address);
                    contactAdapter.notifyDataSetChanged();
                    contactsHList.removeSelectedAddress(address);
                } else {
                    String viewName = contact.alias;
                    AddressModel copy = new AddressModel();
                    copy.address = address;
                    copy.alias = viewName;
                    contactAdapter.addSelected(copy);
                    contactAdapter.notifyDataSetChanged();
                    contactsHList.addSelectedAddress(copy);
                }

                updateSaveButton();
            }
        });

        // 水平listView item的点击事件
        contactsHList.setOnItemClickListener(new com.alibaba.mail.base.widget.HList.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.alibaba.mail.base.widget.HList.widget.AdapterView<?> parent, View view, int position, long id) {
                // The horizontal list gives the chip's address (and takes the chip off after this) so
                // the adapter's selection can drop the same entry.
                String address = contactsHList.getAddress(position);
                // The guard keeps a chip tap from touching the adapter for an address it no longer
                // holds.
                if (contactAdapter.isSelected(address)) {
                    contactAdapter.removeSelected(address);
                    contactAdapter.notifyDataSetChanged();
                }

                updateSaveButton();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void loadContacts() {
        // At this point contactAdapter is still null, so the count is 0 and the button shows no
        // number until contacts load.
        updateSaveButton();
        // The label's contacts: the senders and recipients of the account's local mails of that tag.
        MailApi mailApi = AlimeiSdkProxy.getMailApi(userAccount.accountName);
        mailApi.queryAllLocalMailsByTag(label.mLabelId, new Callback2<List<MailSnippetModel>>() {
            @Override
            public void onSuccess(List<MailSnippetModel> mails) {
                onContactsLoaded(collectAddresses(mails));
            }

            public void onContactsLoaded(List<AddressModel> contacts) {
                if (!destroyed) {
                    // A null list (from onException) or an empty one calls cancel, which returns
                    // OK with an empty intent. SelectBeeboxActivity then finishes with the label
                    // and no addresses.
                    if (contacts != null && contacts.size() > 0) {
                        contactAdapter = new BeeboxContactAdapter(SelectBeeboxContactActivity.this, contacts, true);
                        contactsListView.setAdapter(contactAdapter);
                        populateSelected(contacts);
                        updateSaveButton();
                    } else {
                        cancel();
                    }
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // Load errors are treated the same as finding no contacts.
                onContactsLoaded(null);
            }
        });
    }

    /** From, To and Cc of each mail in turn; an address met again keeps its first entry. */
    private static List<AddressModel> collectAddresses(List<MailSnippetModel> mails) {
        LinkedHashMap<String, AddressModel> addresses = new LinkedHashMap<String, AddressModel>();
        if (mails != null) {
            for (MailSnippetModel mail : mails) {
                List<AddressModel> models = new ArrayList<AddressModel>();
                if (mail.getFrom() != null) {
                    models.add(mail.getFrom());
                }
                if (mail.getTo() != null) {
                    models.addAll(mail.getTo());
                }
                if (mail.getCc() != null) {
                    models.addAll(mail.getCc());
                }
                for (AddressModel model : models) {
                    // Example: mail 1 is from a and to b, mail 2 is from b with another alias and
                    // cc a. The result is [a, b], each keeping the entry from mail 1. A null mail
                    // list gives an empty list.
                    if (model != null && model.address != null && !addresses.containsKey(model.address)) {
                        addresses.put(model.address, model);
                    }
                }
            }
        }
        return new ArrayList<AddressModel>(addresses.values());
    }

    /**
     * Every loaded contact starts selected as a copy, and the chip list is replaced wholesale with
     * those same copies.
     */
    private void populateSelected(List<AddressModel> contacts) {
        if(contacts != null) {
            List<AddressModel> selected = new ArrayList<AddressModel>(contacts.size());
            for(AddressModel contact : contacts) {
                AddressModel copy = new AddressModel();
                copy.address = contact.address;
                copy.alias = contact.alias;
                contactAdapter.addSelected(copy);
                selected.add(copy);
            }
            contactAdapter.notifyDataSetChanged();
            contactsHList.setAddresses(selected);
        }
    }

    /**
     * Example counts: 0 gives an empty suffix, 5 gives "(5)", 20 gives "(20)" and 21 or more gives
     * "(20+)".
     */
    private void updateSaveButton() {
        int count = contactAdapter == null ? 0 : contactAdapter.getSelectedCount();

        if(count > 20) {
            okButton.setText(String.format(
                    getString(R.string.contact_selection_save_num), "(20+)"));
        } else {
            okButton.setText(String.format(
                    getString(R.string.contact_selection_save_num), count == 0 ? "" : "(" + count + ")"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            cancel();
        } else if (v.getId() == R.id.ok_button && contactAdapter != null) {
            finishWithAddresses(contactAdapter.getSelectedContacts());
        }
    }

    /**
     * Back still returns RESULT_OK, with no addresses extra.
     */
    private void cancel() {
        Intent data = new Intent();
        this.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    private void finishWithAddresses(ArrayList<AddressModel> contacts) {
        Intent data = new Intent();
        data.putExtra("PACKED_ADDRESSES_STRING", contacts);
        this.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

}
