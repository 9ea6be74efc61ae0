/*
 * Shows the participants of one mail, whose id comes from the intent, first from a cache query and
 * then from a fresh query. start packs the mail id and meeting flag into the intent, and onCreate
 * finishes at once when the id is empty. A cache success shows its data and then starts the fresh
 * query; a cache failure starts it only if nothing is shown yet. Both results go through
 * showParticipants, which creates the adapter on first use, and the destroyed flag makes late
 * callbacks no-ops.
 */
package com.alibaba.alimei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.adapter.MailParticipantAdapter;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SDKException;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.cloudmail.R;

import java.util.List;
import java.util.Map;

public class MailParticipantActivity extends AlimeiActionBarBaseActivity {

    private ListView participantList;
    private String mailId;
    private boolean meetingMail;
    private MailParticipantAdapter adapter;
    private String accountName;
    private boolean destroyed = false;

    /**
     * The extra keys written here must match the ones parseIntent reads.
     */
    public static void start(Context activity, String mailId, boolean meetingMail) {
        Intent intent = new Intent();
        intent.setClass(activity, MailParticipantActivity.class);
        intent.putExtra("intent.mail.id", mailId);
        intent.putExtra("intent.key.mail.meeting", meetingMail);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_mail_partcipant);
        // Read once and used for both queries and for the adapter.
        accountName = AlimeiSdk.getAccountManager().getCurrentAccountName();
        // A missing intent or empty mail id ends the activity before any views are set up or any
        // query is made.
        if (!parseIntent()) {
            finish();
            return;
        }
        initViews();
        loadCachedParticipants();
    }

    private boolean parseIntent() {
        boolean success = false;
        Intent intent = getIntent();
        if (null != intent) {
            mailId = intent.getStringExtra("intent.mail.id");
            meetingMail = intent.getBooleanExtra("intent.key.mail.meeting", false);
            success = !TextUtils.isEmpty(mailId);
        }

        return success;

    }

    private void initViews() {
        updateTitleBar(" ",
                getString(R.string.alm_mail_participant), null);
        participantList = (ListView) findViewById(R.id.mail_participant_list);
        // position is used directly as the adapter index because this list has no header views;
        // type 0 opens a contact detail page, type 2 opens a participant list for the recipient
        // address, and other types do nothing.
        participantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MailParticipantsModel model = (MailParticipantsModel) adapter.getItem(position);
                if (model.recipientAddressType == 0) {
                    ContactDetailActivity.openBlackedContact(MailParticipantActivity.this, model.recipientName, model.recipientAddress,
                            101, false);
                } else if (2 == model.recipientAddressType) {
                    MailListParticipantActivity.start(MailParticipantActivity.this, model.mailServerId, model.recipientAddress);
                }
            }
        });
    }

    private void loadCachedParticipants() {
        SDKListener<Map<String, List<MailParticipantsModel>>> listener = new SDKListener<Map<String, List<MailParticipantsModel>>>() {
            @Override
            public void onSuccess(Map<String, List<MailParticipantsModel>> data) {
                handleCachedResult(data);
            }

            public void handleCachedResult(Map<String, List<MailParticipantsModel>> data) {
                // Cache results that arrive after onDestroy are dropped, and the fresh query is
                // never started.
                if (destroyed) {
                    return;
                }
                showParticipants(data);
                // The fresh query starts only after the cached rows are on screen, so cached data
                // shows first and is then replaced.
                loadParticipants();
            }

            @Override
            public void onException(SDKException tr) {
                if (destroyed) {
                    return;
                }
                // After a cache failure, the fresh query runs only if no rows are shown yet.
                if (null == adapter || adapter.isDataEmpty()) {
                    loadParticipants();
                }
            }
        };
        AlimeiSdk.getMailAdditionalApi(accountName).queryMailParticipantsMapFromCache(
                mailId, true, listener
        );
    }

    private void loadParticipants() {
        SDKListener<Map<String, List<MailParticipantsModel>>> callback = new SDKListener<Map<String, List<MailParticipantsModel>>>() {
            @Override
            public void onSuccess(Map<String, List<MailParticipantsModel>> data) {
                handleResult(data);
            }

            public void handleResult(Map<String, List<MailParticipantsModel>> data) {
                if (destroyed) {
                    return;
                }

                showParticipants(data);
            }

            @Override
            public void onException(SDKException tr) {
                // A failed fresh query is only printed; whatever the cache showed stays on screen.
                tr.printStackTrace();
            }
        };
        AlimeiSdk.getMailAdditionalApi(accountName)
                .queryMailParticipantsMap(mailId, true, callback);
    }

    private void showParticipants(Map<String, List<MailParticipantsModel>> data) {
        // The adapter is created on the first result, so it stays null until a query succeeds.
        if (null == adapter) {
            adapter = new MailParticipantAdapter(this);
            participantList.setAdapter(adapter);
        }
        // The account name is set again before each data update, so the adapter always has it
        // before rows are bound.
        adapter.setAccountName(accountName);
        adapter.setData(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; every query callback checks it before touching the views.
        destroyed = true;
    }
}
