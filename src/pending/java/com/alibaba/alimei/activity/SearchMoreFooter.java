/*
 * Footer for a mail search list that offers to load more results from the server page by page and
 * suggests up to five contacts as filters. startSearch resets paging. A click on the remote
 * container runs searchRemote, which requests 20 mails at a time and reports progress, results or
 * errors through OnSearchMoreListener. Each request is tagged with a token object, so answers for
 * a search that startSearch has since reset are dropped. setFilter looks up contacts
 * asynchronously and fills the candidate buttons, whose clicks pass the contact's email back to
 * the listener.
 */
package com.alibaba.alimei.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.base.contact.ContactSearchListener;
import com.alibaba.alimei.base.contact.ContactSearchManager;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.contact.SearchContactModel;
import com.alibaba.alimei.sdk.utils.HighlightUtils;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreFooter extends LinearLayout implements View.OnClickListener {
    private static final String TAG = SearchMoreFooter.class.getSimpleName();

    private OnSearchMoreListener listener;
    /**
     * Count of server pages that returned mails; the next request starts at pageIndex * 20.
     */
    private int pageIndex;
    /**
     * -1 selects the plain status texts; any value of 0 or more selects the texts formatted with
     * resultCount and totalCount.
     */
    private int totalCount = -1;
    private int resultCount=0;
    private MailSearchResultModel.MailSearchType searchType;
    private String keyword;
    /**
     * Latest filter passed to setFilter, used to discard contact results that arrive for an older
     * filter.
     */
    private String currentFilter;
    /**
     * Token of the remote search in flight, or null when none is pending.
     */
    private Object pendingSearch;

    private View remoteContainer;
    private TextView remoteTextView;
    private View progressContainer;
    private TextView searchingText;

    private View candidateContainer;
    /**
     * Five fixed slots, which also cap how many contact candidates can be shown.
     */
    private Button[] candidateButtons = new Button[]{null, null, null, null, null};
    /**
     * Read once after inflation; every server search goes to this account's mail API.
     */
    private String accountName;

    public SearchMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchMoreFooter(Context context) {
        this(context, null);
    }
    
    public void startSearch(final String keyword, final MailSearchResultModel.MailSearchType searchType) {
        this.pageIndex = 0;
        // Dropping the token makes any answer still on its way for the old search fail the token
        // check and be ignored, and it lets a new request start at once.
        this.pendingSearch = null;
        this.keyword = keyword;
        this.searchType = searchType;
        this.showContinue();
    }

    public void setOnSearchMoreListener(final OnSearchMoreListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All views are looked up here, so they are null until the layout has been inflated, and
        // the show and candidate methods must not run before that.
        remoteContainer = findViewById(R.id.search_remote_container);
        remoteTextView = (TextView) findViewById(R.id.search_remote_textview);
        progressContainer = findViewById(R.id.search_remote_progress_container);
        searchingText = (TextView) findViewById(R.id.searching_text);

        candidateContainer = findViewById(R.id.search_candidate_container_inner);
        candidateButtons[0] = (Button) findViewById(R.id.candidate_filter0);
        candidateButtons[1] = (Button) findViewById(R.id.candidate_filter1);
        candidateButtons[2] = (Button) findViewById(R.id.candidate_filter2);
        candidateButtons[3] = (Button) findViewById(R.id.candidate_filter3);
        candidateButtons[4] = (Button) findViewById(R.id.candidate_filter4);

        remoteContainer.setOnClickListener(this);
        candidateButtons[0].setOnClickListener(this);
        candidateButtons[1].setOnClickListener(this);
        candidateButtons[2].setOnClickListener(this);
        candidateButtons[3].setOnClickListener(this);
        candidateButtons[4].setOnClickListener(this);
        accountName = AlimeiSdk.getAccountApi().getCurrentAccountName();
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void showSearching() {
        remoteContainer.setVisibility(View.VISIBLE);
        remoteTextView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        String statusText = getResources().getString(R.string.search_more_on_server_searching);
        // For example, with resultCount 20 and totalCount 45 the two-number string is formatted
        // with 20 and 45 in that order.
        if (totalCount >= 0) {
            statusText = getResources().getString(R.string.search_more_on_server_searching_1_2,resultCount,totalCount);
        }
        searchingText.setText(statusText);
    }

    public void showContinue() {
        remoteContainer.setVisibility(View.VISIBLE);
        remoteTextView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);

        String statusText = getResources().getString(R.string.search_more_on_server_continue);
        if (totalCount >= 0) {
            statusText = getResources().getString(R.string.search_more_on_server_continue_1_2,resultCount,totalCount);
        }
        remoteTextView.setText(statusText);
    }

    public void showFinished(boolean flag) {
        remoteContainer.setVisibility(View.VISIBLE);
        remoteTextView.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        // true shows the finished text, false the finished-with-no-more-data text.
        remoteTextView.setText(flag ? R.string.search_more_on_server_finished : R.string.search_more_on_server_finished_no_more_data);
    }

    public void setCandidateEntries(ArrayList<CandidateEntry> entries) {
        // No entries hides the whole candidate row.
        if (entries == null || entries.size() == 0) {
            candidateContainer.setVisibility(View.GONE);
        } else {
            int i;
            candidateContainer.setVisibility(View.VISIBLE);
            // Buttons beyond the entry count are hidden; with 3 entries, buttons 0 to 2 show and 3
            // and 4 are gone, and entries past the fifth are never shown.
            for (i = 0; i < candidateButtons.length; i += 1) {
                if (i < entries.size()) {
                    CandidateEntry candidate = entries.get(i);
                    candidateButtons[i].setVisibility(View.VISIBLE);
                    candidateButtons[i].setTag(entries.get(i));
                    final CharSequence highlightCharSequence = entries.get(i).highlight;
                    candidateButtons[i].setText(highlightCharSequence);

                    // The tag carries the entry so that onClick can read its email.
                    candidateButtons[i].setTag(candidate);
                } else {
                    candidateButtons[i].setVisibility(View.GONE);
                }
            }
        }
    }

    public void setFilter(final String filter) {
        currentFilter = filter;
        // Results come back through the callback; only searchFromLocal is handled here.
        ContactSearchManager.getInstance().searchContacts(
                filter,
                new ContactSearchListener() {
                    @Override
                    public void searchFromLocal(String key, List<SearchContactModel> searchResultList) {
                        super.searchFromLocal(key, searchResultList);
                        // A key that differs from currentFilter belongs to an earlier call, so its
                        // results would replace newer candidates and are skipped.
                        if (key != null && key.equals(currentFilter)) {
                            setCandidateEntries(buildCandidateEntries(searchResultList, filter, candidateButtons.length));
                        }
                    }
                });
    }

    /**
     * Takes at most maxlen contacts in list order and makes each one a CandidateEntry highlighted
     * with filter; null or empty input gives an empty list.
     */
    private ArrayList<CandidateEntry> buildCandidateEntries(List<SearchContactModel> contacts, String filter, int maxlen) {
        int i = 0;
        ArrayList<CandidateEntry> entries = new ArrayList<CandidateEntry>();
        if (contacts != null && contacts.size() > 0) {
            for (SearchContactModel contact : contacts) {
                if (i >= maxlen) {
                    break;
                }
                i += 1;
                // The title is the email when the name is empty, the name when the email is empty,
                // and otherwise the name followed by the email in parentheses, as N(E).
                final String title = TextUtils.isEmpty(contact.name) ? contact.email : (TextUtils.isEmpty(contact.email) ? contact.name : contact.name + "(" + contact.email + ")");
                entries.add(new CandidateEntry(contact.name, contact.email, title, filter));
            }
        }
        return entries;
    }

    private void searchRemote() {
        // Only one server request runs at a time; clicks while one is pending do nothing.
        if (this.pendingSearch != null) {
            return;
        }
        final Object token = new Object();
        this.pendingSearch = token;
        if (this.listener != null) {
            // A null filter asks for a plain remote search; a true answer from the listener
            // switches the footer into the searching state.
            if (this.listener.onSearchRequested(null)) {
                this.showSearching();
            }
        }
        this.notifyProgress(20);
        // Asks for 20 mails at offset pageIndex * 20, so with pageIndex 2 the request covers
        // results 40 to 59.
        DisplayNameCacheProvider.getMailApi(this.accountName).searchMailFromServer(keyword, searchType, 20, pageIndex * 20, new SDKListener<MailSearchResultModel> () {
            @Override
            public void onException(SdkException sdkException) {
                // An exception for a token that is no longer current is ignored; otherwise the
                // token is cleared so that another search can start.
                if (SearchMoreFooter.this.pendingSearch != token) {
                    return;
                }
                SearchMoreFooter.this.pendingSearch = null;
                if (SearchMoreFooter.this.listener != null) {
                    SearchMoreFooter.this.listener.onSearchError();
                }
            }

            @Override
            public void onSuccess(MailSearchResultModel mailSearchResultModel) {
                this.handleSearchResult(mailSearchResultModel);
            }

            public void handleSearchResult(MailSearchResultModel result) {
                if (SearchMoreFooter.this.pendingSearch != token) {
                    return;
                }
                SearchMoreFooter.this.pendingSearch = null;
                SearchMoreFooter.this.notifyProgress(100);
                // The page advances only when mails came back, so an empty page leaves the next
                // request at the same offset.
                if (result.mails != null && result.mails.size() > 0) {
                    SearchMoreFooter.this.pageIndex = SearchMoreFooter.this.pageIndex + 1;
                }
                if (SearchMoreFooter.this.listener != null) {
                    // The mail list is passed on as received and may be null or empty.
                    SearchMoreFooter.this.listener.onSearchResult(result.mails);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_remote_container:
            case R.id.search_remote_textview:
                this.searchRemote();
                break;
            case R.id.candidate_filter0:
            case R.id.candidate_filter1:
            case R.id.candidate_filter2:
            case R.id.candidate_filter3:
            case R.id.candidate_filter4:
                // The tag was set by setCandidateEntries; the entry's email becomes the filter,
                // and the listener's return value is ignored here.
                final CandidateEntry entry = (CandidateEntry) v.getTag();
                if (this.listener != null) {
                    this.listener.onSearchRequested(entry.email);
                }
                break;
            default:
                break;
        }    
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Interface for a class that recives search event
     *
     */
    public interface OnSearchMoreListener {
        /**
         * Do remote search
         * 
         * @param filter
         *            A string to filter the search result
         * @return True to show the searching state.
         */
        boolean onSearchRequested(final String filter);

        /**
         * When the search is in progress.
         * 
         * @param percentage
         *            of the search, ranging from 0 to 100
         */
        void onProgress(int percentage);

        /**
         * When the search is done.
         * @param result - search result
         */
        void onSearchResult(List<MailSearchModel> result);
        /**
         * Called when the server search fails, after the pending token has been cleared.
         */
        void onSearchError();
    }

    /**
     * Contact candidate shown as a search filter.
     *
     */
    public static class CandidateEntry {
        public final String name;
        public final String email;
        public final String displayName;
        /**
         * displayName with occurrences of key highlighted by HighlightUtils, or displayName
         * unchanged when key is empty.
         */
        public final CharSequence highlight;

        public CandidateEntry(final String name, final String email, final String displayName, final String key) {
            // Null name, email and display name are stored as empty strings.
            this.name = (name == null ? "" : name);
            this.email = (email == null ? "" : email);
            this.displayName = (displayName == null ? "" : displayName);
            // Create the highlighted candidate text.
            this.highlight = !TextUtils.isEmpty(key) ? HighlightUtils.highlight(displayName, key) : displayName;
        }

        @Override
        public int hashCode() {
            // Only email feeds the hash, matching equals, so candidates with the same email but
            // different names count as equal.
            return email == null ? 0 : email.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            // The same instance is equal; null or a different hash is unequal; otherwise a
            // CandidateEntry with an equal email is equal and any other type is not.
            boolean ret = (object == this);
            if (!ret) {
                if (object == null) {
                    // do nothing
                } else if (hashCode() != object.hashCode()) {
                    // do nothing
                } else {
                    if (object instanceof CandidateEntry) {
                        CandidateEntry ohter = (CandidateEntry)object;
                        if (ohter.email == null || email == null) {
                            ret = false;
                        } else {
                            ret = email.equals(ohter.email);
                        }
                    }
                }
            }
            return ret;
        }
    }
}
