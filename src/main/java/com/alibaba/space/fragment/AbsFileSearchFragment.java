/*
 * Base for screens that search a space's files by keyword and show the results in pages, loading
 * more as the list scrolls. Arguments are read in onCreate and views are found when the content
 * view is created. Listeners and the subclass adapter from initAdapter are attached in
 * onActivityCreated. search() clears old results when the keyword changes and asks for the first
 * page of 20, and onLoadMore asks for the next page while hasMore is set. Replies are dropped when
 * the fragment is inactive or their keyword is no longer current.
 */
package com.alibaba.space.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import app.util2.ViewUtils2;
import app.util2.ToastUtils2;

import space.LayoutIds;
import space.ViewIds;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.api.SpaceApi;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.model.SearchFileModel;
import com.alibaba.alimei.space.model.SpacePermissionModel;
import com.alibaba.mail.base.component.listview.CommonListView;
import com.alibaba.mail.base.widget.MatProgressWheel;
import com.alibaba.space.fragment.base.BaseSpaceFragment;

import app.adapter.BaseListAdapter;

import java.util.List;

public abstract class AbsFileSearchFragment extends BaseSpaceFragment implements AdapterView.OnItemClickListener, CommonListView.CommonListListener {

    /**
     * Created by the subclass in initAdapter; it is null until onActivityCreated runs, so search
     * must not be called before then.
     */
    protected BaseListAdapter<FileModel> adapter;

    protected String accountName;
    protected String target;
    protected SpacePermissionModel permission;
    protected String keyword;

    protected CommonListView listView;
    protected MatProgressWheel progressWheel;
    /**
     * True while fewer items are shown than the server's total count; it controls the footer and
     * whether onLoadMore fetches.
     */
    protected boolean hasMore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an account name the fragment asks its host to go back rather than build the
        // screen.
        if(!parseArguments()){
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds.fragment_file_search, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners and the adapter are set here, after createContentView has found the list
        // view.
        bindListeners();
        initAdapter();

        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setCommonListener(this);
        listView.setOnItemClickListener(this);
    }

    protected abstract void initAdapter();

    private void initViews(View contentView) {
        listView = (CommonListView) ViewUtils2.findView(contentView, ViewIds.list_view);
        progressWheel = (MatProgressWheel) ViewUtils2.findView(contentView, ViewIds.progress_wheel);
        listView.setFootViewVisble(false);
        listView.setRefreshEnabled(false);
    }

    /**
     * Only a non-empty account name is required; target and permission may be absent and are
     * passed on as they are.
     */
    protected boolean parseArguments() {
        Bundle bundle = getArguments();
        accountName = bundle.getString("accountName");
        target = bundle.getString("target");
        permission = bundle.getParcelable("permission");

        return !TextUtils.isEmpty(accountName);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded() {
        if (hasMore) {
            loadSearchResults(keyword, true);
        }
    }

    /**
     * Hides the progress wheel and shows the list, with the footer shown only while more results
     * remain.
     */
    private void showList() {
        progressWheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setFooterShown(hasMore);
    }

    /**
     * While the adapter is empty only the progress wheel is visible, e.g. during a first search;
     * with items present the list stays visible while loading.
     */
    private void updateEmptyState() {
        int count = adapter.getCount();
        progressWheel.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void search(String keyword) {
        String previousKeyword = this.keyword;
        this.keyword = keyword;
        // An empty keyword clears the results and shows the empty list without querying.
        if (TextUtils.isEmpty(keyword)){
            adapter.replaceItems(null);
            hasMore = false;
            showList();
            return;
        }
        // A new keyword discards old results so pages of different queries never mix; repeating
        // the same keyword reloads its first page, which replaces the shown items.
        if (!keyword.equals(previousKeyword)){
            adapter.replaceItems(null);
            hasMore = false;
            updateFootView();
        }
        loadSearchResults(keyword, false);
    }

    private void loadSearchResults(final String keyword, final boolean append) {

        updateEmptyState();

        SpaceApi spaceApi = AliSpaceSDK.getSpaceApi(accountName);
        if (null == spaceApi) {
            showList();
            return;
        }

        ResultCallback<SearchFileModel> callback = new ResultCallback<SearchFileModel>() {
            @Override
            public void onSuccess(SearchFileModel result) {
                // Results that arrive once the fragment is no longer valid, or for a keyword that
                // is no longer current, are dropped.
                if (!isActive() || !TextUtils.equals(keyword, AbsFileSearchFragment.this.keyword)) {
                    return;
                }
                if (result == null) {
                    showList();
                    return;
                }

                List<FileModel> models = result.getFileModels();
                int totalCount = result.getTotalCount();
                // Counts what the list will hold after this reply: appending 20 to 40 shown gives
                // 60, so with a total of 75 hasMore stays true, while a first page of 20 with a
                // total of 20 sets it false.
                int modelsCount = (models == null ? 0 : models.size()) + (append ? adapter.getCount() : 0);
                if (modelsCount < totalCount) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                updateFootView();
                showList();
                // Appending keeps earlier pages; otherwise this page replaces whatever was shown.
                if (append){
                    adapter.addItems(models);
                } else {
                    adapter.replaceItems(models);
                }
            }

            @Override
            public void onException(AlimeiSdkException exception) {
                // On failure the error message is toasted and the list shown, while hasMore keeps
                // its previous value.
                if (isActive()) {
                    ToastUtils2.showShortToast(getActivity().getApplicationContext(),
                            exception.getErrorMsg());
                    showList();
                }
            }
        };

        // The paging offset is the number of items already in the adapter, e.g. 40 after two
        // pages, with a page size of 20.
        int from = append ? adapter.getCount() : 0;
        spaceApi.search(target, keyword, from, 20, callback);
    }

    private void updateFootView() {
        if (hasMore) {
            listView.setFootViewVisble(true);
        } else {
            listView.setFootViewVisble(false);
        }
    }
}
