package com.alibaba.alimei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.activity.contacts.ContactDetailActivity;
import com.alibaba.alimei.adapter.MailListParticipantAdapter;
import com.alibaba.alimei.base.util.LogUtil;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SDKException;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the read status of a mail's list recipients, grouped as unread, read and sent, each group
 * under a header row that carries its count.
 */
public class MailListParticipantActivity extends AlimeiActionBarBaseActivity {
    private static final String INTENT_EXTRA_MAIL_ID = "intent.mail.id";
    private static final String INTENT_EXTRA_MAIL_LIST = "intent.mail.list";
    private String mailId;
    private String mailListKey;
    private ListView participantList;
    private MailListParticipantAdapter adapter;
    private View progressView;
    private View emptyView;
    private View emptyProgressLayout;

    private boolean destroyed;

    /**
     * Both arguments must be non-empty, or the started activity finishes immediately.
     */
    public static void start(Context activity, String mailId, String mailListKey) {
        Intent intent = new Intent();
        intent.setClass(activity, MailListParticipantActivity.class);
        intent.putExtra(INTENT_EXTRA_MAIL_ID, mailId);
        intent.putExtra(INTENT_EXTRA_MAIL_LIST, mailListKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // Both extras are required. Without them the activity finishes before any view is inflated
        // or any query is sent.
        if (TextUtils.isEmpty(mailId) || TextUtils.isEmpty(mailListKey)) {
            finish();
        } else {
            setContentView(R.layout.alm_mail_list_participant);

            initViews();
            initTitleBar();

            adapter = new MailListParticipantAdapter(this);
            participantList.setAdapter(adapter);

            loadReadStatus();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mailId = intent.getStringExtra(INTENT_EXTRA_MAIL_ID);
        mailListKey = intent.getStringExtra(INTENT_EXTRA_MAIL_LIST);
    }

    private void initViews() {
        participantList = (ListView) retrieveView(R.id.mail_participant_list);
        emptyProgressLayout = retrieveView(R.id.empty_progress_layout);
        progressView = retrieveView(R.id.progress_view);
        emptyView = retrieveView(R.id.empty_view);
        participantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MailParticipantsModel model = (MailParticipantsModel) adapter.getItem(position);
                // Extend 0 opens the contact detail. Extend 1 drills into a nested list. Other
                // values do nothing on click.
                if (model.extend == 0) {
                    ContactDetailActivity.openBlackedContact(MailListParticipantActivity.this, model.recipientName, model.recipientAddress,
                            101, false);
                } else if (1 == model.extend) {
                    // Reopens this screen with mailServerId as the mail id and recipientAddress as
                    // the list key. Both must be non-empty, or the new instance finishes at once.
                    MailListParticipantActivity.start(MailListParticipantActivity.this, model.mailServerId, model.recipientAddress);
                }
            }
        });
    }

    private void initTitleBar() {
        updateTitleBar(" ",
                getApplicationContext().getString(R.string.alm_mail_participant), null);
    }

    /**
     * Queries with the default account's name, not the current account's.
     */
    private void loadReadStatus() {
        MailAdditionalApi mailAdditionalApi = AlimeiSdk.getMailAdditionalApi(
                AlimeiSdk.getAccountManager().getDefaultAccountName());
        SDKListener<List<MailParticipantsModel>> callback = new SDKListener<List<MailParticipantsModel>>() {
            @Override
            public void onSuccess(List<MailParticipantsModel> data) {
                handleReadStatus(data);
            }

            public void handleReadStatus(List<MailParticipantsModel> data) {
                // A null or empty result returns without calling showViewState, so the screen
                // keeps the visibility the layout starts with.
                if (destroyed || data == null || data.isEmpty()) {
                    return;
                }

                // The grouped list is built on the callback's thread. Only the finished list is
                // passed to the UI thread.
                final List<MailParticipantsModel> groupedList = buildGroupedList(data);

                // showViewState posts to the UI thread itself, so it can be called from the SDK
                // callback.
                showViewState(2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(groupedList);
                    }
                });
            }

            @Override
            public void onException(SDKException tr) {
                showViewState(1);
                LogUtil.error("MailListParticipantActivity", "query maillist read status failed", tr);
            }

            // Example: 2 unread, 3 read, one extend 1 and one extend 2 give 10 rows: Unread(2), u,
            // u, Read(3), r, r, r, Sent(2), e1, e2. Empty groups get no header.
            private List<MailParticipantsModel> buildGroupedList(List<MailParticipantsModel> data) {
                List<MailParticipantsModel> targetList = new ArrayList<MailParticipantsModel>();
                List<MailParticipantsModel> readList = new ArrayList<MailParticipantsModel>();
                List<MailParticipantsModel> unreadList = new ArrayList<MailParticipantsModel>();
                List<MailParticipantsModel> extendList1 = new ArrayList<MailParticipantsModel>();
                List<MailParticipantsModel> extendList2 = new ArrayList<MailParticipantsModel>();

                for (MailParticipantsModel participant : data) {
                    // Only extend 0 is split by read status. Values 1 and 2 are both listed under
                    // the sent header. Any other value is dropped from the list.
                    switch (participant.extend) {
                        case 0:
                            // Only the exact, case-sensitive string "read" counts as read. Any
                            // other status, including null, lands in the unread group.
                            if ("read".equals(participant.status)) {
                                readList.add(participant);
                            } else {
                                unreadList.add(participant);
                            }

                            break;
                        case 1:
                            extendList1.add(participant);
                            break;
                        case 2:
                            extendList2.add(participant);
                            break;
                    }
                }

                Resources resource = getApplicationContext().getResources();

                if (unreadList.size() > 0) {
                    MailParticipantsModel unreadParticipant = new MailParticipantsModel();
                    // Header rows differ from participant rows only by this recipientAddressType
                    // value. They hold a display name with the count and no address.
                    unreadParticipant.recipientAddressType = 0x80000000;
                    unreadParticipant.recipientName = resource.getString(
                            R.string.alm_mail_recipeint_status_unread) + "(" + unreadList.size() + ")";
                    targetList.add(unreadParticipant);
                    targetList.addAll(unreadList);
                }

                if (readList.size() > 0) {
                    MailParticipantsModel readParticipant = new MailParticipantsModel();
                    readParticipant.recipientAddressType = 0x80000000;
                    readParticipant.recipientName = resource.getString(
                            R.string.alm_mail_recipeint_status_read) + "(" + readList.size() + ")";
                    targetList.add(readParticipant);
                    targetList.addAll(readList);
                }

                // Extend 1 and 2 share one header whose count is their sum. Extend 1 rows are
                // added before extend 2 rows.
                if (extendList1.size() > 0 || extendList2.size() > 0) {
                    MailParticipantsModel extendParticipant = new MailParticipantsModel();
                    extendParticipant.recipientAddressType = 0x80000000;
                    extendParticipant.recipientName = resource.getString(
                            R.string.alm_mail_recipeint_status_sent) + "(" + (extendList1.size() +
                            extendList2.size()) + ")";

                    targetList.add(extendParticipant);
                    targetList.addAll(extendList1);
                    targetList.addAll(extendList2);
                }

                return targetList;
            }
        };
        mailAdditionalApi.queryMailReadStatus(mailId, mailListKey, callback);
    }

    /**
     * State 0 shows progress, 1 shows the empty view, and 2 hides the container and shows the
     * list. State 2 leaves progressView and emptyView untouched. Other values are ignored.
     */
    public void showViewState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0:
                        emptyProgressLayout.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        participantList.setVisibility(View.GONE);
                        break;
                    case 1:
                        emptyProgressLayout.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        participantList.setVisibility(View.GONE);
                        break;
                    case 2:
                        emptyProgressLayout.setVisibility(View.GONE);
                        participantList.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by the read-status callback so a late result is not applied after destruction.
        destroyed = true;
    }
}
