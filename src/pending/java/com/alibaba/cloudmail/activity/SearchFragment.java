/*
 * Runs mail searches from a search bar and shows the hits in a list with a footer that fetches
 * more results. Typed queries and tab changes both go through performSearch. Only while the
 * fragment is resumed, it builds new SearchParams and restarts loader 1. loaderCallbacks then
 * build the search loader from those params and copy each finished cursor into the adapter. The
 * footer's listener handles load-more taps, a timed offline popup and appending later pages, while
 * updateProgress drives a progress bar that DelayedMessageHandler hides. Instances need
 * newInstance, since only that path sets the listContext and searchParams that the search steps
 * read.
 */
package com.alibaba.cloudmail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.alimei.model.ShortMessage;
import com.alibaba.almpush.syncapi.util.ExceptionReporter;
import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.MessageListContext;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.messagelist.MessageSearchListAdapter;
import com.alibaba.cloudmail.net.NetworkChecker;
import com.android.emailcommon.EmailConfig;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.AsyncRunner;
import com.android.emailcommon.utility.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SearchFragment: 实现搜索功能的Fragment
 */
public class SearchFragment extends ListFragment implements OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Handled by DelayedMessageHandler: hides the progress bar one second after it reaches 100
     * percent.
     */
    private static final int MSG_PROGRESS_SUCCESS = 100;
    /**
     * Also handled by DelayedMessageHandler: dismisses the offline popup two seconds after a
     * failed load-more tap.
     */
    private static final int HIDE_CANCEL_POPUP_WINDOW = 101;
    /**
     * Handled only by uiHandler, apart from the codes DelayedMessageHandler takes.
     */
    private static final int MSG_REFRESH = 0;
    /**
     * Starts true and is cleared by the first non-empty query in performSearch, which at that
     * point adds the footer to the list and attaches the adapter; while it is true, empty queries
     * are ignored.
     */
    private boolean footerAdded = true;
    private SearchMoreFooter footer;
    private View searchBar;
    /**
     * Replaced with a new object on each query or clear in performSearch and read by
     * onCreateLoader when loader 1 restarts; starts from the list context in the private
     * constructor.
     */
    SearchParams searchParams;

    private boolean searchPending = false;
    private boolean resultsLoaded = false;
    /**
     * A value of -1 means no progress is pending; onSearchMore tests it together with
     * resultsLoaded to decide whether to restart the bar at 10 percent.
     */
    private int pendingProgress = -1;
    private int resultCount = 0;
    private int loadedCount = 0;
    private int totalCount = 0;
    private boolean active = true;

    private boolean viewCreated;
    /**
     * Offline notice built lazily by onSearchMore; reset to null on dismiss so the next offline
     * tap builds a fresh one.
     */
    PopupWindow cancelPopup;
    /** boolean  resume状态 */
    boolean resumed;
    Activity activity;

    MessageSearchListAdapter adapter;
    /**
     * Created in onCreateLoader; null until the first search starts loader 1, which onSearchMore
     * and onResume check for.
     */
    MessagesAdapter.MergeSearchCursorLoader searchLoader;

    private ProgressBar moreProgress;
    private View moreProgressContainer;
    private TextView emptyView;

    private AsyncRunner.ResourceHelper helper;
    /**
     * Runs the delayed progress-hide and popup-hide messages; built in onCreate.
     */
    DelayedMessageHandler handler;

    private TabCheckListener tabListener;
    private MessageListContext listContext;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler  = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * performSearch: 执行搜索
     * @param query
     * @param tabType
     */
    final public void performSearch(String query, int tabType) {
            // The footer is null until onActivityCreated inflates it, so early calls such as the
            // tab check in onCreateView skip this. The footer gets the raw query here, before
            // spaces and quotes are stripped.
            if (footer != null) {
                footer.setSearchKey(query, tabType);
                footer.setVisibility(View.VISIBLE);
            }
            // Calls made while not resumed do nothing further.
            if (resumed) {
                // Removes every space and apostrophe, so "a b'c" becomes "abc" and a query of only
                // spaces becomes empty.
                String newSearchString = query == null ? null : query.replaceAll("[ ']", "");
                // On the first real query, empty input returns without touching the list;
                // otherwise the footer and adapter are attached once.
                if (footerAdded) {
                    if (TextUtils.isEmpty(newSearchString)) {
                        return;
                    }
                    footerAdded = false;
                    showListView();
                    getListView().addFooterView(footer);
                    setListAdapter(adapter);
                }
                // Cleared query: stops loader 1, resets progress, swaps the list for the empty
                // view and keeps a query-less SearchParams for the same account, mailbox and
                // current tab.
                if (TextUtils.isEmpty(newSearchString)) {
                    if (EmailConfig.DEBUG && Email.isDebug) {
                        Log.d("Email", this + " stopLoading");
                    }
                    getLoaderManager().destroyLoader(1);
                    resetSearchState();
                    getListView().setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    searchParams = new SearchParams(
                            searchParams.accountId, null, tabListener.tabType, searchParams.mailboxId);
                // Every fresh SearchParams gets a limit of 5.
                searchParams.limit = 5;
                } else {
                    showListView();
                    // The same text and tab as the running search need no restart. Example: typing
                    // "ab" and then "a b" strips to the same "ab" and returns here.
                    if (newSearchString.equals(searchParams.query) && tabType == searchParams.searchType) {
                        Log.e("Email", "SearchMoreFooter> same searchParam");
                        return;
                    }
                    resetSearchState();

                    // Built before restartLoader because onCreateLoader reads searchParams; the
                    // tab comes from tabListener, which TabCheckListener updates before calling
                    // here.
                    searchParams = new SearchParams(
                            searchParams.accountId, newSearchString, tabListener.tabType, searchParams.mailboxId);
                searchParams.limit = 5;
                    adapter.setShowCheckboxes(true);
                    adapter.setSearchKeyword(newSearchString);
                    adapter.setFilterType(tabType);

                    if (EmailConfig.DEBUG && Email.isDebug) {
                        Log.d("Email", this + " startLoading");
                    }
                    // restartLoader drops any loader 1 already running and calls onCreateLoader
                    // again, so the new params take effect; results arrive in onLoadFinished.
                    getLoaderManager().restartLoader(
                            1, null, loaderCallbacks);
                    getListView().setSelection(0);

                    // Clears the footer's previous results; the cast picks the list overload for
                    // null.
                    footer.setResults((ArrayList<ShortMessage>) null);
                    footer.setSearchKey(newSearchString, tabListener.tabType);
                }
            }

    }

    /**
     * Returns the progress counters to their idle values and hides the bar, since updateProgress
     * treats -1 as remove.
     */
    final void resetSearchState() {
        resultsLoaded = false;
        pendingProgress = -1;
        resultCount = 0;
        loadedCount = 0;
        totalCount = 0;
        updateProgress(-1);
    }

    public final Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Activity activity) {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onAttach");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);
        // Kept for callbacks that run later, such as back presses and popup inflation.
        activity = getActivity();
        helper = new AsyncRunner.ResourceHelper();
        handler = new DelayedMessageHandler();
        setHasOptionsMenu(false);
        tabListener = new TabCheckListener();
        // Created with no data; messages come later from the loader, saved state or footer pages.
        adapter = new MessageSearchListAdapter(activity, null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onCreateView");
        }
        viewCreated = true;
        // Inflated without a parent; the fragment manager adds the returned view to its container.
        View view = inflater.inflate(R.layout.search_fragment, null);
        searchBar = ViewFinder.findView(view, R.id.search_bar);
        searchBar.setBackgroundColor(getResources().getColor(R.color.alm_actionbar_color));
        ViewFinder.findView(searchBar, R.id.search_divide_line).setVisibility(View.GONE);
        TabCheckListener tabListener = this.tabListener;
        tabListener.tabGroup = (RadioGroup) ViewFinder.findView(view, R.id.search_result_tab);
        tabListener.tabGroup.setOnCheckedChangeListener(tabListener);
        // The listener is set first, so this check calls onCheckedChanged and performSearch; the
        // fragment is not resumed yet, so that call does nothing. The sender tab matches the
        // default tabType of 3.
        tabListener.tabGroup.check(R.id.sender_tab);
        moreProgressContainer = ViewFinder.findView(view, R.id.search_more_progress_container);
        moreProgress = (ProgressBar) ViewFinder.findView(view, R.id.search_more_progress);
        emptyView = (TextView) ViewFinder.findView(view, R.id.empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setFastScrollEnabled(false);
        listView.setOnScrollListener(this);

        listView.setOnItemClickListener(this);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Any touch on the list hides the keyboard; returning false leaves scrolling and clicks to
        // the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchView searchView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
                searchView.hideSoftInput();

                return false;
            }

        });

        // Restores the checked rows and the message list saved in onSaveInstanceState under the
        // same key.
        if (savedInstanceState != null) {
            if (EmailConfig.DEBUG && Email.isDebug) {
                Log.d("Email", this + " restoreInstanceState");
            }
            adapter.restoreCheckedState(savedInstanceState);
            ArrayList<ShortMessage> list = savedInstanceState.getParcelableArrayList("SearchFragment.state.listState");
            adapter.setMessages(list);
        }

        getListView().setDivider(null);
        adapter.setListView(getListView());

        // Passing the list as parent with attach set to false gives the footer list layout params
        // without adding it; performSearch adds it on the first real query.
        footer = (SearchMoreFooter) getActivity().getLayoutInflater().inflate(R.layout.search_more_footer, listView, false);
        footer.setOnSearchMoreListener(searchMoreListener);

        // Touches on the empty view hide the keyboard and, when the finger lifts, go back;
        // returning true consumes them, and any exception is dropped.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    SearchView searchView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
                    searchView.hideSoftInput();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        activity.onBackPressed();
                    }
                } catch (Exception e) {

                }
                return true;
            }
        });

        SearchView searchView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
        searchView.setOnSearchListener(searchListener);
        searchView.showSoftInputDelayed();

    }

    /**
     * Submitted text runs a search with the current tab; cancel behaves like the back key.
     */
    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

        @Override
        public void onSearch(String query) {
            performSearch(query, tabListener.tabType);
        }

        @Override
        public void onCancel() {
            activity.onBackPressed();
        }
    };

    /**
     * Last state passed to onScrollStateChanged; onScroll uses it to spot flings.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private HideScrollbarTask hideScrollbarTask = new HideScrollbarTask();
    private final Timer scrollTimer = new Timer();
    private boolean fastScrollShown = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        adapter.onScrollStateChanged(view, scrollState);
    }

    /**
     * First visible row from the last time the list was not flinging, so during a fling it marks
     * where the fling began.
     */
    private int lastFirstVisible = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shows the fast-scroll thumb once a fling has moved more than three rows from its start.
        // Example: a fling from row 10 to row 14 gives a gap of 4, so the thumb appears; stopping
        // at row 13 gives 3, so it does not.
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING  && Math.abs(firstVisibleItem - lastFirstVisible) > 3) {
            if (!this.fastScrollShown) {
                setFastScrollVisible(true);
            }
        } else if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            this.lastFirstVisible = firstVisibleItem;
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && this.fastScrollShown) {
            }
        }
        // The adapter also gets every scroll event.
        adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Turning this on replaces the platform fast-scroll thumb through reflection on private
     * AbsListView fields. The app drawable becomes the thumb, its minimum size sets the thumb
     * width and height, and the track drawable is cleared. If a field is missing on the running
     * platform, the exception is printed and the plain scroller stays, with fastScrollShown
     * already true. Turning it off only disables fast scroll and clears the flag.
     */
    public final void setFastScrollVisible(boolean visible) {
        try {
            if (visible) {
                this.getListView().setFastScrollEnabled(true);
                this.fastScrollShown = true;
                this.getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                // Reads the list's fast scroller object; the field lookups below are made on its
                // class.
                Field mFastScrollerField = AbsListView.class.getDeclaredField("mFastScroller");
                mFastScrollerField.setAccessible(true);
                Object mFastScroller = mFastScrollerField.get(getListView());

                Field mThumbDrawableField = mFastScrollerField.getType().getDeclaredField("mThumbDrawable");
                mThumbDrawableField.setAccessible(true);
                mThumbDrawableField.get(mFastScroller);

                Drawable fastScrollThumbDrawable = getResources().getDrawable(R.drawable.alm_fast_scrollbar_selector);
                mThumbDrawableField.set(mFastScroller, fastScrollThumbDrawable);

                Field mThumbWField = mFastScrollerField.getType().getDeclaredField("mThumbW");
                mThumbWField.setAccessible(true);
                int mThumbW = (Integer) mThumbWField.get(mFastScroller);
                // Width and height are set to the new drawable's minimum size so the thumb matches
                // it.
                mThumbWField.set(mFastScroller, fastScrollThumbDrawable.getMinimumWidth());

                Field mThumbHField = mFastScrollerField.getType().getDeclaredField("mThumbH");
                mThumbHField.setAccessible(true);
                int mThumbH = (Integer) mThumbHField.get(mFastScroller);
                mThumbHField.set(mFastScroller, fastScrollThumbDrawable.getMinimumHeight());

                Field mTrackDrawableField = mFastScrollerField.getType().getDeclaredField("mTrackDrawable");
                mTrackDrawableField.setAccessible(true);

                mTrackDrawableField.set(mFastScroller, null);
            } else {
                this.getListView().setFastScrollEnabled(false);
                this.fastScrollShown = false;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(android.widget.ListView l, View v, int position, long id) {
        // Marks the tapped row pressed and refreshes the rows before opening the viewer.
        v.setBackgroundResource(R.drawable.alm_list_item_bg_pressed);
        adapter.notifyDataSetChanged();
        ShortMessage searchMessage = (ShortMessage) adapter.getItem(position);
        // Looks up a stored copy by server id; if one exists, its id is copied onto the search
        // result.
        EmailContent.Message message = EmailContent.Message.restoreMessageWithServerId(getActivity(), searchMessage.mServerId);
        if (message != null) {
            searchMessage.mId = message.mId;
        }
        Intent intent = new Intent(activity, MessageViewActivity.class);
        intent.putExtra("QUERY_SHORT_MESSAGE", searchMessage);
        // True only while mId is still 0, that is when no stored copy was found.
        intent.putExtra("IS_SHOW_SEARCH_MESSAGE", searchMessage.mId == 0);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.no_slide);
        // Marks the row read after starting the viewer, reading the message back out of the
        // intent.
        markMessageRead(intent);
        return;
    }


    /**
     * Reverses the empty state that performSearch sets for a cleared query.
     */
    private void showListView() {
        getListView().setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Sets mRead to 1 on every adapter message whose server id matches the opened one, so
     * duplicates are all marked. Null ids or a missing list end early, and errors are reported
     * rather than thrown.
     */
    private void markMessageRead(Intent data) {
        ShortMessage cm = data.getParcelableExtra("QUERY_SHORT_MESSAGE");
        if (cm == null) {
            return;
        }
        try {
            if (cm.mServerId == null || adapter == null || adapter.getMessages() == null) {
                return;
            }
            for (ShortMessage message : adapter.getMessages()) {
                if (message.mServerId != null && message.mServerId.equals(cm.mServerId)) {
                    message.mRead = 1;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    private SearchMoreFooter.OnSearchMoreListener  searchMoreListener = new SearchMoreFooter.OnSearchMoreListener() {

        @Override
        public boolean onSearchMore(String searchKey) {
            // A non-empty key is copied into the search box and false is returned; an empty key is
            // a load-more request.
            if (TextUtils.isEmpty(searchKey)) {
                // 输入框为空的时候，做loadMore的操作
                if (!NetworkChecker.isNetworkAvailable(activity)) {
                    // Offline: the dim popup is built and shown only if none is up, each tap
                    // queues a hide two seconds later, and false is returned.
                    if (cancelPopup == null) {
                        View pv = activity.getLayoutInflater().inflate(R.layout.search_canceled_view, null);
                        cancelPopup = new PopupWindow(pv);
                        cancelPopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Dismissal cancels queued hides and forgets the popup so that a new one
                        // can be built.
                        cancelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                handler.removeMessages(HIDE_CANCEL_POPUP_WINDOW);
                                cancelPopup = null;
                            }
                        });
                        cancelPopup.setTouchable(false);
                        cancelPopup.setFocusable(true);
                        cancelPopup.setOutsideTouchable(true);

                        cancelPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.search_canceled_dim_background_color)));
                        // Centered on the decor view and shifted 50 pixels up.
                        cancelPopup.showAtLocation(activity.getWindow().getDecorView(),
                                Gravity.CENTER, 0, -50);
                    }
                    handler.sendEmptyMessageDelayed(HIDE_CANCEL_POPUP_WINDOW, 2000);
                    return false;
                } else {
                    // Online with an active loader: restart the bar at 10 percent through
                    // updateProgress(0) unless progress is already pending on loaded results, then
                    // mark results loaded; true is returned.
                    if (searchLoader != null) {
                        if (pendingProgress == -1 || !resultsLoaded) {
                            updateProgress(0);
                        }
                        resultsLoaded = true;
                    }
                }

            } else {
                SearchView searchView = (SearchView) ViewFinder.findView(searchBar, R.id.search_container);
                searchView.setSearchText(searchKey);
                return false;
            }
            return true;
        }

        @Override
        public void onMoreLoaded(ArrayList<ShortMessage> nextLoadResults) {
            // A page of 20 or more keeps the footer with more available; fewer results or null
            // hide it. Example: 20 items keep it, 19 hide it.
            if (nextLoadResults != null && nextLoadResults.size() >= 20) {
                footer.setVisibility(View.VISIBLE);
                footer.setHasMore(true);
            } else {
                footer.setVisibility(View.GONE);
                footer.setHasMore(false);
            }
            // Appends rather than replaces, so earlier pages stay in the list.
            if (nextLoadResults != null) {
                adapter.addMessages(nextLoadResults);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgress(int messageCount) {
            updateProgress(messageCount);
        }
    };

    /**
     * Maps the checked tab to a search type and reruns the current query with it.
     */
    private final class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

        public RadioGroup tabGroup;
        /**
         * Search type of the checked tab; 3 is the sender tab, which is also the fallback for
         * unknown ids.
         */
        public int tabType = 3;

        private boolean ignoreChanges = false;

        @Override
        public final void onCheckedChanged(RadioGroup group, int checkedId) {
            // Changes are dropped while ignoreChanges is set.
            if (ignoreChanges) { return; }
            int newTabType = 3;
            switch (checkedId) {
                case R.id.sender_tab:
                    newTabType = 3;
                    break;
                case R.id.subject_tab:
                    newTabType = 2;
                    break;
                case R.id.recipient_tab:
                    newTabType = 4;
                    break;
                case R.id.all_tab:
                    newTabType = 0;
                    break;
                default:
                    break;
            }
            // Stored before performSearch, which builds the new params from this field.
            this.tabType = newTabType;
            SearchFragment.this.performSearch(searchParams.query, newTabType);
        }
    }

    /**
     * Worked values: 0 gives 10, 50 gives 450/10+10=55, and 100 gives 90+10=100. A negative value
     * also restores the list line background. Reaching 100 queues the hide one second later.
     */
    private void updateProgress(int progress) {
        // less than zero: remove progress bar
        if (progress < 0) {
            moreProgress.setVisibility(View.GONE);
            moreProgressContainer.setBackgroundResource(R.drawable.list_line);
            return;
        }

        // map progress to 10..100
        int percent = progress * 9 / 10 + 10;

        // Cancels a hide queued by an earlier 100, so a new run keeps the bar visible.
        handler.removeMessages(MSG_PROGRESS_SUCCESS);
        moreProgressContainer.setBackgroundDrawable(null);
        moreProgress.setVisibility(View.VISIBLE);
        moreProgress.setProgress(percent);
        if (percent >= 100) {
            handler.sendEmptyMessageDelayed(MSG_PROGRESS_SUCCESS, 1000L);
        }
    }

    @Override
    public void onStart() {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onStart");
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onResume");
        }
        super.onResume();
        // From here on, performSearch and onLoadFinished act on results.
        resumed = true;

        // Asks the loader to deliver a pending change, since onLoadFinished skipped any results
        // that came while not resumed.
        if (searchLoader != null) {
            searchLoader.deliverPendingChange();
        }
        // Queues a full row refresh 300 ms later on uiHandler.
        Message msg = new Message();
        msg.what = MSG_REFRESH;
        uiHandler.sendMessageDelayed(msg, 300);
    }

    @Override
    public void onPause() {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onPause");
        }
        // Cleared before super, so loader results that arrive from now on are ignored.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onStop");
        }

        // Cancels the scrollbar task and hides the fast scroller; the task is null afterwards, so
        // a later stop skips it.
        if (hideScrollbarTask != null) {
            hideScrollbarTask.cancel();
            hideScrollbarTask = null;
        }
        setFastScrollVisible(false);
        active = false;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onDestroyView");
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onDestroy");
        }
        // Stops the timer thread; a cancelled Timer cannot schedule again, and this one is final.
        scrollTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onDetach");
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (EmailConfig.DEBUG && Email.isDebug) {
            Log.d("Email", this + " onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
        // Messages go under the key that onActivityCreated reads back; the list scroll state is
        // saved only once a view exists.
        outState.putStringArray("com.alibaba.alimei.messagelist.MessageListAdapter.checkedItems", Utility.toStringArray(adapter.getCheckedIds()));
        outState.putParcelableArrayList("SearchFragment.state.listState", adapter.getMessages());
        if (viewCreated) {
            outState.putParcelable("SearchFragment.state.listViewState", getListView().onSaveInstanceState());
        }
    }

    /**
     * The only way to set listContext and searchParams, whose fields performSearch and the tab
     * listener read.
     */
    public static SearchFragment newInstance(MessageListContext listContext) {
        return new SearchFragment(listContext);
    }

    /**
     * Leaves listContext and searchParams null.
     */
    protected SearchFragment() { }

    private SearchFragment(MessageListContext listContext) {
        this.listContext = listContext;
        searchParams = this.listContext.getSearchParams();
    }

    public final MessageListContext getListContext() {
        return listContext;
    }

    /**
     * We use an inner handler to schedule delayed events to be processed
     * on the UI thread.
     */
    final class DelayedMessageHandler extends Handler {
        private DelayedMessageHandler() { }

        @Override
        public void handleMessage(Message msg) {
            // Drops all delayed work once the fragment is being removed.
            if (isRemoving()) {
                return;
            }

            switch (msg.what) {
                case MSG_PROGRESS_SUCCESS:
                    moreProgressContainer.setBackgroundResource(R.drawable.list_line);
                    moreProgress.setVisibility(View.GONE);
                    break;
                // Falls into default, which does nothing more.
                case HIDE_CANCEL_POPUP_WINDOW:
                    if (cancelPopup != null) {
                        cancelPopup.dismiss();
                        cancelPopup = null;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * The list's click listener is this fragment, set in onActivityCreated, so clicks arrive here
     * and are passed to onListItemClick.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        onListItemClick(getListView(), arg1, arg2, arg3);
    }

    /**
     * Runs on the timer thread, so it posts the change to the UI thread, where list views must be
     * changed.
     */
    private final class HideScrollbarTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setFastScrollVisible(false);
                }

            });
        }

    }

    /**
     * Callbacks for loader 1, the only loader id this fragment uses.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (Email.isDebug) {
                Log.d("Email", SearchFragment.this + " onLoadFinished(messages)");
            }
            // Results are ignored while not resumed; onResume asks the loader again.
            if (!resumed) {
                return;
            }
            searchLoader.deliverPendingChange();
            // A null cursor closes the screen through a back press posted to the UI thread, and
            // any failure is reported.
            if (data == null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                activity.onBackPressed();
                            } catch (Exception e) {
                                ExceptionReporter.report(e);
                            }
                        }
                    });
                }
            } else {
                // Replaces the whole list with the rows built from the new cursor.
                adapter.replaceMessages(ShortMessage.buildMailItemFromCursor(data));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            MessageListContext listContext = getListContext();
            if (EmailConfig.DEBUG && Email.isDebug) {
                Log.d("Email", SearchFragment.this + " onCreateLoader(messages) listContext=" + listContext);
            }
            // Reads the current searchParams, so performSearch must assign them before
            // restartLoader.
            searchLoader = MessagesAdapter.createSearchLoader(getActivity(), listContext, searchParams);
            // Spaces reloads of the loader at least 500 ms apart.
            searchLoader.setUpdateThrottle(500);
            return searchLoader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (EmailConfig.DEBUG && Email.isDebug) {
                Log.d("Email", SearchFragment.this + " onLoaderReset(messages)");
            }
            // Clears the list and the progress state when the loader is dropped, as destroyLoader
            // in performSearch does.
            adapter.replaceMessages((List<ShortMessage>) null);
            resetSearchState();
        }
    };
}
