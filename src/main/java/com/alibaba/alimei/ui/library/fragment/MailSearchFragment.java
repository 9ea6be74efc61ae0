/*
 * Searches one account's local mail for a keyword, lists the matching snippets, and lets a footer
 * run a further search whose results are added to the same list. search and applyFilter normalize
 * the keyword, replace searchParams, clear the list and pass the key to runSearchIfIdle.
 * runSearchIfIdle allows one local search at a time and keeps only the newest waiting key, so a
 * key typed during a search runs when the current search returns. Results whose key no longer
 * matches the current filter are dropped. A keyword given before the fragment has its parameters
 * is held in pendingKeyword and searched in onActivityCreated.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import com.alibaba.alimei.ui.library.adapter.MailSearchAdapter;
import com.alibaba.alimei.ui.library.biz.SearchMoreFooter;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.mail.SearchParams;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.alibaba.mail.base.log.Logger;
import com.alibaba.mail.base.widget.MatProgressWheel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.util4.NetworkUtils2;

public class MailSearchFragment extends BaseFragment implements MailSearchAdapter.Callback{

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private final static String KEY_SEARCH_INDEX = "mail_search_index";
    private final static String KEY_ACCOUNT_NAME = "account_name";

    private static final String TAG = "MailSearchFragment";

    private SearchParams searchParams;
    private String accountName;

    private MailSearchAdapter adapter;

    /**
     * Starts at -1, which matches neither display state, so the first setDisplayState call always
     * updates the views.
     */
    private int displayState = -1;

    private MailSearchResultModel.MailSearchType searchType;

    private View rootView;
    private ListView listView;
    private View progressContainer;
    private ProgressBar progressBar;

    private MatProgressWheel loadingWheel;

    private SearchMoreFooter searchMoreFooter;

    private boolean activityCreated = false;

    /**
     * Keyword received before searchParams existed; searched once and then cleared in
     * onActivityCreated.
     */
    private String pendingKeyword;

    private boolean enabled = true;

    private SearchHandler handler = new SearchHandler(this);

    /**
     * Newest key waiting for a local search, or null when none waits; read and written only inside
     * the synchronized runSearchIfIdle.
     */
    private String pendingSearchKey;

    /**
     * True from scheduling a local search until its callback returns; while true, new keys only
     * replace pendingSearchKey.
     */
    private boolean isSearching;

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive; what 1 carries a key in
     * obj to applyFilter, and what 0 does nothing.
     */
    private static class SearchHandler extends Handler {

        private WeakReference<MailSearchFragment> fragmentRef;

        public SearchHandler(MailSearchFragment fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }

        MailSearchFragment getFragment(){
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            MailSearchFragment fragment = getFragment();
            // Messages that arrive after the fragment is collected or inactive are dropped.
            if(fragment == null || !fragment.isActive())
                return;

            switch (msg.what){
                case 0:
                    break;
                case 1:
                    String searchKey = (String) msg.obj;
                    fragment.applyFilter(searchKey);
                    break;
            }
        }
    }

    /**
     * searchType is an index that toSearchType maps: 0 sender, 1 receiver, 2 title, and 3 or any
     * other value searches all fields.
     */
    public static MailSearchFragment newInstance(String accountName, int searchType){
        MailSearchFragment fragment = new MailSearchFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putInt(KEY_SEARCH_INDEX, searchType);
        dataBundle.putString(KEY_ACCOUNT_NAME, accountName);
        fragment.setArguments(dataBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the host activity is finished and searchParams stays null, so
        // applyFilter later only stores a pending keyword.
        if(bundle == null){
            if(getActivity() != null){
                getActivity().finish();
            }
            return;
        }
        accountName = bundle.getString(KEY_ACCOUNT_NAME);
        int typeIndex = bundle.getInt(KEY_SEARCH_INDEX);
        this.searchType = toSearchType(typeIndex);
        // Starting parameters have no filter and -1 ids; applyFilter copies both mailbox ids into
        // each new parameter set.
        searchParams = new SearchParams(-1L, null, searchType, -1);

    }

    /**
     * Unknown indexes keep the SearchAll default, so for example 7 behaves like 3.
     */
    private MailSearchResultModel.MailSearchType toSearchType(int index) {
        MailSearchResultModel.MailSearchType type = MailSearchResultModel.MailSearchType.SearchAll;
        switch (index){
            case 0:
                type = MailSearchResultModel.MailSearchType.SearchSender;
                break;
            case 1:
                type = MailSearchResultModel.MailSearchType.SearchReceiver;
                break;
            case 2:
                type = MailSearchResultModel.MailSearchType.SearchTitle;
                break;
            case 3:
                type = MailSearchResultModel.MailSearchType.SearchAll;
                break;
        }
        return type;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceIds.layout.alm_mail_search_fragment, container, false);
        rootView = findViewIn(contentView, ResourceIds.id.root_view);
        listView = findViewIn(contentView, ResourceIds.id.listview);
        progressContainer = findViewIn(contentView, ResourceIds.id.search_more_progress_container);
        progressBar = findViewIn(contentView, ResourceIds.id.search_more_progress);
        loadingWheel = findViewIn(contentView, ResourceIds.id.loading);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MailSearchAdapter(getActivity(), this);
        // Inflated against listView without attaching it, then added as a footer before
        // setAdapter, which older ListView versions require.
        searchMoreFooter = (SearchMoreFooter) getActivity().getLayoutInflater().inflate(ResourceIds.layout.search_more_footer, listView, false);
        searchMoreFooter.setOnSearchMoreListener(footerListener);
        listView.addFooterView(searchMoreFooter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MailSnippetModel mailSnippetModel = (MailSnippetModel) adapter.getItem(position);
                if(getActivity() != null && mailSnippetModel != null){
                    MessageSessionActivity.start(getActivity(), mailSnippetModel.serverId);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch to the list, so scrolling still works after the
                // keyboard hides.
                return false;
            }
        });

        // The flag makes the pending keyword run only on the first call, even if this method runs
        // again.
        if (!activityCreated) {
            activityCreated = true;
            if (!TextUtils.isEmpty(pendingKeyword)) {
                search(pendingKeyword);
                pendingKeyword = null;
            }
        }
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void search(String keyword) {
        applyFilter(keyword);
    }

    /**
     * Example: "it's a test" is normalized to "itsatest"; if that already equals
     * searchParams.mFilter, only the footer is refreshed and no new search starts.
     */
    private void applyFilter(String filter) {
        if (searchParams == null) {
            if (!activityCreated) {
                pendingKeyword = filter;
            }
            return;
        }
        if(searchMoreFooter!=null){
            searchMoreFooter.setSearchParams(filter, searchType);
            searchMoreFooter.show();
        }
        // An empty filter never counts as a repeat, so it always clears the list below.
        if (!TextUtils.isEmpty(filter) && normalizeKeyword(filter).equals(searchParams.mFilter)) {
            return;
        }

        if (searchMoreFooter == null) {
            return;
        }
        // The list is emptied before any new search, and an empty filter stops here with nothing
        // shown.
        adapter.setItems((List) null);
        searchMoreFooter.setVisibility(View.GONE);
        if (TextUtils.isEmpty(filter)) {
            searchParams.mFilter = filter;
            return;
        }

        filter = normalizeKeyword(filter);

        // Replacing searchParams, rather than editing it, keeps the mailbox ids and gives the
        // callback's key check this filter to compare against.
        SearchParams newSearchParams = new SearchParams(searchParams.mMailboxId, filter, searchType, searchParams.mSearchMailboxId);
        newSearchParams.mLimit = 5;
        this.searchParams = newSearchParams;

        adapter.setSearching(true);
        adapter.setKeyword(filter);
        runSearchIfIdle(filter, false);

        searchMoreFooter.setCandidateEntries(null);
        searchMoreFooter.setFilter(filter);
        // Scrolls back to the top so the new results start in view.
        listView.setSelection(0);
    }

    // Stores the key as pending (unless told to keep the current one) and starts a search
    // when none is running; returns true while a key was still pending.
    private synchronized boolean runSearchIfIdle(final String key, final boolean omitPendingValue) {
        if(!omitPendingValue)
            pendingSearchKey = key;

        if (pendingSearchKey != null) {
            if (isSearching == false) {
                // The key is cleared before posting, so a key that arrives during the search
                // becomes the new pending one. Example: "a" starts; "ab" arrives and waits; when
                // "a" returns, its callback runs "ab" and drops the "a" results.
                final String pendingRunSearchKey = pendingSearchKey;
                pendingSearchKey = null;

                // If the fragment is inactive, the key is discarded and isSearching stays false.
                if(isActive()) {
                    isSearching = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isActive()) {
                                // Cleared here because no search starts, so later keys are not
                                // held back.
                                isSearching = false;
                                return;
                            }

                            searchLocalMail(pendingRunSearchKey);
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes every space and apostrophe through a two-character regex class; null stays null.
     */
    private String normalizeKeyword(String filter) {
        if (filter == null) {
            return null;
        }

        char space = 0x0020;
        char apostrophe = 0x0027;
        char[] exclude = new char[]{ space, apostrophe };
        String excludeSet = new String(exclude);

        return filter.replaceAll("[" + excludeSet +"]", "");
    }

    /**
     * Shows the loading wheel and queries the SDK by the ordinal of mRegion; with no MailApi for
     * the account nothing is searched.
     */
    private void searchLocalMail(final String key){
        MailApi mailApi = AlimeiSdkProxy.getMailApi(accountName);
        if(mailApi == null)
            return;

        setDisplayState(0);
        if (searchParams != null) {
            mailApi.searchLocalMail(key, searchParams.mRegion.ordinal(), new Callback2<Map<String, List<MailSnippetModel>>>() {
                @Override
                public void onSuccess(Map<String, List<MailSnippetModel>> found) {
                    // The SDK returns a map keyed by search word, so results are looked up by this
                    // key.
                    List<MailSnippetModel> results = found == null ? null : found.get(key);
                    isSearching = false;
                    // If a newer key was waiting, it is started now and these results are
                    // discarded while the wheel stays visible.
                    if(runSearchIfIdle(null, true))
                        return;

                    if(!isActive())
                        return;

                    try{
                        setDisplayState(1);
                        // Results for a key that no longer matches the current filter are ignored,
                        // so an older search cannot overwrite newer results.
                        if(!TextUtils.isEmpty(key) && !key.equals(searchParams.mFilter)){
                            Logger.d(TAG, "key = "+key+", filter = "+searchParams.mFilter+", key is not a correct string, so ignore");
                            return;
                        }

                        searchMoreFooter.setVisibility(View.VISIBLE);
                        adapter.setItems(results);
                    } catch (Throwable t){
                        t.printStackTrace();
                        Logger.d(TAG, "searchLocalMail fail, key = "+key+", mSearchParams = "+searchParams);
                    }
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    // On failure, the same chaining runs before the list is shown again with its
                    // old content.
                    isSearching = false;
                    if(runSearchIfIdle(null, true))
                        return;

                    if(!isActive())
                        return;

                    setDisplayState(1);
                }
            });
        }
    }

    // Maps 0..100 onto 10..100 so the bar never starts empty.
    private void updateProgress(int progress) {
        // A negative value hides the bar. Example: 50 becomes 10 + 450 / 10 = 55, and 100 stays
        // 100, which hides the bar again.
        if (progress < 0) {
            progressContainer.setVisibility(View.GONE);
            return;
        }
        progress = 10 + progress * 9 / 10;
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);

        if (progress >= 100) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Bridges the footer's remote search to this list: the progress bar, appended results and
     * footer visibility.
     */
    private SearchMoreFooter.SearchMoreListener footerListener = new SearchMoreFooter.SearchMoreListener() {
        @Override
        public boolean onBeforeSearch(String filter) {
            if(!isActive())
                return false;

            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            Context context = activity.getApplicationContext();
            // The footer's own search goes ahead (true) only for an empty filter while a network
            // is available. A non-empty filter is passed to searchListener and refused.
            if (TextUtils.isEmpty(filter)) {
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    showSearchCanceled();
                    return false;
                }
                updateProgress(0);
                return true;
            }
            if (searchListener != null) {
                searchListener.onQueryChanged(filter);
            }
            return false;
        }

        @Override
        public void onSearchProgress(int progress) {
            if(!isActive())
                return;

            updateProgress(progress);
        }

        @Override
        public void onSearchResults(List<MailSearchModel> results) {
            if(!isActive())
                return;

            // With 20 or more results the footer stays shown and marked finished; with fewer it is
            // hidden.
            if (results != null && results.size() >= 20) {
                searchMoreFooter.show();
                searchMoreFooter.showFinished(true);
            } else {
                searchMoreFooter.hide();
                searchMoreFooter.showFinished(false);
            }
            if (results != null) {
                // Footer results are appended to the local results already in the adapter, not
                // used in place of them.
                for (int i = 0; i < results.size(); i++) {
                    adapter.addItem(results.get(i));
                }
                adapter.notifyDataSetChanged();
            }
            updateProgress(100);
        }

        @Override
        public void onSearchFailed() {
            searchMoreFooter.show();
            searchMoreFooter.showFinished(true);
            updateProgress(100);
        }
    };

    /**
     * Shows a window-filling popup with a dim background that takes no touches, centered 50 pixels
     * above the middle of the window.
     */
    private void showSearchCanceled() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View canceledView = activity.getLayoutInflater().inflate(ResourceIds.layout.search_canceled_view, null);
        PopupWindow popupWindow = new PopupWindow(canceledView);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ResourceIds.color.search_canceled_dim_background_color)));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, -50);
    }

    /**
     * Display states for setDisplayState: loading wheel only, or result list only.
     */
    private final static int DISPLAY_STATE_ANIMATION = 0;
    private final static int DISPLAY_STATE_CONTENT = 1;
    private SearchListener searchListener;

    /**
     * Repeated calls with the current state do nothing, so the views are toggled only on a real
     * change.
     */
    private void setDisplayState(int displayState) {
        if (this.displayState == displayState) {
            return;
        }
        this.displayState = displayState;

        switch (displayState) {
            case DISPLAY_STATE_ANIMATION: {
                loadingWheel.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            }
            case DISPLAY_STATE_CONTENT: {
                loadingWheel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            adapter.release();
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
            loadingWheel = null;
            progressBar = null;
            searchMoreFooter = null;
            progressContainer = null;
            footerListener = null;
            if(handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            Logger.e("MessageSearchFragment onDetroy fail", e);
        }
    }

    @Override
    public void onDestroy() {
        // With searchParams null, later applyFilter calls return before touching views.
        super.onDestroy();
        this.searchType = null;
        this.searchParams = null;

    }

    @Override
    public boolean canSlide(float downX, float downY) {
        // The parent is still consulted first, but this fragment never allows sliding.
        if (!super.canSlide(downX, downY)) {
            return false;
        }
        return false;
    }

    @Override
    public String toString() {
        return "searchType = " + searchType;
    }

    @Override
    public void onStateChanged(int i) {

    }

    /**
     * Receives the keyword when the footer is asked to search with a non-empty filter.
     */
    public interface SearchListener {
        public void onQueryChanged(String keyword);
    }
}
