/*
 * Footer view for a mail result list that pages through a server-side search and offers up to five
 * contact candidates. setSearchParams resets paging for a new keyword and type, and tapping the
 * remote container calls loadMore. loadMore requests 20 mails at offset pageIndex × 20 and reports
 * progress, results or failure to a SearchMoreListener. setFilter queries contacts for a keyword
 * and fills the candidate buttons with highlighted name and email text; tapping one passes its
 * email to the listener. A token in pendingSearch lets only the current request deliver its
 * callback, and showSearching, showContinue and showFinished switch the footer between its visible
 * states.
 */
package com.alibaba.alimei.ui.library.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.biz.base.ui.library.contact.ContactManager;
import com.alibaba.alimei.biz.base.ui.library.contact.ContactQueryCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.ui.library.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import app.account.api.Callback2;
import app.account4.AlimeiSdkProxy;
import app.util2.TextHighlighter;

/**
 * 该View用于显示加载更多的item
 *
 */
public class SearchMoreFooter extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "SearchMoreFooter";

    private TextView remoteTextView;
    private View remoteContainer;
    private View progressContainer;
    private TextView searchingTextView;

    private View candidateContainer;
    /**
     * Fixed at five; buildCandidates is capped at this length, and setCandidateEntries hides any
     * button without an entry.
     */
    private Button[] candidateButtons = new Button[5];

    /**
     * Number of non-empty pages received; loadMore multiplies it by 20 to get the request offset.
     */
    private int pageIndex;
    private String searchKey;
    private String accountName;
    private MailSearchResultModel.MailSearchType searchType;
    /**
     * Token of the server search in flight, or null when none is pending.
     */
    private Object pendingSearch;

    public SearchMoreFooter(Context context) {
        this(context, null);
    }

    public SearchMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchParams(String searchKey, MailSearchResultModel.MailSearchType searchType) {
        // A new search resets paging and drops the pending token, so a reply to an earlier request
        // fails the token check and is ignored.
        this.pageIndex = 0;
        this.pendingSearch = null;
        this.searchKey = searchKey;
        this.searchType = searchType;
        showContinue();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        remoteContainer = findViewById(ResourceIds.id.search_remote_container);
        remoteTextView = (TextView) findViewById(ResourceIds.id.search_remote_textview);
        progressContainer = findViewById(ResourceIds.id.search_remote_progress_container);
        searchingTextView = (TextView) findViewById(ResourceIds.id.searching_text);

        candidateContainer = findViewById(ResourceIds.id.search_candidate_container_inner);

        candidateButtons[0] = (Button) findViewById(ResourceIds.id.candidate_filter0);
        candidateButtons[1] = (Button) findViewById(ResourceIds.id.candidate_filter1);
        candidateButtons[2] = (Button) findViewById(ResourceIds.id.candidate_filter2);
        candidateButtons[3] = (Button) findViewById(ResourceIds.id.candidate_filter3);
        candidateButtons[4] = (Button) findViewById(ResourceIds.id.candidate_filter4);

        remoteContainer.setOnClickListener(this);
        candidateButtons[0].setOnClickListener(this);
        candidateButtons[1].setOnClickListener(this);
        candidateButtons[2].setOnClickListener(this);
        candidateButtons[3].setOnClickListener(this);
        candidateButtons[4].setOnClickListener(this);

        // The account is fixed at inflation; every later server search runs against it.
        this.accountName  = AlimeiSdkProxy.getAccountApi().getCurrentAccountName();
    }

    public void setOnSearchMoreListener(SearchMoreListener listener) {
        this.listener = listener;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showSearching() {
        remoteContainer.setVisibility(VISIBLE);
        remoteTextView.setVisibility(GONE);
        progressContainer.setVisibility(VISIBLE);
        String searchingText = getResources().getString(ResourceIds.string.search_more_on_server_searching);
        // While totalCount is below 0 the plain text is used; otherwise currentCount and
        // totalCount, for example 20 and 87, are formatted into the _1_2 string.
        if (totalCount >= 0) {
            searchingText = getResources().getString(ResourceIds.string.search_more_on_server_searching_1_2, currentCount, totalCount);
        }
        searchingTextView.setText(searchingText);
    }

    public void showContinue() {
        remoteContainer.setVisibility(VISIBLE);
        remoteTextView.setVisibility(VISIBLE);
        progressContainer.setVisibility(GONE);
        String continueText = getResources().getString(ResourceIds.string.search_more_on_server_continue);
        if (totalCount >= 0) {
            continueText = getResources().getString(ResourceIds.string.search_more_on_server_continue_1_2, currentCount, totalCount);
        }
        remoteTextView.setText(continueText);
    }

    public void showFinished(boolean hasData) {
        remoteContainer.setVisibility(VISIBLE);
        remoteTextView.setVisibility(VISIBLE);
        progressContainer.setVisibility(GONE);
        if (hasData) {
            remoteTextView.setText(ResourceIds.string.search_more_on_server_finished);
        } else {
            remoteTextView.setText(ResourceIds.string.search_more_on_server_finished_no_more_data);
        }
    }

    private String filterKeyword;
    public void setFilter(final String keyword) {
        // Recorded before the query, so a slower reply for an older keyword no longer matches and
        // is discarded in the callback.
        this.filterKeyword = keyword;
        ContactManager.getInstance().searchContacts(keyword, new ContactQueryCallback() {
            @Override
            public void onContactsSearched(String name, List<SearchContactModel> list) {
                super.onContactsSearched(name, list);
                // 只处理最近一次过滤关键字的结果
                if (filterKeyword != null && filterKeyword.equals(name)) {
                    setCandidateEntries(buildCandidates(list, keyword, candidateButtons.length));
                }
            }
        });

    }

    /**
     * Counts shown by the searching and continue texts; totalCount starts at -1, which selects the
     * texts without counts.
     */
    private int currentCount, totalCount = -1;

    public void setCandidateEntries(ArrayList<CandidateEntry> candidateEntries) {
        // Null or empty hides the whole candidate row; otherwise button i shows entry i, and
        // buttons past the list size are hidden, so three entries leave buttons 3 and 4 gone.
        if (candidateEntries == null || candidateEntries.size() == 0) {
            candidateContainer.setVisibility(GONE);
        } else {
            candidateContainer.setVisibility(VISIBLE);
            for (int i = 0; i < candidateButtons.length; i++) {
                if (i < candidateEntries.size()) {
                    CandidateEntry candidate = candidateEntries.get(i);
                    candidateButtons[i].setVisibility(VISIBLE);
                    // The tag carries the whole entry so that onClick can read its email.
                    candidateButtons[i].setTag(candidateEntries.get(i));
                    CharSequence hightlight = candidateEntries.get(i).highlightedText;
                    candidateButtons[i].setText(hightlight);
                    candidateButtons[i].setTag(candidate);
                } else {
                    candidateButtons[i].setVisibility(GONE);
                }
            }
        }

    }

    private ArrayList<CandidateEntry> buildCandidates(
            List<SearchContactModel> src, String keyword, int limit) {
        ArrayList<CandidateEntry> candidates = new ArrayList<CandidateEntry>();
        // Null or empty input yields an empty list, which setCandidateEntries turns into a hidden
        // row.
        if (src == null || src.size() <= 0) {
            return candidates;
        }

        int i = 0;
        for (SearchContactModel item : src) {
            // Stops after limit entries and keeps the source order.
            if (i >= limit) {
                break;
            }
            ++i;
            String displayText;
            // Display text is the email when the name is empty, the name when the email is empty,
            // and both otherwise, so name N with email e gives N(e).
            if (TextUtils.isEmpty(item.name)) {
                displayText = item.email;
            } else {
                displayText = TextUtils.isEmpty(item.email) ? item.name : item.name + "(" + item.email + ")";
            }
            candidates.add(new CandidateEntry(item.name, item.email, displayText, keyword));
        }
        return candidates;
    }

    public static class CandidateEntry {
        public final String name;
        public final String email;
        public final String displayText;
        public final CharSequence highlightedText;

        public CandidateEntry(String name, String email, String displayText, String keyword) {
            // Null fields become empty strings, so email is never null after construction.
            this.name = name == null ? "" : name;
            this.email = email == null ? "" : email;
            this.displayText = displayText == null ? "" : displayText;
            // The keyword is highlighted in the display text only when it is non-empty; otherwise
            // the plain text is kept.
            this.highlightedText = (!TextUtils.isEmpty(keyword)) ? TextHighlighter.highlight(displayText, keyword) : displayText;
        }

        @Override
        public int hashCode() {
            // hashCode and equals both rest on email alone, so two entries with the same email are
            // equal whatever their names, including two with empty emails.
            return email == null ? 0 : email.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o == null) {
                return false;
            } else if (this.hashCode() != o.hashCode()) {
                return false;
            }
            if (o instanceof CandidateEntry) {
                CandidateEntry other = (CandidateEntry) o;
                return other.email == null || email == null ? false : email.equals(other.email);
            }
            return false;
        }
    }

    private SearchMoreListener listener;

    public interface SearchMoreListener {

        /**
         * Invoked before a server search starts (with null) and when a candidate is picked (with its email).
         *
         * @return true to show the searching state
         */
        boolean onBeforeSearch(String screenTitle);

        /**
         * Receives the mails of one server page; the list may be null, which the success path
         * checks before counting.
         */
        void onSearchResults(List<MailSearchModel> list);

        /**
         * 加载更多的搜索进度
         */
        void onSearchProgress(int progress);

        void onSearchFailed();

    }

    private void loadMore() {
        // Only one server request runs at a time; taps made while one is pending are ignored.
        if (pendingSearch != null) {
            return;
        }
        // A fresh object identifies this request; once setSearchParams clears pendingSearch or a
        // newer request replaces it, this request's callbacks return early.
        final Object token = new Object();
        pendingSearch = token;
        if (this.listener != null) {
            // The listener's return value decides whether the footer switches to its searching
            // state.
            if (this.listener.onBeforeSearch(null)) {
                showSearching();
            }
        }
        // Progress is reported as 20 when the request starts and as 100 on success; a failure
        // sends no further progress.
        notifyProgress(20);

        Callback2<MailSearchResultModel> callback = new Callback2<MailSearchResultModel>() {
            @Override
            public void onSuccess(MailSearchResultModel searchResult) {
                if (pendingSearch != token) {
                    return;
                }
                pendingSearch = null;
                notifyProgress(100);
                // pageIndex advances only on a non-empty page, so after an empty reply the next
                // request uses the same offset.
                if (searchResult.mails != null && searchResult.mails.size() > 0) {
                    pageIndex++;
                }
                if (listener != null) {
                    listener.onSearchResults(searchResult.mails);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                if (pendingSearch != token) {
                    return;
                }
                pendingSearch = null;
                if (listener != null) {
                    listener.onSearchFailed();
                }
            }
        };
        // Requests 20 mails starting at pageIndex × 20, so the third page asks for offset 40; the
        // search type is sent as its enum ordinal.
        AlimeiSdkProxy.getMailApi(accountName).searchMailFromServer(searchKey, searchType.ordinal(), 20, pageIndex * 20, callback);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (ResourceIds.id.search_remote_container == viewId
                || ResourceIds.id.search_remote_textview == viewId) {
            loadMore();
        } else if (ResourceIds.id.candidate_filter0 == viewId
                || ResourceIds.id.candidate_filter1 == viewId
                || ResourceIds.id.candidate_filter2 == viewId
                || ResourceIds.id.candidate_filter3 == viewId
                || ResourceIds.id.candidate_filter4 == viewId) {
            // A candidate button passes its entry's email; the listener's return value is not used
            // here, so no searching state is shown.
            CandidateEntry tag = (CandidateEntry) v.getTag();
            if (listener != null) {
                listener.onBeforeSearch(tag.email);
            }
        }
    }

    private void notifyProgress(int process) {
        if (this.listener != null) {
            this.listener.onSearchProgress(process);
        }
    }

}
