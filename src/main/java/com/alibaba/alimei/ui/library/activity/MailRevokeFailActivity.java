/*
 * Shows the recipients for whom recalling a mail failed, and opens a contact's details when one is
 * tapped. onCreate needs an account name and a mail server id from the intent and finishes
 * otherwise. It then finds the list view, wires the action bar, click and scroll listeners, and
 * initAdapter attaches the adapter and runs a single revoke-status query through the account's
 * MailAdditionalApi. The query callback either shows the empty state or shows the list and fills
 * the adapter with the failed items. Scroll state changes are passed on to the adapter's avatar
 * mode, and rows are redrawn once scrolling stops.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.alimei.contactinterface.library.AliMailContactInterface;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.RevokeStatusAdapter;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.listview.CommonListView;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.util2.ToastUtils2;
import app.util6.MailUtils;

import java.util.List;

/**
 * 邮件撤回失败界面
 */
public class MailRevokeFailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CommonListView listView;
    private RevokeStatusAdapter adapter;
    
    private String accountName;
    private String mailServerId;

    private void initActionBar() {
        setLeftButton(UiResourceIds.revokeFailLeftButton);
        setTitle(UiResourceIds.revokeFailTitle);
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void queryRevokeStatus() {
        // Both branches return early when the activity has finished, so a late result does not
        // touch views that are being torn down.
        Callback2<RevokeStatusModel> callback = new Callback2<RevokeStatusModel>() {
            @Override
            public void onSuccess(RevokeStatusModel data) {
                if (isFinished()) return ;
                // A null result and an empty or null failed list both lead to the empty state; the
                // list is shown only when at least one failed item exists.
                if (data == null) {
                    listView.showEmpty();
                    return ;
                }

                List<RevokeStatusModel.Item> revokeItems = data.mFailedItemList;
                if (revokeItems == null || revokeItems.isEmpty()) {
                    listView.showEmpty();
                    return;
                }

                listView.showList();
                adapter.setRevokeItems(revokeItems);
            }

            @Override
            public void onException(AlimeiSdkException e) {
                if (isFinished()) return ;
                // Network errors get a fixed message, other errors show the SDK's own text, and a
                // null exception shows nothing.
                if (e != null) {
                    if (e.isNetworkError()) {
                        ToastUtils2.showShortToast(MailRevokeFailActivity.this, UiResourceIds.networkError);
                    } else {
                        ToastUtils2.showShortToast(MailRevokeFailActivity.this, e.getErrorMsg());
                    }
                }
            }
        };

        MailAdditionalApi mailAdditionalApi = AlimeiSdkProxy.getMailAdditionalApi(accountName);
        // When no API is available for the account, no query runs and only a verbose log is
        // written, so the list stays in its initial state.
        if (mailAdditionalApi != null) {
            mailAdditionalApi.queryRevokeMailStatus(mailServerId, callback);
        } else {
            Logger2.verbose("CMailRevokeFailActivity", "queryRevokeStatus fail for obtain mailAdditionalApi fail");
        }
    }

    private boolean initArgs() {
        Intent intent = getIntent();
        accountName = intent.getStringExtra("account_name");
        mailServerId = intent.getStringExtra("mail_server_id");
        // Both extras must be non-empty for the screen to open.
        return ! TextUtils.isEmpty(accountName) && ! TextUtils.isEmpty(mailServerId);
    }

    private void initAdapter() {
        adapter = new RevokeStatusAdapter(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh and the footer are turned off; the list is filled by the single query
        // issued on the next line.
        listView.setRefreshEnabled(false);
        listView.setFooterEnabled(false);
        queryRevokeStatus();
    }

    private void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null) {
                    // The raw scroll-state constant is handed to the adapter unchanged.
                    adapter.setAvatarMode(scrollState);
                }
                // 0 is AbsListView.SCROLL_STATE_IDLE, so rows are redrawn once when scrolling
                // stops and the adapter's avatar mode has just been updated.
                if (scrollState == 0) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initViews() {
        listView = (CommonListView) retrieveView(ResourceIds.revokeFailListView);
        initActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (! initArgs()) {
            Logger2.verbose("CMailRevokeFailActivity", "initArgs fail");
            finish();
            return ;
        }
        // initViews runs first because initListeners and initAdapter both use the listView that it
        // looks up.
        setContentView(LayoutIds2.revokeFailLayout);
        initViews();
        initListeners();
        initAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        Object mailObj = adapter.getItem(position);
        if (mailObj instanceof RevokeStatusModel.Item) {
            RevokeStatusModel.Item item = (RevokeStatusModel.Item) mailObj;
            // The item's email serves as both the address and the display-name fallback passed to
            // getDisplayName.
            String email = item.email;
            // Opens contact details for that address under the current account, with 101 as the
            // request code.
            AliMailContactInterface.getInterfaceImpl().navContactDetail(this, accountName, MailUtils.getDisplayName(email, email), email, 101);
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }
}
