/*
 * Runs attachment search in two stages: requestSearch asks the local store for pages of 80 and
 * delivers them to pageSearchCallback, and startLoadingMore asks the server for pages of 20,
 * starting at currentPage, and delivers them to serverSearchCallback. Each callback drops a
 * response whose keyword no longer matches searchKeyword and skips attachments the adapter already
 * holds before handing the rest to appendResults. appendResults sets the footer, then adds to or
 * replaces the adapter's items, then calls switchViewState. hasMoreResults and currentPage carry
 * paging state between calls, and state 0 resets both along with the adapter.
 */
package com.alibaba.alimei.ui.library.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.AttachmentModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchResultModel;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.MailPageRouter;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.adapter.AttachmentSearchAdapter;
import com.alibaba.alimei.ui.library.search.api.MailSearchApi;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;
import com.alibaba.mail.base.widget.MatProgressWheel;

import app.account.api.Callback2;
import app.util2.ViewUtils2;
import app.log4.Logger2;

import app.account4.AlimeiSdkProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CMailAttachmentSearchFragment extends CMailBaseSearchFragment {
    private AttachmentSearchAdapter attachmentAdapter;

    /**
     * The response map is keyed by the keyword it was searched with; only that key decides whether
     * the list is still wanted.
     */
    private Callback2<Map<String, List<MailAttachmentSearchModel>>> pageSearchCallback = new Callback2<Map<String, List<MailAttachmentSearchModel>>>() {

        @Override
        public void onSuccess(Map<String, List<MailAttachmentSearchModel>> values) {
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }

            // This runs before the keyword check, so a stale response still turns the footer on
            // and makes it visible.
            resultListView.setFooterEnabled(true);
            if(moreFooterView != null && moreFooterView.getVisibility() != View.VISIBLE) {
                moreFooterView.setVisibility(View.VISIBLE);
            }
            List<MailAttachmentSearchModel> models = null;
            String key = null;
            if (values != null && !values.isEmpty()) {
                Iterator<Map.Entry<String, List<MailAttachmentSearchModel>>> iterator =
                        values.entrySet().iterator();
                // Only the first entry is read; any further entries in the map are ignored.
                if (iterator.hasNext()) {
                    Map.Entry<String, List<MailAttachmentSearchModel>> entry = iterator.next();
                    key = entry.getKey();
                } else {
                    key = null;
                }

                if (key != null) {
                    models = values.get(key);
                }
            }

            // Example: the user typed "pdf", then "pdfx"; a late "pdf" response has key "pdf",
            // which differs from searchKeyword "pdfx", so it is dropped. A null or empty map
            // leaves key null, which only matches a null searchKeyword.
            if (!TextUtils.equals(key, searchKeyword)) {
                return;
            }

            List<MailAttachmentSearchModel> resultList = new ArrayList<MailAttachmentSearchModel>();
            if (models != null && !models.isEmpty()) {
                for (MailAttachmentSearchModel model : models) {
                    // skip attachments the adapter already holds
                    if (model != null && model.attachmentModel != null) {
                        if (!attachmentAdapter.isAttachmentCollected(model.serverId, model.attachmentModel.attachmentId)) {
                            resultList.add(model);
                        }
                    }
                }
            }
            // 80 matches the page size asked for in requestSearch, so the foot view shows only
            // when the filtered list still has at least 80 items. Local results end in state 2.
            appendResults(resultList, 80, false);
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            Logger2.errorWithThrowable("CMailAttachmentSearchFragment", exception);
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }

            switchViewState(2);
        }
    };

    /**
     * Handles a server page: a null value or a keyword mismatch is ignored, and searchStarted is
     * cleared only after both checks pass.
     */
    private Callback2<MailAttachmentSearchResultModel> serverSearchCallback = new Callback2<MailAttachmentSearchResultModel>() {
        @Override
        public void onSuccess(MailAttachmentSearchResultModel value) {
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }

            if (value == null) {
                return;
            }

            if (!TextUtils.equals(searchKeyword, value.searchKey)) {
                return;
            }

            searchStarted = false;
            loadingProgress.setVisibility(View.GONE);
            loadMoreTextView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.VISIBLE);
            List<MailAttachmentSearchModel> models = value.getSearchList();
            if (models != null && !models.isEmpty()) {
                List<MailAttachmentSearchModel> dataList = value.getSearchList();
                List<MailAttachmentSearchModel> resultList = new ArrayList<MailAttachmentSearchModel>();
                for (MailAttachmentSearchModel model : dataList) {
                    // Server results can repeat attachments that are already listed from the local
                    // search; those are skipped.
                    if (attachmentAdapter.isAttachmentCollected(model.serverId,
                            model.attachmentModel.attachmentId)) {
                        continue;
                    }

                    resultList.add(model);
                }
                appendResults(resultList, 20, true);

                // The offset advances by the response's mail count, not by the number of
                // attachments added. Example: currentPage 0 and a mail count of 7 make the next
                // startLoadingMore request start at 7.
                currentPage += value.getMailCount();

                return;
            }

            // An empty server page hides the footer without removing it from the list, then shows
            // state 3.
            if (moreFooterView.getVisibility() != View.INVISIBLE) {
                moreFooterView.setVisibility(View.INVISIBLE);
            }

            switchViewState(3);
        }

        @Override
        public void onException(AlimeiSdkException exception) {
            Logger2.errorWithThrowable("CMailAttachmentSearchFragment", exception);
            if (ViewUtils2.isActivityFinished(getActivity())) {
                return;
            }

            switchViewState(2);
        }
    };

    /**
     * requestSize is the page size of the request, used to decide whether another page may exist.
     * Example: 20 server items with requestSize 20 show the foot view, and 19 hide it. An empty or
     * null list leaves the adapter unchanged. Otherwise hasMoreResults picks between appending and
     * replacing.
     */
    private void appendResults(List<MailAttachmentSearchModel> models, int requestSize, boolean fromServer) {
        int modelSize = models == null ? 0 : models.size();
        if (modelSize >= requestSize) {
            resultListView.setFootViewVisble(true);
        } else {
            resultListView.setFootViewVisble(false);
        }

        if (models != null && !models.isEmpty()) {
            if (hasMoreResults) {
                attachmentAdapter.addItems(models);
            } else {
                attachmentAdapter.setItems(models);
            }
        }

        if (fromServer) {
            switchViewState(3);
        } else {
            switchViewState(2);
        }
    }

    @Override
    protected void initAdapterViews() {
        // Turns on the id tracking that the callbacks query through isAttachmentCollected and that
        // state 0 clears.
        attachmentAdapter = new AttachmentSearchAdapter(getActivity());
        attachmentAdapter.setCollectAttachmentIds(true);
    }

    @Override
    protected void initSubViews(View parent) {
        // The footer is inflated without a parent and stays INVISIBLE until results arrive. It is
        // attached to the list only when isAccountAllowed is true, although the other methods
        // still change its visibility in either case.
        moreFooterView = View.inflate(parent.getContext(), LayoutIds2.search_footer, null);

        footerTextView = (TextView) findViewIn(moreFooterView, android.R.id.text1);
        loadingProgress = (MatProgressWheel) findViewIn(moreFooterView, android.R.id.progress);
        loadMoreTextView = (TextView) findViewIn(moreFooterView, android.R.id.icon);

        moreFooterView.setVisibility(View.INVISIBLE);

        if (isAccountAllowed()) {
            resultListView.addFooter(moreFooterView);
        }
    }

    @Override
    protected void requestSearch(String keyword, int page) {
        footerTextView.setText(UiResourceIds.search_footer_text);
        attachmentAdapter.setKeyword(keyword);
        // The page comes from the caller, and getInitialPage supplies the adapter's item count for
        // it. The keyword is passed to the adapter before the request is sent.
        AlimeiSdkProxy.getMailApi(accountName).searchLocalAttachmentByPage(keyword, page, 80, pageSearchCallback);
    }

    @Override
    protected void startLoadingMore() {
        super.startLoadingMore();

        // Setting this before the request makes appendResults add server items to the local
        // results instead of replacing them.
        hasMoreResults = true;
        AlimeiSdkProxy.getMailApi(accountName).searchAttachmentFromServer(searchKeyword, 20, currentPage, serverSearchCallback);
    }

    @Override
    protected void switchViewState(int state) {
        super.switchViewState(state);

        // State 0 starts a new search. Clearing the collected ids stops the previous search's
        // attachments from filtering out the new results. Resetting currentPage and hasMoreResults
        // makes the next results replace the list and server paging start from 0.
        if (0 == state) {
            attachmentAdapter.setItems(null);
            attachmentAdapter.clearAttachmentIds();

            resultListView.setVisibility(View.VISIBLE);
            resultTitleView.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            loadMoreTextView.setVisibility(View.VISIBLE);

            hasMoreResults = false;
            currentPage = 0;
            if (moreFooterView.getVisibility() == View.VISIBLE) {
                moreFooterView.setVisibility(View.INVISIBLE);
            }
        } else if (2 == state) {
            // When the account is allowed, the list stays visible even if it is empty. Otherwise
            // the title view replaces the list while the adapter has no items.
            if (isAccountAllowed()) {
                resultTitleView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            } else {
                if (attachmentAdapter.getCount() <= 0) {
                    resultTitleView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                } else {
                    resultTitleView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                }
            }

            emptyHintView.setVisibility(View.GONE);
            if (moreFooterView.getVisibility() != View.VISIBLE) {
                moreFooterView.setVisibility(View.VISIBLE);
            }
        } else if (1 == state) {
            // State 1 shows the empty hint in place of the list only when the adapter has no
            // items, and it never touches the footer.
            if (attachmentAdapter.getCount() <= 0) {
                emptyHintView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                emptyHintView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            resultTitleView.setVisibility(View.GONE);
        } else if (3 == state) {
            // State 3, which ends every server response, shows the title view in place of an empty
            // list and makes the footer visible again.
            if (attachmentAdapter.getCount() <= 0) {
                resultTitleView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                resultTitleView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
            emptyHintView.setVisibility(View.GONE);
            if (moreFooterView.getVisibility() != View.VISIBLE) {
                moreFooterView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MailAttachmentSearchModel) {
            MailAttachmentSearchModel model = (MailAttachmentSearchModel) item;
            AttachmentModel attachmentModel = model.attachmentModel;
            // After the preview opens, the keyword is saved as history type 6, the same type that
            // getHistoryType returns and that getHistoryModels reads. Nothing is saved if the
            // search API is null.
            MailPageRouter.openAttachmentPreviewSingle(activity, accountName, model.serverId, attachmentModel, model.headerModel);

            MailSearchApi mailSearchApi = AliMailSDK.getMailSearchApi(accountName);
            if (mailSearchApi != null) {
                mailSearchApi.saveHistory(6, searchKeyword, null);
            }
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        return attachmentAdapter;
    }

    @Override
    protected int getSearchHintRes() {
        return UiResourceIds.attachment_search_hint;
    }

    @Override
    protected List<MailSearchHistoryModel> getHistoryModels() {
        return historyDisplayer.getTypeDatas(6);
    }

    @Override
    protected int getHistoryType() {
        return 6;
    }

    @Override
    protected int getInitialPage() {
        // The starting page is the number of items already shown. It is 0 after a state 0 reset.
        return attachmentAdapter.getCount();
    }
}
