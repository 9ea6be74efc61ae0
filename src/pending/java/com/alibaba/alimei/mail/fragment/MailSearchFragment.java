/*
 * Shows local mail search results for one search type in a list, with a footer that can extend the
 * search over the network. A keyword goes into search, which starts a timing label and calls
 * applyFilter. applyFilter resets the list, builds new SearchParams and hands the stripped query
 * to dispatchSearch, which lets only one searchLocal run at a time. searchLocal's result handler
 * first starts any query that queued up meanwhile, and otherwise shows its results only if its key
 * still matches searchParams.keyword. A keyword that arrives before searchParams exists is held
 * and replayed in onActivityCreated, and SearchHandler clears the selected-mail highlight shortly
 * after resume.
 */
package com.alibaba.alimei.mail.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.alibaba.alimei.activity.SearchMoreFooter;
import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.indicator.fragment.BaseFragment;
import com.alibaba.alimei.mail.activity.MessageSessionActivity;
import com.alibaba.alimei.mail.utils.SearchParams;
import com.alibaba.alimei.messagelist.MailListAdapter;
import com.alibaba.alimei.motu.trackers.H5Tracker;
import com.alibaba.alimei.net.NetworkUtils;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.util.AppState;
import com.alibaba.alimei.widget.MatProgressWheel;
import com.alibaba.cloudmail.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Registered with MailListAdapter as its callback; most callback methods here are empty, and
 * getListType reports 0.
 */
public class MailSearchFragment extends BaseFragment implements
        MailListAdapter.Callback {

    private ListView listView;

    private MailListAdapter adapter;

    private View progressContainer;

    private ProgressBar progressBar;

    private MatProgressWheel loadingView;

    private View rootView;

    private SearchMoreFooter searchMoreFooter;

    private Callback callback;

    /**
     * Chosen once in onCreate from the "mail_search_index" argument; it selects both the local
     * query type and which timing label is started and stopped.
     */
    private MailSearchResultModel.MailSearchType searchType;
    /**
     * Its keyword holds the stripped query last dispatched; applyFilter and the result handler
     * compare against it to skip repeats and drop stale results.
     */
    private SearchParams searchParams;

    /**
     * Set only when a search arrives while searchParams is null and the fragment is not yet
     * initialized; consumed once in onActivityCreated.
     */
    private String pendingKeyword;
    /**
     * Latest query waiting to run; each non-forced dispatch overwrites it, so intermediate
     * keywords are skipped.
     */
    private String pendingSearch;
    /**
     * True from the moment dispatchSearch starts searchLocal until its result handler runs.
     */
    private boolean searchInProgress;

    /**
     * Starts at -1, matching neither state, so the first switchState call always updates the
     * views.
     */
    private int currentState = -1;

    private static final int STATE_LOADING = 0;
    private static final int STATE_NORMAL = 1;

    /**
     * Flipped to true once in onActivityCreated; afterwards a keyword with null searchParams is
     * simply ignored instead of held.
     */
    private boolean initialized = false;
    private SearchHandler searchHandler = new SearchHandler(MailSearchFragment.this);

    /**
     * MSG_UPDATE clears the adapter's selected mail; MSG_UPDATE_FILTER carries a filter string in
     * msg.obj for applyFilter.
     */
    private static final int MSG_UPDATE = 0;
    private static final int MSG_UPDATE_FILTER = 1;

    /**
     * The position is stored as an argument and mapped in toSearchType: 0 sender, 1 receiver, 2
     * title, 3 or anything else search all.
     */
    public static MailSearchFragment newInstance(int position) {
        MailSearchFragment searchFragment = new MailSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mail_search_index", position);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * Receives the footer's keyword when a network search is requested with a non-empty keyword.
     */
    public interface Callback {
        void onQuery(String query);
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public int getListType() {
        return 0;
    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the host activity is finished and searchType and searchParams stay
        // null, so applyFilter can only hold a pending keyword or return.
        if (bundle == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            searchType = toSearchType(bundle.getInt("mail_search_index"));
            // Account and folder ids start at -1L and the keyword at null, so the first non-empty
            // filter never matches the stored keyword.
            searchParams = new SearchParams(-1L, null, searchType, -1L);
        }
    }

    private MailSearchResultModel.MailSearchType toSearchType(int index) {
        // Starting from SearchAll lets unknown indexes, such as 7, fall through the default branch
        // to the search-all type.
        MailSearchResultModel.MailSearchType searchType = MailSearchResultModel.MailSearchType.SearchAll;

        switch (index) {
            case 0:
                searchType = MailSearchResultModel.MailSearchType.SearchSender;
                break;
            case 1:
                searchType = MailSearchResultModel.MailSearchType.SearchReceiver;
                break;
            case 2:
                searchType = MailSearchResultModel.MailSearchType.SearchTitle;
                break;
            case 3:
                searchType = MailSearchResultModel.MailSearchType.SearchAll;
                break;
            default:
                break;
        }

        return searchType;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        setContentLayout(R.layout.alm_mail_search_fragment);

        rootView = (View) findView(R.id.root_view);
        listView = (ListView) findView(R.id.listview);
        progressContainer = (View) findView(R.id.search_more_progress_container);
        progressBar = (ProgressBar) findView(R.id.search_more_progress);
        loadingView = (MatProgressWheel) findView(R.id.loading);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new MailListAdapter(getActivity(), this);
        // The footer is added before setAdapter, the order ListView requires on older Android
        // releases for footers to appear.
        searchMoreFooter = (SearchMoreFooter) getActivity().getLayoutInflater().inflate(
                R.layout.search_more_footer, listView, false);
        searchMoreFooter.setOnSearchMoreListener(searchMoreListener);
        listView.addFooterView(searchMoreFooter);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MailSnippetModel model = (MailSnippetModel) adapter.getItem(position);
                if (getActivity() != null && model != null) {
                    MessageSessionActivity.startWithServerId(getActivity(), model.serverId);
                    // Opening a mail removes any queued highlight-clear so the tapped row stays
                    // marked; onResume schedules the clear again on return.
                    cancelUpdate();
                    adapter.selectedMailId = model.serverId;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                // Returning false only hides the keyboard and still lets the list handle scrolling
                // and clicks.
                return false;
            }
        });

        // Replays a keyword that search received before the view and adapter existed, at most once
        // per fragment instance.
        if (!initialized) {
            initialized = true;
            if (!TextUtils.isEmpty(pendingKeyword)) {
                search(pendingKeyword);
                pendingKeyword = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume clears the highlighted mail after a 200 ms delay, via SearchHandler.
        scheduleUpdate();
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only asks to hide the soft keyboard when the input method is active and some view
            // holds focus.
            if (inputMethodManager.isActive()) {
                View currentFocusView = activity.getCurrentFocus();
                if (currentFocusView != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                }
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void scheduleUpdate() {
        searchHandler.sendEmptyMessageDelayed(MSG_UPDATE, 200);
    }

    private void cancelUpdate() {
        searchHandler.removeMessages(MSG_UPDATE);
    }

    /**
     * Each local search starts a timing label for its type; switchState stops the same label when
     * results switch the view to normal.
     */
    public void search(String filter) {
        if (searchType == MailSearchResultModel.MailSearchType.SearchSender
                || searchType == MailSearchResultModel.MailSearchType.SearchReceiver) {
            H5Tracker.getInstance().startTiming("本地邮件搜索收(发)件人耗时");
        } else if (searchType == MailSearchResultModel.MailSearchType.SearchTitle) {
            H5Tracker.getInstance().startTiming("本地邮件搜索标题耗时");
        } else if (searchType == MailSearchResultModel.MailSearchType.SearchAll) {
            H5Tracker.getInstance().startTiming("本地邮件搜索全部耗时");
        }
        applyFilter(filter);
    }

    private void applyFilter(String filter) {

        if (searchParams == null) {
            // Once initialized, a keyword arriving with null searchParams (for example after
            // onDestroy) is dropped.
            if (!initialized) {
                pendingKeyword = filter;
            }
            return;
        }

        // The footer is updated with every filter, including repeats that return just below.
        if (searchMoreFooter != null) {
            searchMoreFooter.startSearch(filter, searchType);
            searchMoreFooter.show();
        }
        // A non-empty filter equal to the stored keyword returns here without clearing the list or
        // querying again; an empty filter never stops here.
        if (!TextUtils.isEmpty(filter) && filter.equals(searchParams.keyword)) {
            return;
        }

        // The list is emptied and the footer hidden until the local result handler shows them
        // again.
        adapter.setList(null);
        searchMoreFooter.setVisibility(View.GONE);

        if (TextUtils.isEmpty(filter)) {
            // An empty filter only records the keyword; no query runs and the list stays empty.
            searchParams.keyword = filter;
        } else {
            // The stored keyword is the stripped form, so typing "a b" stores "ab"; typing "a b"
            // again does not equal "ab" and re-runs the search.
            String queryString = stripQuery(filter);
            searchParams = new SearchParams(searchParams.accountId, queryString, searchType,
                    searchParams.folderId);
            // Fresh params for each new keyword keep the account and folder ids but use a page
            // size of 5.
            searchParams.pageSize = 5;

            adapter.setSelectionMode(true);
            adapter.setFilterKeyword(queryString);
            dispatchSearch(queryString, false);

            searchMoreFooter.setCandidateEntries(null);
            searchMoreFooter.setFilter(queryString);

            listView.setSelection(0);
        }
    }

    // Only the latest pending query is run once the current search has finished.
    private synchronized boolean dispatchSearch(String query, boolean force) {
        // Forced calls come from the result handler and only drain what is queued, without
        // replacing it with a null query.
        if (!force) {
            pendingSearch = query;
        }
        // Returns true whenever a query was pending, whether it starts now or stays queued behind
        // a running search.
        if (pendingSearch != null) {
            if (!searchInProgress) {
                final String q = pendingSearch;
                pendingSearch = null;
                searchInProgress = true;

                // The query runs on the UI thread, where searchLocal switches views and registers
                // its listener.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchLocal(q);
                    }
                });
            }
            return true;
        }
        return false;
    }

    private String stripQuery(String filter) {
        // Removes every space and apostrophe, e.g. "o'neil smith" becomes "oneilsmith"; null stays
        // null.
        return filter == null ? null : filter.replaceAll("[ ']", "");
    }

    private SearchMoreFooter.OnSearchMoreListener searchMoreListener = new SearchMoreFooter.OnSearchMoreListener() {
        @Override
        public boolean onSearchRequested(String keyword) {
            if (!isFragmentValid()) {
                return false;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }

            H5Tracker.getInstance().startTiming("网络搜索邮件耗时");

            boolean networkAvailable = false;
            Context appCtx = activity.getApplicationContext();
            if (TextUtils.isEmpty(keyword)) {
                networkAvailable = NetworkUtils.isNetworkAvailable(appCtx);

                if (!networkAvailable) {
                    // With no network the canceled popup is shown and the progress bar is left
                    // untouched.
                    showCanceledPopup();
                } else {
                    // Starting at 0 shows the bar at 10 percent through updateProgress.
                    updateProgress(0);
                }

            } else {
                if (callback != null) {
                    callback.onQuery(keyword);
                }
            }

            return networkAvailable;
        }

        @Override
        public void onSearchResult(List<MailSearchModel> models) {
            if (!isFragmentValid()) {
                return;
            }

            H5Tracker.getInstance().stopTiming("网络搜索邮件耗时");

            // Twenty or more network results keep the footer shown and pass true to showFinished;
            // fewer, or null, hide it and pass false.
            if (models != null && models.size() >= 20) {
                searchMoreFooter.show();
                searchMoreFooter.showFinished(true);
            } else {
                searchMoreFooter.hide();
                searchMoreFooter.showFinished(false);
            }

            // Network results are appended after the local ones already in the adapter, not put in
            // their place.
            if (models != null) {
                for (int i = 0; i < models.size(); i++) {
                    adapter.addModel(models.get(i));
                }
                adapter.notifyDataSetChanged();
            }

            // 100 maps to 100 in updateProgress, which hides the bar.
            updateProgress(100);
        }

        @Override
        public void onSearchError() {
            // On error only the timing label is stopped; the progress bar keeps its last state.
            H5Tracker.getInstance().stopTiming("网络搜索邮件耗时");
        }

        @Override
        public void onProgress(int percent) {
            if (isFragmentValid()) {
                updateProgress(percent);
            }
        }
    };

    // Maps a progress of 0..100 onto 10..100; a negative value hides the bar.
    private void updateProgress(int percent) {
        if (percent < 0) {
            progressContainer.setVisibility(View.GONE);
        } else {
            // The bar never shows below 10: 0 gives 10, 50 gives 55, 33 gives 10 + 297/10 = 39 by
            // integer division, and 100 gives 100.
            percent = 10 + (percent * 9 / 10);
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
            // Reaching 100 hides the container right after setting the bar.
            if (percent >= 100) {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }

    private void showCanceledPopup() {
        Activity activity = getActivity();
        if (activity != null) {
            View placeholder = activity.getLayoutInflater().inflate(
                    R.layout.search_canceled_view, null);
            // The popup fills the window with a dim background and is shown centred, 50 pixels
            // above the middle of the decor view.
            PopupWindow popupWindow = new PopupWindow(placeholder);
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setTouchable(false);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.search_canceled_dim_background_color)));
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, -50);
        }
    }

    private void searchLocal(final String key) {

        // The list is hidden behind the loading wheel until the result handler switches back to
        // normal.
        switchState(STATE_LOADING);

        final String currentAccountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
        if (searchParams != null) {
            // The local query uses the given key, the type from searchParams and the app-wide
            // search mode for the current account.
            DisplayNameCacheProvider.getMailApi(currentAccountName).searchLocalMail(key,
                    this.searchParams.searchType,
                    AppState.getSearchMode(),
                    new SDKListener<List<MailSnippetModel>>() {
                        @Override
                        public void onSuccess(List<MailSnippetModel> mailSnippetModels) {
                            handleResult(mailSnippetModels);
                        }

                        @Override
                        public void onException(SdkException sdkException) {

                        }

                        public void handleResult(List<MailSnippetModel> mailSnippetModels) {
                            // The flag is cleared first so that dispatchSearch can start a query
                            // queued during this search; if one was pending, this now-stale result
                            // is discarded.
                            searchInProgress = false;
                            if (dispatchSearch(null, true)) {
                                return;
                            }
                            // Results arriving after the fragment is no longer valid are dropped
                            // before any view is touched.
                            if (!isFragmentValid()) {
                                return;
                            }
                            try {
                                switchState(STATE_NORMAL);

                                // A result whose key differs from the current keyword is logged
                                // and ignored; an empty key always falls through and replaces the
                                // list.
                                if (!TextUtils.isEmpty(key) && !key.equals(searchParams.keyword)) {
                                    Logger2.info("MailSearchFragment", "key = " + key + ", filter = " + searchParams.keyword
                                            + ", key is not a correct string, so ignore");
                                } else {
                                    searchMoreFooter.setVisibility(View.VISIBLE);
                                    adapter.setList(mailSnippetModels);
                                }

                            } catch (Throwable t) {
                                t.printStackTrace();
                                Logger2.info("MailSearchFragment", "searchLocalMail fail, key = " + key + ", mSearchParams = " + searchParams);
                            }
                        }
                    });
        }
    }


    private void switchState(int state) {
        // Repeated calls with the same state do nothing, so a timing label is stopped only on a
        // change from loading to normal.
        if (currentState != state) {
            currentState = state;
            switch (state) {
                case STATE_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                case STATE_NORMAL:
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (searchType == MailSearchResultModel.MailSearchType.SearchSender
                            || searchType == MailSearchResultModel.MailSearchType.SearchReceiver) {
                        H5Tracker.getInstance().stopTiming("本地邮件搜索收(发)件人耗时");
                    } else if (searchType == MailSearchResultModel.MailSearchType.SearchTitle) {
                        H5Tracker.getInstance().stopTiming("本地邮件搜索标题耗时");
                    } else if (searchType == MailSearchResultModel.MailSearchType.SearchAll) {
                        H5Tracker.getInstance().stopTiming("本地邮件搜索全部耗时");
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // The adapter is cleared and detached before the list reference is dropped, and the
            // footer loses its listener so network callbacks stop reaching this fragment.
            adapter.clear();

            if (listView != null) {
                listView.setAdapter(null);
                listView.removeFooterView(searchMoreFooter);

                listView = null;
            }

            if (searchMoreFooter != null) {
                searchMoreFooter.setOnSearchMoreListener(null);
                searchMoreFooter = null;
            }

            rootView = null;
            loadingView = null;
            progressBar = null;
            searchMoreFooter = null;
            progressContainer = null;
            // Nulling the listener field means onActivityCreated would attach a null listener if
            // the view were built again.
            searchMoreListener = null;

            if (searchHandler != null) {
                // Removes any queued highlight-clear or filter message so the handler does not run
                // against released views.
                searchHandler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable t) {
            Logger2.error("MessageSearchFragment onDetroy fail", t);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With searchParams null and initialized already true, later applyFilter calls return
        // immediately.
        searchType = null;
        searchParams = null;
    }

    @Override
    public void onMailClicked(MailSnippetModel mail, FolderModel currentFolder) {

    }

    @Override
    public String toString() {
        return "searchType = " + searchType;
    }

    private static class SearchHandler extends Handler {
        /**
         * A weak reference keeps delayed messages from holding the fragment in memory after it is
         * gone.
         */
        private WeakReference<MailSearchFragment> fragmentRef;

        public SearchHandler(MailSearchFragment fragment) {
            fragmentRef = new WeakReference<MailSearchFragment>(fragment);
        }

        MailSearchFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            MailSearchFragment fragment = getFragment();
            // Messages are ignored once the fragment has been collected or is no longer valid.
            if (fragment != null && fragment.isFragmentValid()) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        fragment.adapter.selectedMailId = null;
                        fragment.adapter.notifyDataSetChanged();
                        break;
                    case MSG_UPDATE_FILTER:
                        // MSG_UPDATE_FILTER expects a String in msg.obj and runs it through
                        // applyFilter without starting a timing label.
                        fragment.applyFilter((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
