/*
 * Shows one account's profile header and its login history, which is loaded page by page. onCreate
 * reads the account name from the intent and looks up the account, and it finishes straight away
 * if either is missing. Otherwise it builds the views and then starts two loads: the account's own
 * contact, which fills the sender row through an observer, and the first page of history. History
 * is fetched in 30-day windows that end at endTime, 20 records per request, with loadedCount as
 * the offset inside the window. When a window reports no more records, endTime steps back one
 * window and the offset resets to 0.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util2.TimeUtils;
import app.util2.ToastUtils2;
import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.adapter.SimpleAdapter;
import app.adapter.holder.ViewHolder;
import app.util4.CollectionUtils2;
import app.log4.Logger2;
import app.res2.LayoutIds;
import app.res2.MailSettingsNavigator;
import app.res2.StringIds;
import app.res2.ViewIds;
import app.account4.AlimeiSdkProxy;

import com.alibaba.alimei.contact.displayer.AbsContactDisplayer;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.model.LoginHistResultModel;
import com.alibaba.alimei.sdk.model.LoginHistoryModel;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.widget.SettingAvatarItemView;
import com.alibaba.mail.base.widget.SettingItemView;

import java.util.List;

public class AccountLoginHistoryActivity extends BaseSettingActivity {

    /**
     * Upper bound of the history window being paged; it starts at the current time and only ever
     * moves back, one window at a time.
     */
    private long endTime;
    private String accountName;
    private UserAccountModel account;
    /**
     * Offset for the next request within the current window; it is reset to 0 whenever the window
     * moves.
     */
    private int loadedCount;
    private CommonListView historyList;
    private LoginHistoryAdapter adapter;
    private View accountClickView;
    private SettingAvatarItemView avatarView;
    private SettingItemView nicknameItem;
    private SettingItemView senderItem;
    private View contactsView;
    private TextView emptyText;

    /**
     * The result is true only when the extra is non-empty and the synchronous lookup finds an
     * account; the lookup is skipped for an empty name.
     */
    private boolean initArgs() {
        accountName = getIntent().getStringExtra("account_name");
        if (!TextUtils.isEmpty(accountName)) {
            account = FrameworkFacade.getAccountApi().queryAccountByNameSync(accountName);
        }
        return (!TextUtils.isEmpty(accountName) && account != null);
    }

    private AbsContactDisplayer contactDisplayer;

    /**
     * The observer is registered before forceLoad, so it is already attached when the load reports
     * its results.
     */
    private void loadSelfContact() {
        contactDisplayer = AlimeiSdkProxy.getContactDisplayer(accountName);
        contactDisplayer.registerObserver(contactObserver);
        // 17 selects the account's own contact
        contactDisplayer.forceLoad(17);
    }

    private void bindAccountInfo() {
        // The export-personal-info entry is hidden for company accounts.
        accountClickView.setVisibility(account.isCompanyAccount() ? View.GONE : View.VISIBLE);
        // The list stays in its loading state until the first history callback calls showListOnly.
        historyList.showLoading();
        avatarView.setAvatar(accountName, account.nickName);
        nicknameItem.setDescription(account.nickName);
        nicknameItem.setRightText("");
        nicknameItem.setRightIcon("");
        senderItem.setRightText("");
        senderItem.setRightIcon("");
        loadSelfContact();
        // endTime is fixed just before the first request, so the first window covers the 30 days
        // before the screen opened.
        endTime = System.currentTimeMillis();
        loadLoginHistory();
    }

    private void bindListeners() {
        accountClickView.setOnClickListener(this::onAccountClicked);
        contactsView.setOnClickListener(this::onContactsClicked);
        // Only load-more does any work; pull-to-refresh is turned off in initViews, so onRefresh
        // is never relied on.
        historyList.setCommonListener(new CommonListView.CommonListListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadLoginHistory();
            }

            @Override
            public void onScrollDirection(boolean down) {
            }
        });
    }

    private void initViews() {
        historyList = retrieveView(ViewIds.historyList);
        accountClickView = retrieveView(ViewIds.accountItem);
        View headerView = View.inflate(this, LayoutIds.accountLoginHistoryHeader, null);
        avatarView = (SettingAvatarItemView) retrieveView(headerView, ViewIds.avatarItem);
        nicknameItem = (SettingItemView) retrieveView(headerView, ViewIds.nicknameItem);
        senderItem = (SettingItemView) retrieveView(headerView, ViewIds.senderItem);
        contactsView = retrieveView(headerView, ViewIds.contactsItem);
        emptyText = (TextView) retrieveView(headerView, ViewIds.emptyText);
        // The inflated header is added to the list itself, so the profile rows scroll together
        // with the history rows.
        historyList.addHeader(headerView);
        adapter = new LoginHistoryAdapter(this);
        historyList.setAdapter(adapter);
        emptyText.setText(StringIds.loginHistoryTip);

        historyList.setRefreshEnabled(false);
        // The footer starts enabled so that the first load-more can fire; each successful response
        // then sets it from hasMore.
        historyList.setFooterEnabled(true);
    }

    private void loadLoginHistory() {
        MailAdditionalApi api = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        // Returning here leaves the list as it was; on the first call that is still the loading
        // state.
        if (api == null) {
            Logger2.verbose("AccountLoginHistoryActivity", "loadData fail for mailAdditionalApi is null");
            return;
        }
        // The window is [endTime - 2592000000, endTime] with offset loadedCount and 20 records per
        // page. For example, a first response with hasMore true and 20 histories raises
        // loadedCount to 20 for the next call. A response with hasMore false moves endTime back 30
        // days and resets the offset to 0.
        api.obtainPersonAccountLoginHistory(endTime - getHistoryWindow(),
                endTime, loadedCount, 20, new Callback2<LoginHistResultModel>() {
                    @Override
                    public void onSuccess(LoginHistResultModel resultModel) {
                        // The callback can arrive after the activity has finished, so views are
                        // not touched in that case.
                        if (isFinished()) {
                            return;
                        }
                        historyList.showListOnly();
                        if (resultModel != null) {
                            historyList.setFooterEnabled(resultModel.getHasMore());
                            if (!resultModel.getHasMore()) {
                                endTime -= getHistoryWindow();
                                loadedCount = 0;
                            } else {
                                if (null != resultModel.getHistories()) {
                                    loadedCount += resultModel.getHistories().size();
                                }
                            }
                            if (!CollectionUtils2.isCollectionEmpty(resultModel.getHistories())) {
                                // Records are appended whatever the value of hasMore, so the final
                                // page of a window is still shown.
                                adapter.addItems(resultModel.getHistories());
                            }
                        } else {
                            // A null result is handled the same way as an exhausted window: the
                            // window moves back and the offset resets.
                            endTime -= getHistoryWindow();
                            loadedCount = 0;
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException alimeiSdkException) {
                        Logger2.error("AccountLoginHistoryActivity", "obtainPersonAccountLoginHistory fail", alimeiSdkException);
                        if (isFinished()) {
                            return;
                        }
                        historyList.showListOnly();
                        // The two protocol-unsupported errors hide the empty tip and turn paging
                        // off; any other error is shown to the user as a short toast.
                        if (SDKError.UNSUPPORED_PROTOCOL_VERSION_ERROR != alimeiSdkException.getApiError()
                                && SDKError.STDProtocolNotSupportAction != alimeiSdkException.getApiError()) {
                            ToastUtils2.showShortToast(AccountLoginHistoryActivity.this, alimeiSdkException.getErrorMsg());
                        } else {
                            emptyText.setVisibility(View.GONE);
                            historyList.setFooterEnabled(false);
                        }
                    }
                });
    }

    private void initActionBar() {
        setLeftButton(StringIds.back);
        setLeftClickListener(this::onBackClicked);
        setTitle(accountName);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the action bar uses accountName from initArgs, and bindListeners and
        // bindAccountInfo both use the views that initViews retrieves.
        if (initArgs()) {
            setContentView(LayoutIds.activityAccountLoginHistory);
            initActionBar();
            initViews();
            bindListeners();
            bindAccountInfo();
        } else {
            Logger2.verbose("AccountLoginHistoryActivity", "initArgs fail for accountName empty");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is detached and both references are dropped, so the displayer no longer
        // calls back into this finished activity.
        if (null != contactDisplayer) {
            contactDisplayer.unregisterObserver(contactObserver);
            contactObserver = null;
            contactDisplayer = null;
        }
    }

    /**
     * All three data callbacks (preload success, load success and data changed) redraw the sender
     * row; a load error is only logged and leaves the row as it is.
     */
    private DisplayerObserver contactObserver = new DisplayerObserver() {
        @Override
        public void onPreloadSuccess() {
            refreshSenderItem();
        }

        @Override
        public void onLoadSuccess() {
            refreshSenderItem();
        }

        @Override
        public void onLoadError(AlimeiSdkException e) {
            Logger2.error("AccountLoginHistoryActivity", "load self model error", e);
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onDataChanged() {
            refreshSenderItem();
        }

        private void refreshSenderItem() {
            // A callback can arrive after finish, so the row is not touched then.
            if (isFinished()) {
                return;
            }
            List<ContactModel> selfModelList = contactDisplayer.getData(17);
            // With no self contact, or a null first entry, the sender row is hidden rather than
            // left blank.
            if (CollectionUtils2.isCollectionEmpty(selfModelList)) {
                senderItem.setVisibility(View.GONE);
                return;
            }
            ContactModel selfModel = selfModelList.get(0);
            if (selfModel == null) {
                senderItem.setVisibility(View.GONE);
                return;
            }
            senderItem.setVisibility(View.VISIBLE);
            // The default sender address is shown when set; otherwise the contact's email is shown
            // instead.
            senderItem.setDescription(TextUtils.isEmpty(selfModel.defaultSenderMail) ? selfModel.email : selfModel.defaultSenderMail);
        }
    };

    // 30 days in milliseconds
    private long getHistoryWindow() {
        return 2592000000L;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onAccountClicked(View view) {
        // This handler is reachable only for non-company accounts, because bindAccountInfo hides
        // the clickable row for company accounts.
        MailSettingsNavigator.openExportPersonalInfo(this, accountName);
    }

    private void onContactsClicked(View view) {
        AliMailContactInterface.getInterfaceImpl().nav2SystemContactPage(this);
    }

    /**
     * Binds one LoginHistoryModel to each row of itemLoginHistory; it is an inner class because
     * the time formatting needs the activity.
     */
    public class LoginHistoryAdapter extends SimpleAdapter<LoginHistoryModel> {

        public LoginHistoryAdapter(Context context) {
            super(context, LayoutIds.itemLoginHistory);
        }

        @Override
        protected void bindViewHolder(ViewHolder viewHolder, LoginHistoryModel model) {
            // The timestamp is shown with date, year and time together.
            viewHolder.setText(ViewIds.loginTime, TimeUtils.formatDateRange(
                    AccountLoginHistoryActivity.this, model.timestamp, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
            // The device column falls back to the app id when the user agent is empty.
            if (!TextUtils.isEmpty(model.userAgent)) {
                viewHolder.setText(ViewIds.loginDevice, model.userAgent);
            } else {
                viewHolder.setText(ViewIds.loginDevice, model.appId);
            }
            viewHolder.setText(ViewIds.loginIp, model.ip);
            viewHolder.setTextRes(ViewIds.loginResult, model.isSuccess ? StringIds.loginSuccess : StringIds.loginFailure);
        }
    }
}
