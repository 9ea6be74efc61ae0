/*
 * Runs mail searches inside a list: keywords from the search box and changes of the sender,
 * recipient, subject or all tab both go to performSearch. performSearch normalizes the keyword
 * and, on the first non-empty query, attaches the footer and adapter to the list. It then either
 * shows the empty view or replaces the list with local search results from the SDK. The
 * SearchMoreFooter loads more results through footerListener, which appends them and drives a
 * progress bar. Two handlers delay hiding that bar and closing a no-network popup. searchParams
 * must come from initContext (as newInstance does) before a search, and performSearch does nothing
 * past the footer until the fragment is resumed.
 */
package com.alibaba.alimei.mail.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.alimei.MessageListContext;
import com.alibaba.alimei.ui.library.biz.SearchMoreFooter;
import com.alibaba.alimei.ui.library.biz.SearchMoreFooter.SearchMoreListener;
import com.alibaba.alimei.activity.SearchView;
import com.alibaba.alimei.activity.SearchView.OnSearchListener;
import app.account.api.Callback2;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.ui.library.activity.MessageSessionActivity;
import com.alibaba.alimei.mail.utils.SearchParams;
import com.alibaba.alimei.ui.library.adapter.MailSearchAdapter;
import app.util4.NetworkUtils2;
import app.account4.AlimeiSdkProxy;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.view.ListOverlayHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.ViewFinder;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
@Deprecated
public class SearchFragment extends ListFragment implements OnScrollListener, OnItemClickListener {

    private static final String TAG = SearchFragment.class.getSimpleName();

    private Activity activity;

    private View searchBar;

    private SearchParams searchParams;

    /**
     * Stays true until the first non-empty keyword; that search adds the footer and sets the
     * adapter, so later searches skip that setup and the footer is added only once.
     */
    private boolean firstSearch = true;

    private TextView emptyView;

    private View moreProgressContainer;
    private ProgressBar moreProgress;

    private SearchMoreFooter footer;

    private MessageListContext messageListContext;

    private PopupWindow canceledPopup;
    /**
     * Set in onResume and cleared in onPause; while false, performSearch only updates the footer.
     */
    private boolean resumed;
    private boolean viewCreated;
    private MailSearchAdapter adapter;
    /**
     * True from the start of a load-more until its results or failure arrive.
     */
    private boolean loadRequested = false;
    /**
     * -1 after resetSearchProgress and 0 once a load-more has begun; together with loadRequested
     * it decides whether onBeforeSearch restarts the progress bar.
     */
    private int loadIndex = -1;

    @SuppressLint("HandlerLeak")
    private Handler highlightHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private SearchTabListener tabListener;

    /**
     * Installed on the search box in onActivityCreated; a submitted keyword is searched with the
     * type of the currently checked tab, and close navigates back.
     */
    private OnSearchListener searchListener = new OnSearchListener() {

        @Override
        public void onSearch(String keyword) {
            performSearch(keyword, tabListener.getSearchType());
        }

        @Override
        public void onClose() {
            activity.onBackPressed();
        }

        @Override
        public void onClear() {
        }
    };

    /**
     * cancelHideTask cancels this and sets it to null, so after the first onStop there is no task
     * left.
     */
    private HideTask hideTask = new HideTask();
    private ProgressHandler progressHandler;

    private final Timer timer = new Timer();

    /**
     * Set from the result of ListOverlayHelper.setOverlayVisible, so it reflects whether the
     * overlay is actually visible.
     */
    private boolean overlayShown = false;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * First visible row recorded while not flinging, so during a fling it holds the row where the
     * fling began.
     */
    private int lastFirstVisible = 0;

    /**
     * Callbacks from the footer for loading further pages and restoring a filter.
     */
    private SearchMoreListener footerListener = new SearchMoreListener() {

        @Override
        public boolean onBeforeSearch(String filter) {
            // An empty filter means a load-more request; a non-empty one is a filter the footer
            // hands back to put into the search box, and false tells the footer not to search.
            if (TextUtils.isEmpty(filter)) {
                // load more
                if (!NetworkUtils2.isNetworkAvailable(activity)) {
                    // Without a network the popup is shown and false stops the footer from
                    // searching.
                    showCanceledPopup();
                    return false;
                }

                // The bar is restarted (0 shows as 10%) only when no load is in flight, so
                // repeated requests during a load do not send it back to the start.
                if (loadIndex == -1 || !loadRequested) {
                    updateLoadProgress(0);
                }
                loadRequested = true;
                loadIndex = 0;
                return true;

            } else {
                // restore filter
                SearchView keywordView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
                keywordView.setSearchFilter(filter);
            }
            return false;
        }

        @Override
        public void onSearchResults(List<MailSearchModel> conversations) {
            loadRequested = false;
            // A page of 20 or more may have more behind it, so continue is offered; a shorter page
            // or null finishes, and the flag tells the footer whether anything came back.
            if (conversations != null && conversations.size() >= 20) {
                footer.showContinue();
            } else {
                footer.showFinished(conversations != null && !conversations.isEmpty());
            }
            if (conversations != null) {
                // Results are appended to the items already in the adapter, not replacing them.
                for (int i = 0; i < conversations.size(); i++) {
                    adapter.addItem(conversations.get(i));
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSearchFailed() {
            loadRequested = false;
        }

        @Override
        public void onSearchProgress(int loadIndex) {
            updateLoadProgress(loadIndex);
        }
    };

    public SearchFragment() {
    }

    /**
     * Used by newInstance; the no-argument constructor leaves searchParams null until initContext
     * runs.
     */
    protected SearchFragment(MessageListContext messageListContext) {
        this.initContext(messageListContext);
    }

    private void cancelHighlightClear() {
        highlightHandler.removeMessages(0);
    }

    private void scheduleHighlightClear() {
        highlightHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Removes the adapter item with this serverId; does nothing before onCreate has built the
     * adapter.
     */
    public void setHighlightText(String serverId) {
        if (adapter != null) {
            adapter.removeItem(serverId);
        }
    }


    /**
     * Removes every space and apostrophe, e.g. "o' brien" becomes "obrien"; null stays null.
     */
    private String normalizeKeyword(String keyword) {
        return keyword == null ? null : keyword.replaceAll("[ ']", "");
    }

    /**
     * Perform search.
     */
    public void performSearch(String keyword, MailSearchResultModel.MailSearchType tempSearchType) {
        // The footer gets the raw keyword before the resumed check, so a search issued while
        // paused still reaches the footer.
        if (footer != null) {
            footer.setSearchParams(keyword, tempSearchType);
            footer.show();
        }
        if (!resumed) {
            return;
        }

        keyword = normalizeKeyword(keyword);
        // An empty first query returns before any setup, leaving the list without footer or
        // adapter.
        if (firstSearch) {
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            firstSearch = false;
            showResults();
            // The footer is added before the adapter is set, which ListView on older platform
            // versions requires.
            getListView().addFooterView(footer);
            setListAdapter(adapter);
        }

        // An empty query hides the list, clears load-more state and keeps account and folder with
        // a null keyword and page size 5, so the next non-empty keyword never equals it.
        if (TextUtils.isEmpty(keyword)) {
            onEmptyQuery();
            resetSearchProgress();
            showEmptyView();
            SearchParams tempSearchParams = new SearchParams(this.searchParams.accountId,
                    null, tabListener.getSearchType(), this.searchParams.folderId);
            tempSearchParams.pageSize = 5;
            this.searchParams = tempSearchParams;
        } else {
            showResults();
            // Same keyword and same type as the current params only logs, so the results already
            // shown stay.
            if (keyword.equals(searchParams.keyword) && tempSearchType == searchParams.searchType) {
                Log.e(TAG, "SearchMoreFooter> same searchParam");
            } else {
                resetSearchProgress();
                // New params keep account and folder but take the tab's type; runLocalSearch then
                // reads them, so they must be stored first.
                SearchParams tempSearchParams = new SearchParams(this.searchParams.accountId,
                        keyword, tabListener.getSearchType(), this.searchParams.folderId);
                tempSearchParams.pageSize = 5;
                this.searchParams = tempSearchParams;
                adapter.setKeyword(keyword);
                runLocalSearch();
                // Scrolls back to the top, then resets the footer's candidates and gives it the
                // new keyword as filter.
                getListView().setSelection(0);
                footer.setCandidateEntries(null);
                footer.setFilter(keyword);
            }
        }
    }

    /**
     * Clears load-more state and hides the progress bar (progress -1 takes the hiding branch).
     */
    private void resetSearchProgress() {
        loadRequested = false;
        loadIndex = -1;
        updateLoadProgress(-1);
    }


    /**
     * Must run before any search, because performSearch reads accountId, folderId and keyword from
     * searchParams.
     */
    protected void initContext(MessageListContext messageListContext) {
        this.messageListContext = messageListContext;
        this.searchParams = this.messageListContext.getSearchParams();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        progressHandler = new ProgressHandler();
        tabListener = new SearchTabListener();
        // Built here but attached to the list only by the first non-empty search.
        adapter = new MailSearchAdapter(activity, new MailSearchAdapter.Callback() {
            @Override
            public void onStateChanged(int state) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewCreated = true;
        View view = inflater.inflate(R.layout.search_fragment, null);
        searchBar = ViewFinder.findView(view, R.id.search_bar);
        searchBar.setBackgroundColor(getResources().getColor(R.color.alm_actionbar_color));
        // Checking the sender tab can fire onCheckedChanged; that happens before onResume and
        // before the footer exists, so performSearch returns early.
        tabListener.bindTabs(view);

        moreProgressContainer = ViewFinder.findView(view, R.id.search_more_progress_container);
        moreProgress = (ProgressBar) ViewFinder.findView(view, R.id.search_more_progress);
        emptyView = (TextView) ViewFinder.findView(view, R.id.empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setFastScrollEnabled(false);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Transparent divider of zero height, so rows sit directly on each other.
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);


        // Touching the list hides the keyboard; returning false lets scrolling and clicks go on.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchView keywordView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
                keywordView.hideSoftInput();
                return false;
            }
        });

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // Inflated with the list as parent only for layout params, not attached; performSearch
        // attaches it on the first search.
        footer = (SearchMoreFooter) getActivity().getLayoutInflater()
                .inflate(R.layout.search_more_footer, listView, false);
        footer.setOnSearchMoreListener(footerListener);

        // Touching the empty area hides the keyboard and, on finger lift, navigates back; every
        // event is consumed and exceptions are dropped.
        emptyView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    SearchView keywordView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
                    keywordView.hideSoftInput();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        activity.onBackPressed();
                    }
                } catch (Exception ignore) {
                }
                return true;
            }
        });

        // The search box gets its listener and the keyboard opens as the screen appears.
        SearchView keywordView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
        keywordView.setOnSearchListener(searchListener);
        keywordView.showSoftInput();
    }


    void restoreState(Bundle savedInstanceState) {
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalCount) {
        // The overlay appears when a fling has moved the first visible row more than 3 rows from
        // where it began, e.g. from 10 to 14, and is requested only once while overlayShown is
        // true.
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING &&
                Math.abs(firstVisibleItem - lastFirstVisible) > 3) {
            if (!overlayShown) {
                overlayShown = ListOverlayHelper.setOverlayVisible(activity, getListView(), true);
            }
        } else if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            lastFirstVisible = firstVisibleItem;
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && overlayShown) {
            }
        }
    }

    /**
     * Safe to call repeatedly, since hideTask is null after the first call.
     */
    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the conversation by serverId, then drops the pending delayed refresh and refreshes
        // the adapter right away.
        MailSnippetModel mail = (MailSnippetModel) adapter.getItem(position);
        if (getActivity() != null && mail != null) {
            MessageSessionActivity.start(getActivity(), mail.serverId);

            cancelHighlightClear();
            adapter.notifyDataSetChanged();
        }
    }

    private void showResults() {
        getListView().setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        getListView().setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * A negative value hides the bar; otherwise 0..100 maps to 10..100 with integer math, e.g.
     * 0→10, 50→55, 100→100. Each call removes a pending hide, and a full bar queues a hide 1 s
     * later.
     */
    private void updateLoadProgress(int progress) {
        if (progress < 0) {
            moreProgress.setVisibility(View.GONE);
            moreProgressContainer.setBackgroundResource(R.drawable.list_line);
        } else {
            progress = 10 + progress * 90 / 100;
            progressHandler.removeMessages(100);
            moreProgressContainer.setBackgroundDrawable(null);
            moreProgress.setVisibility(View.VISIBLE);
            moreProgress.setProgress(progress);
            if (progress >= 100) {
                progressHandler.sendEmptyMessageDelayed(100, 1000);
            }
        }
    }



    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        scheduleHighlightClear();
    }


    @Override
    public void onPause() {
        this.resumed = false;
        super.onPause();
    }


    @Override
    public void onStop() {
        cancelHideTask();
        // Hides the overlay when the fragment stops, whatever the scroll state.
        overlayShown = ListOverlayHelper.setOverlayVisible(activity, getListView(), false);
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // Stops the timer thread; a cancelled Timer cannot schedule again.
        timer.cancel();
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Runs on the timer thread and posts the overlay hide to the UI thread.
     */
    private class HideTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    overlayShown = ListOverlayHelper
                            .setOverlayVisible(activity, getListView(), false);
                }
            });
        }

    }

    /**
     * Message 100 hides the progress bar and message 101 dismisses the popup; both are ignored
     * while the fragment is being removed.
     */
    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (isRemoving()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    moreProgressContainer.setBackgroundResource(R.drawable.list_line);
                    moreProgress.setVisibility(View.GONE);
                    break;
                case 101:
                    if (canceledPopup != null) {
                        // Dismissing also runs the dismiss listener, which clears the field and
                        // pending 101 messages.
                        canceledPopup.dismiss();
                        canceledPopup = null;
                    }
                    break;
            }
        }
    }


    /**
     * Tracks the checked result tab and searches the current keyword again when the tab changes.
     */
    private class SearchTabListener implements OnCheckedChangeListener {

        public RadioGroup tabGroup;

        public MailSearchResultModel.MailSearchType searchType = MailSearchResultModel.MailSearchType.SearchSender;

        private boolean ignoreChanges = false;

        public void bindTabs(View view) {
            tabGroup = (RadioGroup) ViewFinder.findView(view, R.id.search_result_tab);
            tabGroup.setOnCheckedChangeListener(this);
            tabGroup.check(R.id.sender_tab);
        }

        public MailSearchResultModel.MailSearchType getSearchType() {
            return searchType;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            if (ignoreChanges) {
                return;
            }
            this.searchType = toSearchType(checkId);
            // searchParams is null when no context was given; any error from the repeated search
            // is swallowed.
            if (searchParams != null) {
                try {
                    performSearch(searchParams.keyword, searchType);
                } catch (Throwable ignore) {
                }
            }
        }

        /**
         * Unknown ids fall back to the sender search.
         */
        private MailSearchResultModel.MailSearchType toSearchType(int checkId) {
            MailSearchResultModel.MailSearchType searchType;
            switch (checkId) {
                case R.id.sender_tab:
                    searchType = MailSearchResultModel.MailSearchType.SearchSender;
                    break;
                case R.id.recipient_tab:
                    searchType = MailSearchResultModel.MailSearchType.SearchReceiver;
                    break;
                case R.id.subject_tab:
                    searchType = MailSearchResultModel.MailSearchType.SearchTitle;
                    break;
                case R.id.all_tab:
                    searchType = MailSearchResultModel.MailSearchType.SearchAll;
                    break;
                default:
                    searchType = MailSearchResultModel.MailSearchType.SearchSender;
            }
            return searchType;
        }
    }


    /**
     * Clears the list and progress, then queries local mail of the default account with the
     * keyword and the search type's ordinal. The result map is read under the keyword captured at
     * call time, and that list replaces the adapter items; failures leave the list empty.
     */
    private void runLocalSearch() {
        adapter.setItems(null);
        resetSearchProgress();
        String userName = AlimeiSdkProxy.getAccountApi().getDefaultAccountName();
        if(searchParams != null) {
            final String keyword = searchParams.keyword;
            AlimeiSdkProxy.getMailApi(userName).searchLocalMail(keyword, searchParams.searchType.ordinal(), new Callback2<Map<String, List<MailSnippetModel>>>() {
                @Override
                public void onSuccess(Map<String, List<MailSnippetModel>> data) {
                    updateAdapterList(data == null ? null : data.get(keyword));
                }

                @Override
                public void onException(AlimeiSdkException result) {

                }

                public void updateAdapterList(List<MailSnippetModel> mailSnippetModels) {
                    adapter.setItems(mailSnippetModels);
                }
            });
        }
    }

    private void onEmptyQuery() {

    }

    /**
     * The popup is built only when none is showing. Each call queues another dismissal 2 s later
     * without removing earlier ones, so the earliest pending message closes it.
     */
    private void showCanceledPopup() {
        if (canceledPopup == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.search_canceled_view, null);
            canceledPopup = new PopupWindow(view);
            canceledPopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            canceledPopup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    progressHandler.removeMessages(101);
                    canceledPopup = null;
                }
            });
            canceledPopup.setTouchable(false);
            canceledPopup.setFocusable(true);
            canceledPopup.setOutsideTouchable(true);
            // The dimmed background fills the window, and the popup is centered 50 pixels above
            // the middle.
            canceledPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.search_canceled_dim_background_color)));
            canceledPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, -50);
        }
        progressHandler.sendEmptyMessageDelayed(101, 2000);
    }


    /**
     * Goes through the protected constructor, so searchParams are set from the context before the
     * fragment is used.
     */
    public static SearchFragment newInstance(MessageListContext messageListContext) {
        return new SearchFragment(messageListContext);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // onActivityCreated makes this fragment the list's click listener, so clicks are forwarded
        // here to onListItemClick.
        this.onListItemClick(getListView(), view, position, id);
    }

}
