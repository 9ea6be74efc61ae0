/*
 * Runs three local searches in parallel (contacts, mail snippets and attachments) for one keyword
 * and merges them into a single result list. Each search clears its own list, and its callback
 * drops any answer whose keyword no longer matches searchKeyword, keeps the valid entries, then
 * posts a message to a Handler. The handler records which paths have answered as bits in
 * searchFlags. It pushes all three lists to the adapter at once when every path has answered, or
 * after a 100 ms delay while some are still pending. requestSearch resets the handler queue and
 * the flags before starting a new round, so answers from an older round do not count toward the
 * new one.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailContactSearchModel;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.MailNavigator;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.adapter.SearchResultAdapter;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;

import app.util2.ViewUtils2;

import app.account.api.Callback2;

import app.log4.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.account4.AlimeiSdkProxy;

/**
 * Also listens to scroll state so the adapter can change its display mode while the list is
 * moving.
 */
public class CMailAllSearchFragment extends CMailBaseSearchFragment implements AbsListView.OnScrollListener {

    private SearchResultAdapter searchAdapter;

    private List<MailContactSearchModel> contactResults;

    private List<MailAttachmentSearchModel> attachmentResults;

    private List<MailSnippetModel> snippetResults;

    /**
     * One bit per search path (0x02 contacts, 0x04 attachments, 0x08 mails); it is written only on
     * the handler's thread and reset to 0 by requestSearch.
     */
    private int searchFlags = 0;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so every flag update and adapter change runs there.
     */
    private Handler handler = new SearchHandler();

    /**
     * Called after each path's bit is set, and decides whether to show the results now or after a
     * short delay.
     */
    private void checkSearchComplete() {
        // 0x0e is the three path bits ORed together. Example: after contacts (0x02) and mails
        // (0x08), searchFlags is 0x0a and 0x0a & 0x0e = 0x0a, so the else branch runs. Once
        // attachments add 0x04, the value reaches 0x0e and the results are shown immediately.
        int flag = 0x0e;
        if (flag == (searchFlags & flag)) {  // 都执行过了
            Message msg = handler.obtainMessage(SearchHandler.SEARCH_DATA_BACK);
            handler.sendMessage(msg);
        } else {
            // While some paths are still pending, LOAD_DATA schedules a delayed refresh, so the
            // results that have arrived become visible even if a path never answers.
            Message msg = handler.obtainMessage(SearchHandler.LOAD_DATA);
            handler.sendMessage(msg);
        }
    }

    /**
     * Results are written into attachmentResults, which initAdapterViews must have created before
     * this runs.
     */
    private void searchAttachments(final String keyword) {
        attachmentResults.clear();

        Callback2<Map<String, List<MailAttachmentSearchModel>>> callback = new
                Callback2<Map<String, List<MailAttachmentSearchModel>>>() {

                    @Override
                    public void onSuccess(Map<String, List<MailAttachmentSearchModel>> data) {
                        // A callback that arrives after the activity has finished is ignored, so
                        // nothing is posted to the handler and no views are touched.
                        if (ViewUtils2.isActivityFinished(getActivity())) {
                            return;
                        }

                        // Only the key of the map's first entry is used, and it is taken as the
                        // keyword the answer belongs to. A null or empty map leaves key null,
                        // which is then dropped unless searchKeyword is also null.
                        String key = null;
                        List<MailAttachmentSearchModel> contacts = null;
                        if (data != null && !data.isEmpty()) {
                            Iterator<Map.Entry<String, List<MailAttachmentSearchModel>>> iterator = data.entrySet().iterator();
                            if (iterator.hasNext()) {
                                key = iterator.next().getKey();
                            }
                            if (key != null) {
                                contacts = data.get(key);
                            }
                        }

                        // This drops stale answers. If the user searched "ab" and then "abc", the
                        // reply for "ab" returns here and cannot add to the lists that the "abc"
                        // round has just cleared.
                        if (!TextUtils.equals(key, searchKeyword)) {
                            return;
                        }

                        List<MailAttachmentSearchModel> results = new ArrayList<MailAttachmentSearchModel>();
                        if (contacts != null && !contacts.isEmpty()) {
                            for (MailAttachmentSearchModel mailAttachmentSearchModel : contacts) {
                                // Entries without an attachmentModel are skipped, because the
                                // click handler passes that model on to the preview page.
                                if (mailAttachmentSearchModel == null || mailAttachmentSearchModel.attachmentModel == null) {
                                    continue;
                                }
                                results.add(mailAttachmentSearchModel);
                            }
                        }


                        // The handler message below sets this path's bit in searchFlags.
                        attachmentResults.addAll(results);

                        Message msg = handler.obtainMessage(SearchHandler.ATTACHMENT_DATA_BACK);
                        msg.obj = key;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        // On failure only a log line is written and no message is posted, so this
                        // path's bit stays clear for the round and only the delayed refresh shows
                        // the other results.
                        Logger2.errorWithThrowable("CMailAllSearchFragment", e);
                    }
                };
        AlimeiSdkProxy.getMailApi(accountName).searchLocalAttachmentByPage(keyword, 0, 3, callback);
    }

    /**
     * Works like searchAttachments, but reads the entries from the result model's searchModelList.
     */
    private void searchContacts(final String keyword) {
        contactResults.clear();

        Callback2<Map<String, MailContactSearchResultModel>> callback = new
                Callback2<Map<String, MailContactSearchResultModel>>() {

                    @Override
                    public void onSuccess(Map<String, MailContactSearchResultModel> data) {
                        if (ViewUtils2.isActivityFinished(getActivity())) {
                            return;
                        }

                        String key = null;
                        MailContactSearchResultModel contacts = null;
                        if (data != null && !data.isEmpty()) {
                            Iterator<Map.Entry<String, MailContactSearchResultModel>> iterator = data.entrySet().iterator();
                            if (iterator.hasNext()) {
                                key = iterator.next().getKey();
                            }
                            if (key != null) {
                                contacts = data.get(key);
                            }
                        }

                        if (!TextUtils.equals(key, searchKeyword)) {
                            return;
                        }

                        List<MailContactSearchModel> results = new ArrayList<MailContactSearchModel>();
                        if (contacts != null) {
                            List<MailContactSearchModel> results2 = contacts.searchModelList;
                            if (results2 != null && !results2.isEmpty()) {
                                for (MailContactSearchModel mailAddressModel : results2) {
                                    // Contacts with no address are dropped; the click handler uses
                                    // the address to save history and open the conversation page.
                                    if (mailAddressModel == null || TextUtils.isEmpty(mailAddressModel.address)) {
                                        continue;
                                    }
                                    results.add(mailAddressModel);
                                }
                            }
                        }

                        contactResults.addAll(results);

                        Message msg = handler.obtainMessage(SearchHandler.CONTACT_DATA_BACK);
                        msg.obj = key;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        Logger2.errorWithThrowable("CMailAllSearchFragment", e);
                    }
                };

        AlimeiSdkProxy.getMailApi(accountName).searchLocalContactsByPage(keyword,
                3, 0, 3, callback);

    }


    /**
     * The third path. Unlike the other two, it keeps every snippet without filtering individual
     * entries.
     */
    private void searchMails(final String keyword) {
        snippetResults.clear();

        Callback2<Map<String, List<MailSnippetModel>>> callback = new
                Callback2<Map<String, List<MailSnippetModel>>>() {

                    @Override
                    public void onSuccess(Map<String, List<MailSnippetModel>> data) {
                        if (ViewUtils2.isActivityFinished(getActivity())) {
                            return;
                        }

                        String key = null;
                        List<MailSnippetModel> snippets = null;
                        if (data != null && !data.isEmpty()) {
                            Iterator<Map.Entry<String, List<MailSnippetModel>>> iterator = data.entrySet().iterator();
                            if (iterator.hasNext()) {
                                key = iterator.next().getKey();
                            }
                            if (key != null) {
                                snippets = data.get(key);
                            }
                        }

                        if (!TextUtils.equals(key, searchKeyword)) {
                            return;
                        }

                        // An empty or null snippet list still sends SNIPPET_DATA_BACK, so this
                        // path counts as answered even when it found no mail.
                        if (snippets != null && !snippets.isEmpty()) {
                            snippetResults.addAll(snippets);
                        }

                        Message msg = handler.obtainMessage(SearchHandler.SNIPPET_DATA_BACK);
                        msg.obj = key;
                        handler.sendMessage(msg);
                    }


                    @Override
                    public void onException(AlimeiSdkException e) {
                        Logger2.errorWithThrowable("CMailAllSearchFragment", e);
                    }
                };

        AlimeiSdkProxy.getMailApi(accountName).searchLocalMailByPage(keyword,
                2, 0, 3, callback);
    }

    @Override
    protected void initAdapterViews() {
        // Creates the result lists that the search methods clear and fill; they must exist before
        // requestSearch is first called.
        searchAdapter = new SearchResultAdapter(getActivity(), accountName);
        contactResults = new ArrayList<MailContactSearchModel>();
        attachmentResults = new ArrayList<MailAttachmentSearchModel>();
        snippetResults = new ArrayList<MailSnippetModel>();
    }

    @Override
    protected void setupListView() {
        super.setupListView();
        // Registers this fragment so onScrollStateChanged receives the list's scroll state.
        resultListView.setOnScrollListener(this);
    }

    @Override
    protected void requestSearch(final String keyword, int type) {

        // Removes any pending LOAD_DATA, SEARCH_DATA_BACK or path messages from the previous
        // round, so they cannot set bits or refresh the adapter for this one.
        handler.removeCallbacksAndMessages(null);
        // Resetting here, before the three searches start, means only answers from this round can
        // reach 0x0e.
        searchFlags = 0;

        searchAdapter.setKeyword(keyword);

        // The three calls only start the searches. Their callbacks may arrive in any order, and
        // the flag bits make that order irrelevant.
        searchContacts(keyword);

        searchMails(keyword);

        searchAttachments(keyword);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (attachmentResults != null) {
            attachmentResults.clear();
        }
        if (contactResults != null) {
            contactResults.clear();
        }
        if (snippetResults != null) {
            snippetResults.clear();
        }
        // Clearing the queue stops a delayed SEARCH_DATA_BACK from reaching the adapter and
        // emptyHintView after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Chooses the action by the type of the clicked row. Result rows open a detail page and save a
     * history entry, and the header and "more" rows ask searchListener to switch to a
     * single-category search.
     */
    @Override
    protected void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

        MailSearchApi mailSearchApi = AliMailSDK.getMailSearchApi(accountName);

        final Object item = parent.getItemAtPosition(position);

        if (item instanceof MailSnippetModel) {
            MailSnippetModel mailModel = (MailSnippetModel) item;
            MailNavigator.nav2MailDetail(getActivity(), accountName, mailModel.serverId);

            // The mail is marked read in place, and the adapter refreshes so the row changes style
            // without a new search.
            if (!mailModel.isRead) {
                mailModel.isRead = true;
                searchAdapter.notifyDataSetChanged();
            }

            if (mailSearchApi != null) {
                mailSearchApi.saveHistory(2, searchKeyword, null);
            }

        } else if (item instanceof MailAttachmentSearchModel) {
            MailAttachmentSearchModel attachmentModel = (MailAttachmentSearchModel) item;
            AttachmentModel model = attachmentModel.attachmentModel;
            MailPageRouter.openAttachmentPreviewSingle(this.activity, this.accountName, attachmentModel.serverId, model, attachmentModel.headerModel);

            if (mailSearchApi != null) {
                mailSearchApi.saveHistory(6, searchKeyword, null);
            }

        } else if (item instanceof MailContactSearchModel) {
            MailContactSearchModel contactModel = (MailContactSearchModel) item;
            if (contactModel != null) {
                if (mailSearchApi != null) {
                    // This saveHistory overload also stores the contact's alias along with the
                    // address.
                    mailSearchApi.saveHistory(5, contactModel.address, contactModel.alias, null);
                }
                MailPageRouter.openMailCommunicate(this.activity, this.accountName, contactModel.address);
            }
        } else if (item instanceof SearchResultAdapter.ContactsHeaderItem) {

            if (searchListener != null) {
                searchListener.onSearchTypeChanged(1);
            }

        } else if (item instanceof SearchResultAdapter.SnippetsMoreItem) {

            if (searchListener != null) {
                searchListener.onSearchTypeChanged(2);
            }

        } else if (item instanceof SearchResultAdapter.AttachmentsMoreItem) {

            if (searchListener != null) {
                searchListener.onSearchTypeChanged(4);
            }

        } else if (item instanceof SearchResultAdapter.ExtraMoreItem) {
            if (searchListener != null) {
                searchListener.onSearchTypeChanged(3);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (searchAdapter != null) {
            searchAdapter.setMode(scrollState);
            // The adapter's mode follows every scroll state, but the full redraw runs only once
            // scrolling stops.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        return searchAdapter;
    }

    @Override
    protected List<MailSearchHistoryModel> getHistoryModels() {
        return historyDisplayer.getAllDatas();
    }

    @Override
    protected int getHistoryType() {
        // -1 is returned instead of a single search category.
        return -1;
    }

    @Override
    protected void initSubViews(View root) {
        // Hides the list footer.
        resultListView.setFootViewVisble(false);
    }


    /**
     * Serialises every update to searchFlags and the result lists onto one thread. The three path
     * message codes equal the bits they set, and LOAD_DATA and SEARCH_DATA_BACK lie outside that
     * bit range.
     */
    public final class SearchHandler extends Handler {

        public static final int LOAD_DATA = 0x400;

        public static final int SEARCH_DATA_BACK = 0x800;

        public static final int CONTACT_DATA_BACK = 2;

        public static final int ATTACHMENT_DATA_BACK = 4;

        public static final int SNIPPET_DATA_BACK = 8;

        private SearchHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Hands all three lists to the adapter together, then shows the empty hint only
                // when the adapter reports no rows.
                case SEARCH_DATA_BACK:
                    if (searchAdapter != null) {
                        searchAdapter.setContacts(contactResults);
                        searchAdapter.setSnippets(snippetResults);
                        searchAdapter.setAttachments(attachmentResults);
                        emptyHintView.setVisibility(searchAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
                    }
                    break;

                // Each partial answer schedules its own delayed SEARCH_DATA_BACK. A complete round
                // still triggers an immediate refresh from checkSearchComplete.
                case LOAD_DATA:

                    Message message = handler.obtainMessage(SEARCH_DATA_BACK);
                    handler.sendMessageDelayed(message, 100);

                    break;

                // Each answered path ORs in its bit and then lets checkSearchComplete decide how
                // soon to show the results.
                case CONTACT_DATA_BACK:
                    searchFlags |= 0x02;
                    checkSearchComplete();
                    break;

                case ATTACHMENT_DATA_BACK:
                    searchFlags |= 0x04;
                    checkSearchComplete();
                    break;

                case SNIPPET_DATA_BACK:
                    searchFlags |= 0x08;
                    checkSearchComplete();
                    break;

                default:
                    break;
            }
        }
    }
}
