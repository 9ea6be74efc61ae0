/*
 * Shows the members of a mail list for one mail, loading them page by page into a list with
 * load-more paging. Startup is a chain of asynchronous steps: the group-info check, then the alias
 * addresses, then the mail detail, then the first member page. Each step goes on to the next even
 * when it fails. Only the group-info check can stop the chain, by showing an empty-state message.
 * The offset and first-page-or-later state are shared between the first load and later load-more
 * requests. Every open instance listens for one local broadcast, so the close button finishes the
 * whole chain of nested list screens at once.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.util.MailUtils;

import com.alibaba.alimei.contact.model.MailGroupInfoModel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailDetailModel;
import com.alibaba.alimei.sdk.model.MailParticipantModelResult;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.ResourceDrawables;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.adapter.ParticipantAdapter;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.listview.CommonListView;

import app.util2.ToastUtils2;
import app.util2.ViewUtils2;

import app.account.api.Callback2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.util4.CollectionUtils2;

import app.account.callback.MailGroupPresenter;

import app.account4.AlimeiSdkProxy;

import app.log4.Logger2;

import app.account.callback.MailGroupView;
import app.account.callback.MailGroupPresenterImpl;

import app.ui.longclick.ItemLongClickHandler;

import app.account4.MailFacade;

public class MailListParticipantActivity extends BaseActivity implements View.OnClickListener,
        CommonListView.CommonListListener {

    private View backButton;

    private View closeButton;

    private TextView titleView;

    private CommonListView listView;

    private ParticipantAdapter participantAdapter;

    /**
     * Asks for the mail list's group info; it gets an ActivityActiveChecker so it can tell whether
     * this activity is still alive.
     */
    private MailGroupPresenter mailListChecker;

    private String mailServerId;

    private String mailListId;

    private String accountName;

    /**
     * Offset of the next page: it grows by the size of each non-empty page returned and is passed
     * as the start position to both member queries.
     */
    private int loadedCount = 0;

    /**
     * False until the first load-more request and never reset afterwards; it decides whether a
     * returned page replaces the adapter contents or is appended.
     */
    private boolean loadingMore;

    /**
     * The extra keys must match those read in readIntentExtras; if any of the three values is
     * empty, the new screen finishes straight away.
     */
    public static void launch(Context context, String account, String mailId, String mailListId) {
        Intent intent = new Intent();
        intent.setClass(context, MailListParticipantActivity.class);
        intent.putExtra("account_name", account);
        intent.putExtra("mail_server_id", mailId);
        intent.putExtra("mail_list", mailListId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing before setContentView means no views are inflated and no listeners or
        // presenter are set up for invalid input.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        setContentView(LayoutIds2.activityMailListParticipant);
        initViews();
        initActionBar();
        initListeners();

        // Created after the views exist, because the group-info callback writes to listView.
        mailListChecker = new MailGroupPresenterImpl(new ActivityActiveChecker());
        mailListChecker.setAccountName(accountName);

        participantAdapter = new ParticipantAdapter(this);
        listView.setAdapter(participantAdapter);

        // Starts the startup chain: group info, then aliases, then mail detail, then the first
        // member page.
        checkMailListState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here because initListeners registered it; it is nulled so a second call
        // skips the unregister.
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        return false;
    }

    @Override
    public boolean canSlide(float x, float y) {
        // Adds no rule of its own: sliding is allowed exactly when the base class allows it.
        if (!super.canSlide(x, y)) {
            return false;
        }

        return true;
    }

    private boolean readIntentExtras() {
        Intent intent = getIntent();
        mailServerId = intent.getStringExtra("mail_server_id");
        mailListId = intent.getStringExtra("mail_list");
        accountName = intent.getStringExtra("account_name");

        if (TextUtils.isEmpty(mailServerId) || TextUtils.isEmpty(mailListId)
                || TextUtils.isEmpty(accountName)) {
            return false;
        }
        return true;
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        listView.setCommonListener(this);
        // Pull-to-refresh is off, so onRefresh is never used and data only grows through
        // onLoadMore.
        listView.setRefreshEnabled(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.maillist.participant.finish.self");
        // Each instance registers, including nested ones opened from item clicks, so one close
        // broadcast finishes all of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    private void initViews() {
        backButton = retrieveView(ResourceIds.backButton);
        closeButton = retrieveView(ResourceIds.closeButton);
        titleView = retrieveView(ResourceIds.titleView);

        listView = retrieveView(ResourceIds.listView);
        listView.getListView().setSelector(listView.getResources().getDrawable(
                ResourceDrawables.listSelector));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MailParticipantsModel model = participantAdapter.getItem(position);

                // A same-organisation address with recipientAddressType 2 opens another instance
                // of this screen for that address, reusing the same mail server id. Any other
                // entry opens the contact detail screen with request code 101.
                if (MailUtils.isSameOrg(accountName, model.recipientAddress) && 2 == model.recipientAddressType) {
                    launch(MailListParticipantActivity.this, accountName, mailServerId, model.recipientAddress);
                } else {
                    AliMailContactInterface.getInterfaceImpl().navContactDetail(
                            MailListParticipantActivity.this, accountName, model.recipientName,
                            model.recipientAddress, 101);
                }
            }
        });
        listView.setOnItemLongClickListener(new ItemLongClickHandler() {
            @Override
            @Nullable
            public CharSequence getLabel(int position) {
                MailParticipantsModel model = participantAdapter.getItem(position);
                // The long-click label is the member's address; a missing item gives a null label.
                return model == null ? null : model.recipientAddress;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is told it is scrolling in every state except idle; on idle the list
                // is redrawn so rows bound during the fling are refreshed.
                participantAdapter.setScrolling(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    participantAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initActionBar() {
        titleView.setText(UiResourceIds.participantsTitle);
    }

    /**
     * Uses the facade's current account name, not the accountName extra. A non-empty alias list is
     * handed to the adapter, and both success and failure continue to loadMailDetail, so alias
     * lookup never blocks the member list.
     */
    private void loadContactAddresses() {
        final String accountName = MailFacade.getAccountApi().getCurrentAccountName();
        MailUtils.getAliasMails(accountName, new Callback2<List<String>>() {
            @Override
            public void onSuccess(List<String> alias) {
                if (isFinished()) {
                    return;
                }

                if (alias != null && !alias.isEmpty()) {
                    participantAdapter.setCurrentAccount(accountName);
                    participantAdapter.setAliasAccounts(new HashSet<>(alias));
                }
                loadMailDetail();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (isFinished()) {
                    return;
                }

                Logger2.errorWithThrowable("MailListParticipantActivity", exception);
                loadMailDetail();
            }
        });
    }

    /**
     * Records in the adapter whether the mail sits in a send folder, plus the account name. The
     * member load follows on failure too, and also when mailDetail is null.
     */
    private void loadMailDetail() {
        if (TextUtils.isEmpty(mailServerId)) {
            return;
        }

        final String accountName = MailFacade.getAccountApi().getCurrentAccountName();
        AlimeiSdkProxy.getMailApi(accountName).queryMailDetail(mailServerId, false, new Callback2<MailDetailModel>() {
            @Override
            public void onSuccess(MailDetailModel mailDetail) {
                if (isFinished()) {
                    return;
                }

                if (participantAdapter != null && mailDetail != null) {
                    participantAdapter.setSendFolder(FolderModel.isSendFolder(mailDetail.folderType));
                    participantAdapter.setAccountName(accountName);
                }

                loadGroupMembers();
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable("MailListParticipantActivity", exception);
                loadGroupMembers();
            }
        });
    }

    /**
     * Participant mode asks for this mail's participants within the list; otherwise list members
     * are paged. Both pass loadedCount as the offset and report to participantsCallback. A null
     * API is only logged, so no page arrives.
     */
    private void loadGroupMembers() {
        MailAdditionalApi mailApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);

        if (mailApi != null) {
            if (participantAdapter != null && participantAdapter.isParticipantMode()) {
                mailApi.queryMailParticipantsInMailList(mailServerId, mailListId, loadedCount,
                        participantsCallback);
            } else {
                mailApi.queryMailMembersInMailListByPage(mailListId, loadedCount, participantsCallback);
            }
        } else {
            Logger2.verbose("MailListParticipantActivity", "expandGroupMail fail for MailAdditionalApi is null");
        }
    }

    private void checkMailListState() {
        listView.showLoading();

        // The result map is read by its first key, a membership flag, and its first value, the
        // group info; any further entries are ignored.
        mailListChecker.requestMailGroupInfo(mailListId,
                new Callback2<Map<Boolean, MailGroupInfoModel>>() {
                    @Override
                    public void onSuccess(Map<Boolean, MailGroupInfoModel> booleanListMap) {
                        if (isFinished()) {
                            return;
                        }

                        Boolean isMember = booleanListMap.keySet().iterator().next();
                        // Only an explicit false counts as not a member; a null flag takes the
                        // member path.
                        if (isMember != null && !isMember) {
                            List<String> admins = booleanListMap.values()
                                    .iterator().next().getAdmins();
                            if (!CollectionUtils2.isCollectionEmpty(admins)) {
                                // Admin addresses are joined with commas into the not-member hint,
                                // e.g. two admins give "a@x,b@x".
                                String adminsStr = TextUtils.join(",", admins);
                                String message = String.format(getString(UiResourceIds.notMemberHint),
                                        adminsStr);
                                listView.setEmptyImageAndMessage(ResourceDrawables.emptyImage, message);
                            } else {
                                listView.setEmptyImageAndText(ResourceDrawables.emptyImage,
                                        UiResourceIds.noMembersHint);
                            }
                            listView.showEmpty();
                        } else {
                            // A frozen list shows a members-only hint to members; otherwise
                            // loading goes on.
                            if (booleanListMap.values().iterator().next().isFrozen()) {
                                listView.setEmptyImageAndText(ResourceDrawables.emptyImage,
                                        UiResourceIds.memberOnlyHint);
                                listView.showEmpty();
                            } else {
                                loadContactAddresses();
                            }
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        // A failed group-info request does not block the member list; loading goes
                        // on as for an unfrozen list.
                        loadContactAddresses();
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Set before the request so the callback appends this page instead of replacing the list.
        loadingMore = true;
        loadGroupMembers();
    }

    @Override
    public void onScrollDirection(boolean scrollUp) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResourceIds.backButton == id) {
            finish();
        } else if (ResourceIds.closeButton == id) {
            Intent intent = new Intent();
            intent.setAction("action.maillist.participant.finish.self");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private Callback2<MailParticipantModelResult> participantsCallback =
            new Callback2<MailParticipantModelResult>() {
                @Override
                public void onSuccess(MailParticipantModelResult result) {
                    if (isFinished()) {
                        return;
                    }

                    // Every list in the model map is flattened in the map's iteration order; null
                    // lists are skipped, and a null result gives an empty page with no more pages.
                    List<MailParticipantsModel> items = new ArrayList<>();
                    boolean hasMore = false;

                    if (result != null) {
                        Map<String, List<MailParticipantsModel>> map = result.getModelMap();
                        if (map != null && !map.isEmpty()) {
                            for (Map.Entry<String, List<MailParticipantsModel>> entry : map.entrySet()) {
                                List<MailParticipantsModel> models = entry.getValue();
                                if (models != null) {
                                    items.addAll(models);
                                }
                            }
                        }
                        hasMore = result.hasMore();
                    }

                    if (!CollectionUtils2.isCollectionEmpty(items)) {
                        // With pages of 20 and 15 items, loadedCount goes 0 → 20 → 35, so the
                        // third request starts at 35.
                        loadedCount += items.size();
                    }

                    // A first load replaces the adapter contents and switches between list and
                    // empty state; a later page is only appended, and an empty later page changes
                    // nothing.
                    if (!loadingMore) {
                        participantAdapter.setItems(items);
                        if (!CollectionUtils2.isCollectionEmpty(items)) {
                            listView.showListOnly();
                        } else {
                            listView.showEmpty();
                        }
                    } else {
                        if (!CollectionUtils2.isCollectionEmpty(items)) {
                            participantAdapter.addItems(items);
                        }
                    }

                    // The load-more footer stays visible only while the server reports further
                    // pages.
                    listView.setFooterShown(hasMore);
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    Logger2.errorWithThrowable("MailListParticipantActivity", exception);

                    if (isFinished()) {
                        return;
                    }

                    // A failed request shows a toast; a failed first load also switches the list
                    // view to its empty state, while pages already shown stay visible.
                    ToastUtils2.showShortToast(MailListParticipantActivity.this,
                            UiResourceIds.loadFailedMessage);
                    if (!loadingMore) {
                        listView.showEmpty();
                    }
                }
            };

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // TextUtils.equals tolerates a null action.
            if (TextUtils.equals("action.maillist.participant.finish.self",
                    action)) {
                Logger2.verbose("MailListParticipantActivity", "broadcast to finish MailListParticipantsActivity");
                finish();
            }
        }
    };

    /**
     * Lets the presenter query liveness through the MailGroupView interface; the private
     * constructor keeps creation inside this activity.
     */
    public class ActivityActiveChecker implements MailGroupView {
        private ActivityActiveChecker() {
        }

        @Override
        public boolean isActive() {
            // Reports active while ViewUtils2 does not treat this activity as finished.
            return !ViewUtils2.isActivityFinished(MailListParticipantActivity.this);
        }
    }
}
