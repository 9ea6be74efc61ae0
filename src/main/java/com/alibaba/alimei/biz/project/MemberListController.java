/*
 * Binds BaseMembersLoader to a ListView and a progress line. bindView must run before any load,
 * because the loading, content and error hooks write straight to the views it looks up. Rows live
 * in a MemberSelectionAdapter and are read with dividers. init only starts the sync, and destroy
 * releases the loader.
 */
package com.alibaba.alimei.biz.project;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.cloudmail.R;

import java.util.List;

/**
 * The members screen's list: the project's members with letter dividers, a loading/error line
 * above it while there are none to show.
 */
public class MemberListController extends BaseMembersLoader {

    private ListView listView;
    private View progressContainer;
    private TextView progressText;
    private final MemberSelectionAdapter adapter;

    public MemberListController(Context context, String accountName, String projectId) {
        super(context, accountName, projectId, true);
        adapter = new MemberSelectionAdapter(context);
    }

    public void bindView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        progressContainer = view.findViewById(R.id.progressContainer);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        // The adapter is attached here because the list view only exists once the screen's view is
        // passed in.
        listView.setAdapter(adapter);
    }

    /**
     * Asks the server for member changes; the list is read again when that sync ends.
     */
    public void init() {
        refresh();
    }

    public MemberSelectionAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Takes the project's whole member list as the add call returns it.
     */
    public void addMembers(List<ProjectMemberModel> members) {
        // Replaces the rows without a local query, so the new list shows at once; no sync is
        // started.
        setMembers(members);
        showContent();
    }

    public void destroy() {
        release();
    }

    @Override
    public void setMembers(List<ProjectMemberModel> members) {
        adapter.setList(members);
    }

    @Override
    protected int getMemberCount() {
        // Divider rows are not counted, so a list that holds only dividers still counts as empty
        // and keeps the loading and error lines.
        return adapter.getMemberCount();
    }

    @Override
    protected void showLoading() {
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setText(R.string.alm_biz_project_sync_members_progress);
    }

    @Override
    protected void showContent() {
        progressContainer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showError(AlimeiSdkException exception) {
        progressContainer.setVisibility(View.VISIBLE);
        // A null exception, as from a sync event that carries none, also shows the no-network
        // text.
        if (exception == null || exception.isNetworkError()) {
            progressText.setText(R.string.no_network_message);
        } else {
            progressText.setText(exception.getErrorMsg());
        }
    }
}
