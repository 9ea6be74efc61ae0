/*
 * Lists the account's projects: it reads the locally stored projects first, then starts a server
 * sync and, on the sync-finished event, rereads the local copy. Pull-to-refresh also starts a
 * sync. A failed sync stops the refresh indicator and, if the list is still empty, turns the empty
 * view into a retry button. Local broadcasts keep the list current: an added project id is queried
 * and inserted at the top, and an update triggers a local reload without a sync.
 */
package com.alibaba.alimei.biz.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectModel;
import androidx.fragment.app.Fragment;
import com.alibaba.alimei.framework.ResultCallback;
import app.event.EventMessage;
import app.event.EventListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.pullrefresh.PullToRefreshAttacher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.alimei.widget.common.AlimeiCommonActionBar;
import com.alibaba.cloudmail.R;

import java.util.List;

@SuppressLint("InflateParams")
public class ProjectListFragment extends Fragment {

	public ProjectListFragment(){}

	/**
	 * Called by ProjectListActivity before the transaction; when it was not called,
	 * onActivityCreated falls back to casting getActivity.
	 */
	public void setHostActivity(ProjectListActivity activity) {
		hostActivity = activity;
	}

	private ProjectListActivity hostActivity;

	/**
	 * Assigned in onCreateView and used as the context for the adapter, the broadcast manager and
	 * launching the home screen.
	 */
	private Activity activity = null;

	private View emptyView;
	private TextView emptyTextView;
	private View progressView;
	private AlimeiCommonActionBar actionBar;
	private ProjectListAdapter adapter;
	private ListView listView;

	private UserAccountModel userAccount = null;
	
	private PullToRefreshAttacher.OnRefreshListener refreshListener = new PullToRefreshAttacher.OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			// Only starts the sync; eventListener receives the outcome and ends the refresh
			// indicator.
			AlimeiBig.getProjectApi(userAccount.accountName).startSyncProjects();
		}
	};

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userAccount = AlimeiBig.getAccountApi().getDefaultUserAccount();
		showLoading();
		registerReceiver2();
		// true: a server sync starts after the local read.
		loadProjects(true);
		if (hostActivity == null) {
			hostActivity = (ProjectListActivity) getActivity();
		}
		// The attacher must exist before the list view is attached to it.
		hostActivity.initRefreshAttacher();
		hostActivity.getRefreshAttacher().addRefreshableView(listView, refreshListener);
		AlimeiBig.getEventCenter().registerEventListener(eventListener, "big_SyncProjects");
	}
	
	private BroadcastReceiver updateReceiver;
	
	private void registerReceiver2(){
		if(updateReceiver == null){
			updateReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if("com.alibaba.alimei.project.ADDSUCCESS".equals(action)){
						// An added project is fetched by id and prepended instead of the whole
						// list being reloaded; a missing pid is ignored.
						String pid = intent.getStringExtra("pid");
						if(null != pid){
							loadProject(pid);
						}
					}
					if("com.alibaba.alimei.project.UPDATESUCCESS".equals(action)){
						// An edit reloads from local storage without starting a new sync.
						loadProjects(false);
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.alibaba.alimei.project.ADDSUCCESS");
			filter.addAction("com.alibaba.alimei.project.UPDATESUCCESS");
			LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, filter);
		}
	}
	
	private void unregisterReceiver2(){
		if(updateReceiver != null){
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
		}
	}
	
	private EventListener eventListener = new EventListener() {
		
		@Override
		public void onEvent(EventMessage eventData) {
			if("big_SyncProjects".equals(eventData.action)){
				// 1: sync finished, 2: sync failed
				if(eventData.status == 1 || eventData.status == 2){
					// Both end states stop the pull-to-refresh spinner; success rereads the
					// freshly synced local data, and failure passes the exception to showError.
					hostActivity.getRefreshAttacher().setRefreshComplete();
					if(eventData.status == 1){
						loadProjects(false);
					}else{
						showError(eventData.exception);
					}
				}
			}
		}
	};

	
	@Override
	public void onDestroy() {
		// Undoes each registration made in onActivityCreated, relying on hostActivity having been
		// set there.
		hostActivity.getRefreshAttacher().removeRefreshableView(listView);
		unregisterReceiver2();
		AlimeiBig.getEventCenter().unregisterEventListener(eventListener);
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (activity == null) {
			activity = getActivity();
		}
		adapter = new ProjectListAdapter(activity);
		View view = inflater.inflate(R.layout.alm_fragment_project_list, null);
		progressView = view.findViewById(R.id.progressContainer);
		actionBar = (AlimeiCommonActionBar)view.findViewById(R.id.actionBar);
		actionBar.setActionBarTitle(R.string.alm_biz_project);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		emptyView = view.findViewById(R.id.no_content_container);
		emptyTextView = (TextView) view.findViewById(R.id.no_content_tip);
		// The empty view appears whenever the adapter has no rows, and showError also uses it as
		// the retry target.
		listView.setEmptyView(emptyView);
		return view;
	}

	
	/**
	 * The spinner replaces the list during a first sync with nothing cached and after a retry tap.
	 */
	private void showLoading(){
		progressView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	/**
	 * Resets the empty view to the plain no-content text and drops any retry listener left by
	 * showError.
	 */
	private void showList(){
		progressView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		emptyView.setOnClickListener(null);
		emptyTextView.setText(R.string.alm_biz_project_no_content);
	}
	
	
	private void showError(SdkException exception){
		progressView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The retry view is used only when nothing is listed; with cached rows or a null exception
		// the list simply shows with the normal empty text. Example: a network failure with an
		// empty adapter shows the no-network text, a newline and the retry hint.
		if(adapter.getCount() == 0 && exception != null){
			String suffix = getString(R.string.alm_biz_project_basic_sync_retry);
			if(exception.isNetworkError()){
				emptyTextView.setText(R.string.no_network_message);
			}else{
				emptyTextView.setText(exception.getErrorMsg());
			}
			emptyTextView.append("\n");
			emptyTextView.append(suffix);
			// Created once and reused for later errors.
			if (retryClickListener == null) {
				retryClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showLoading();
						AlimeiBig.getProjectApi(userAccount.accountName).startSyncProjects();
					}
				};
			}
			emptyView.setOnClickListener(retryClickListener);
		}else{
			emptyView.setOnClickListener(null);
			emptyTextView.setText(R.string.alm_biz_project_no_content);
		}
	}
	
	private View.OnClickListener retryClickListener = null;
	
	private ResultCallback<ProjectModel> projectListener = new ResultCallback<ProjectModel>() {

		@Override
		public void onSuccess(ProjectModel data) {
			addProject(data);
		}

		@Override
		public void onException(AlimeiSdkException exception) {
			showError(exception);
		}
		
		public void addProject(ProjectModel proj){
			// A newly added project goes to index 0 so that it appears first; an empty adapter
			// takes a plain add.
			if(adapter.getCount() > 0){
				adapter.add(0,proj);
			}else{
				adapter.add(proj);
			}
		}
		
	};
	
	private void loadProjects(final boolean shouldSync){
		ResultCallback<List<ProjectModel>> sdkListener = new ResultCallback<List<ProjectModel>>() {

			@Override
			public void onSuccess(List<ProjectModel> data) {
				handleProjects(data);
			}

			@Override
			public void onException(AlimeiSdkException exception) {
				showError(exception);
			}
			
			// Example: a first load with two cached projects shows the list at once and syncs in
			// the background; with none cached, the spinner stays until the sync event arrives.
			public void handleProjects(List<ProjectModel> list){
				adapter.setList(list);
				if(shouldSync){
					if(adapter.getCount() >0){
						showList();
					}else{
						showLoading();
					}
					AlimeiBig.getProjectApi(userAccount.accountName).startSyncProjects();
				}else{
					showList();
				}
			}
		};
		// Reads local storage only; server data comes from startSyncProjects.
		AlimeiBig.getProjectApi(userAccount.accountName).queryAllLocalProjects(sdkListener);
	}
	
	private void loadProject(String projectId){
		AlimeiBig.getProjectApi(userAccount.accountName).queryProject(projectId, projectListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ProjectModel item = (ProjectModel) parent
					.getItemAtPosition(position);
			// Only the id is passed on, and the home screen queries the full model again.
			ProjectHomeActivity.start(activity, item.projectId);
		}
	};
}
