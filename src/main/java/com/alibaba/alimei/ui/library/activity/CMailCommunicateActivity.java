/*
 * Shows the mails exchanged between one account and one address, split into three tabs that each
 * choose their own search order. onCreate reads the account and the target address from the intent
 * and finishes at once if either is empty. It then finds the views, wires the listeners and
 * selects the first tab, which clears the adapter and starts a paged local search. Scrolling to
 * the end asks for the next local page. Tapping the footer queries the server in pages of 20
 * instead. The searching flag decides whether each result set replaces the list or is appended to
 * it.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.account.util.MailUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.MailNavigator;
import com.alibaba.alimei.ui.library.adapter.MailListAdapter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.account.api.Callback2;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util4.CollectionUtils2;
import app.util4.StringUtils2;

import app.account4.AlimeiSdkProxy;

import app.log4.Logger2;

/**
 * 往来邮件列表界面
 *
 */

public class CMailCommunicateActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private View firstTab;
    private View secondTab;
    private View thirdTab;
    private String accountName;
    /**
     * Address whose exchanged mails are listed; it is also used as the adapter's folder id and as
     * the search key.
     */
    private String targetMail;

    private CommonListView listView;
    protected View footerView;
    protected TextView hintView = null;
    protected MatProgressWheel progressWheel = null;
    protected TextView emptyView = null;

    private MailListAdapter adapter;

    /**
     * When true, showResults appends items; selectTab clears it, while loadMore and searchServer
     * set it.
     */
    private boolean searching;
    /**
     * Offset of the next server page; it restarts at 0 on each tab change.
     */
    private int resultOffset;
    /**
     * Starts at -1 so that the first selectTab(0) call is not skipped as a repeat.
     */
    private int currentTab = -1;
    /**
     * Mode sent to the server search: 3, 4 or 5 for tabs 0, 1 and 2.
     */
    private int searchMode = 3;

    /**
     * 解析传入的参数
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        accountName = intent.getStringExtra("account_name");
        targetMail = intent.getStringExtra("mail_target_mail");
        return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(targetMail);
    }

    private void setupList() {
        listView.setRefreshEnabled(false);
        adapter = new MailListAdapter(CMailCommunicateActivity.this, null);
        listView.setAdapter(adapter);
        adapter.setFolderId(targetMail);
        adapter.setLoading(true);
        hintView.setText(buildSearchHint(targetMail));
        // Must run after the adapter and footer are set up, because selecting a tab resets the
        // adapter and triggers the first local search.
        selectTab(0);
    }

    private void bindListeners() {
        firstTab.setOnClickListener(CMailCommunicateActivity.this);
        secondTab.setOnClickListener(CMailCommunicateActivity.this);
        thirdTab.setOnClickListener(CMailCommunicateActivity.this);
        listView.setOnItemClickListener(CMailCommunicateActivity.this);
        // Only onLoadMore acts, since refresh is disabled in setupList.
        listView.setCommonListener(new CommonListView.CommonListListener() {
            @Override
            public void onLoadMore() {
                CMailCommunicateActivity.this.loadMore();

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onScrollDirection(boolean scrollUp) {

            }
        });
    }

    private void findViews() {
        firstTab = retrieveView(ResourceIds.first_tab);
        secondTab = retrieveView(ResourceIds.second_tab);
        thirdTab = retrieveView(ResourceIds.third_tab);
        listView = retrieveView(ResourceIds.list_view);

        // The footer is inflated even when it is not attached, so the later hint, progress and
        // empty-view calls still have views to work on; attaching it depends on accountName, which
        // parseIntent has already set.
        footerView = View.inflate(this, LayoutIds2.communicate_footer, null);
        hintView = retrieveView(footerView, android.R.id.text1);
        progressWheel = retrieveView(footerView, android.R.id.progress);
        emptyView = retrieveView(footerView, android.R.id.icon);
        footerView.setVisibility(View.VISIBLE);
        if (isCommunicateSupported() ) {
            listView.addFooter(footerView);
        }
    }

    /**
     * Setting searching first makes the next local page append to the list instead of replacing
     * it.
     */
    private void loadMore() {
        searching = true;
        searchLocal();
    }

    private void selectTab( int tab) {
        // Tapping the tab that is already active does nothing, so there is no reload.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        switch (tab) {
            case 0:
                firstTab.setActivated(true);
                secondTab.setActivated(false);
                thirdTab.setActivated(false);
                searchMode = 3;
                break;
            case 1:
                firstTab.setActivated(false);
                secondTab.setActivated(true);
                thirdTab.setActivated(false);
                searchMode = 4;
                break;
            case 2:
                firstTab.setActivated(false);
                secondTab.setActivated(false);
                thirdTab.setActivated(true);
                searchMode = 5;
                break;
        }
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
        // Resets paging and clears marks so the first page of the new tab replaces the old list;
        // for example, tab 1 activates only the second tab, sets searchMode to 4, and then
        // searches locally from offset 0.
        resultOffset = 0;
        searching = false;
        adapter.setItems(null);
        adapter.clearMarks();
        searchLocal();
    }

    /**
     * Runs a paged local search for the target address in the order of the current tab; results
     * arrive on the callback.
     */
    private void searchLocal() {
        Callback2<Map<String, List<MailSnippetModel>>> fetchLoadMoreCallback = new Callback2<Map<String, List<MailSnippetModel>>>() {
            @Override
            public void onSuccess(final Map<String, List<MailSnippetModel>> result) {
                if (isFinished()) {
                    return;
                }
                // Takes the key of the first non-null entry; a null or empty result leaves key
                // null, and because targetMail is never empty here, the check below then drops it.
                String key = null;
                List<MailSnippetModel> subjectList = null;
                if (result != null && !result.isEmpty()) {
                    Set<Map.Entry<String, List<MailSnippetModel>>> entrySet = result.entrySet();
                    for (Map.Entry<String, List<MailSnippetModel>> entry : entrySet) {
                        if (entry != null) {
                            key = entry.getKey();
                            break;
                        }
                    }
                    if (key != null) {
                        subjectList = result.get(key);
                    }
                }

                // Drops any result keyed to an address other than the current target.
                if (!TextUtils.equals(key, targetMail)) {
                    return;
                }

                List<MailSnippetModel> mailList = subjectList;
                // 80 is the local page size, and showResults uses it to decide whether more local
                // pages may exist.
                showResults(mailList, 80, false);
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                Logger2.errorWithThrowable("CMailCommunicateActivity", exception);
                if (isFinished()) {
                    return;
                }
                showResults(null, 80, false);
            }
        };

        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if (mailApi != null) {
            // Local sort modes differ from the server's searchMode: tab 0 uses 3, tab 1 uses 4 and
            // tab 2 uses 7.
            int sortedMode = 3;
            if (1 == currentTab) {
                sortedMode = 4;
            } else if (2 == currentTab) {
                sortedMode = 7;
            }

            // Uses the adapter's item count as the offset, so the first page after selectTab
            // starts at 0 and each later page follows what is already shown.
            mailApi.searchLocalMailByPage(targetMail, sortedMode, adapter.getCount(), fetchLoadMoreCallback);
        } else {
            Logger2.verbose("CMailCommunicateActivity", "searchFromLocal fail for mailApi is null");
        }

    }

    private void searchServer(String searchKey) {
        // Shows the progress wheel while the server request runs; each callback hides it again.
        progressWheel.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        Callback2<MailSearchResultModel> callback = new Callback2<MailSearchResultModel>() {
            @Override
            public void onSuccess(final MailSearchResultModel result) {
                if (isFinished()) {
                    return;
                }

                progressWheel.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // An empty server page hides the footer, so no further server page can be
                // requested until selectTab makes the footer visible again.
                if (result == null || CollectionUtils2.isCollectionEmpty(result.mails)) {
                    if (footerView.getVisibility() != View.INVISIBLE) {
                        footerView.setVisibility(View.INVISIBLE);
                    }
                    showResults(null, 20, true);
                    return;
                }

                List<MailSearchModel> mailSearchModels = result.mails;
                List<MailSnippetModel> mailSnippetModels = new ArrayList<MailSnippetModel>();
                // Skips null entries and those whose serverId the adapter has marked.
                for (MailSnippetModel mailSearchModel : mailSearchModels) {
                    if (mailSearchModel != null && !adapter.isMarked(mailSearchModel.serverId)) {
                        mailSnippetModels.add(mailSearchModel);
                    }
                }

                showResults(mailSnippetModels, 20, true);

                // Advances by the full page size, including skipped entries; for example, a page
                // of 20 with 3 marked mails adds 17 rows but moves the offset by 20.
                resultOffset += mailSearchModels.size();
            }

            @Override
            public void onException(final AlimeiSdkException exception) {
                Logger2.errorWithThrowable("CMailCommunicateActivity", exception);
                if (isFinished()) {
                    return;
                }
                progressWheel.setVisibility(View.GONE);
                showResults(null, 20, true);
            }
        };

        // Set before the request so that server pages are appended after the local results.
        searching = true;
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        // If no API is available, only the wheel is hidden, and searching stays true.
        if (mailApi == null) {
            Logger2.verbose("CMailCommunicateActivity", "searchFromServer fail for mailApi is null");
            progressWheel.setVisibility(View.GONE);
            return;
        }
        mailApi.searchMailFromServer(targetMail, searchMode, 20, resultOffset, callback);
    }

    private void initActionBar() {
        setLeftButton(UiResourceIds.back_icon);
        setLeftClickListener(this::onBackClick);
        setTitle(UiResourceIds.communicate_title);
    }

    /**
     * Formats the footer hint from a resource template; if the template's format is invalid, the
     * bare keyword is returned instead.
     */
    private String buildSearchHint(String keyword) {
        String template = getString(UiResourceIds.search_hint_template);
        try {
            return String.format(template, keyword);
        } catch (IllegalFormatException exception) {
            Logger2.error("CMailCommunicateActivity", "format search hint failed, " + "template=" + template, exception);
            return keyword;
        }
    }

    private void showResults(List<MailSnippetModel> result, int limit, boolean remote) {
        // Local pages toggle the load-more footer: a page of 80 items keeps it shown, while 79
        // items or a null result hides it. Remote results leave the footer as searchServer set it.
        if (!remote) {
            listView.setFooterShown(result != null && result.size() >= limit);
        }
        adapter.setLoading(true);
        adapter.setFolderId(targetMail);
        // Appends while paging and replaces on a fresh tab load.
        if (searching) {
            adapter.addItems(result);
        } else {
            adapter.setItems(result);
        }
        listView.showListOnly();
    }


    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (ResourceIds.first_tab == id) {
            selectTab( 0);
        } else if (ResourceIds.second_tab == id) {
            selectTab(1);
        } else if (ResourceIds.third_tab == id) {
            selectTab(2);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseIntent()) {
            finish();
            Logger2.verbose("CMailCommunicateActivity",
                    StringUtils2.concatStrings("accountName: ", accountName, ", targetMail: ", targetMail));
            return;
        }

        setContentView(LayoutIds2.activity_communicate);
        findViews();
        initActionBar();
        bindListeners();
        setupList();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A tap on the footer row, matched by view identity, starts a server search rather than
        // opening a mail.
        if (view == footerView) {
            searchServer(targetMail);
            return;
        }

        Object object = parent.getItemAtPosition(position);
        if (object instanceof MailSnippetModel) {
            MailSnippetModel mail = (MailSnippetModel) object;
            MailNavigator.nav2MailDetail(this, accountName, mail.serverId);
            // Marks the mail read in the adapter's data and refreshes, so the row updates without
            // running a new search.
            if (!mail.isRead) {
                mail.isRead = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onBackClick(final View view) {
        onBackPressed();
    }

    /**
     * Depends on accountName, so it gives a meaningful answer only after parseIntent has run.
     */
    protected boolean isCommunicateSupported() {
        return MailUtils.isValidAccount(accountName);
    }

    @Override
    protected boolean isEnableActionBar() {
        return true;
    }

}
