/*
 * Shows one project's home screen. It reads the project id from the launching intent, queries the
 * project asynchronously, then fills in the name, the description and one row for each entry in
 * the static feature list. After binding, it checks whether the project's spaces are stored
 * locally: if so, the rows and the add button appear at once; otherwise a syncing placeholder
 * shows until a space-sync event reports success or failure, and a failure turns the placeholder
 * into a retry button. A local broadcast carrying an updated project with the same id rebinds the
 * screen.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.biz.todo.TodoActivity;
import com.alibaba.alimei.biz.todo.TodoNewActivity;
import com.alibaba.alimei.disk.ProjectFileListActivity;
import com.alibaba.alimei.framework.ResultCallback;
import app.event.EventMessage;
import app.event.EventListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.noteinterface.impl.activity.NoteActivity;
import com.alibaba.alimei.noteinterface.impl.activity.NoteEditActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ProjectHomeActivity extends AlimeiActionBarBaseActivity {
	
	/**
	 * Built once in the static block and shared by every instance; the order of additions here is
	 * the order in which bindProject lays out the rows.
	 */
	private static final ArrayList<ProjectHomeFeature> features;
	
	static{
		// Row-tap action: it opens the list screen for the tapped feature, chosen by comparing the
		// feature's title resource. A null project, meaning the query has not returned yet, makes
		// the tap do nothing.
		ProjectHomeFeature.FeatureAction action = new ProjectHomeFeature.FeatureAction() {
			
			@Override
			public void execute(Activity activity, ProjectModel project, ProjectHomeFeature which) {
				if(project == null){
					return;
				}
				switch(which.titleRes){
					case R.string.alm_biz_project_home_tasklist:
						TodoActivity.startFromProject(activity, project);
						break;
					case R.string.alm_biz_project_home_discuss:
						break;
					case R.string.alm_biz_project_home_note:
						NoteActivity.start(activity,false,project);
						break;
					case R.string.alm_biz_project_home_file:
						ProjectFileListActivity.start(activity,project);
						break;	
				}
			}
		};
		ProjectHomeFeature.FeatureAction actionForNew = new ProjectHomeFeature.FeatureAction() {
			@Override
			public void execute(Activity activity, ProjectModel project, ProjectHomeFeature which) {
				if(project == null){
					return;
				}
				switch(which.titleRes){
					case R.string.alm_biz_project_home_tasklist:
						TodoActivity.startNewTodoFromProject(activity, project);
						break;
					case R.string.alm_biz_project_home_discuss:
						break;
					case R.string.alm_biz_project_home_note:
						NoteEditActivity.start(activity, null,project, null,false);
						break;
					case R.string.alm_biz_project_home_file:
						ProjectFileListActivity.start(activity,project,true);
						break;	
					
				}
			}
		};
		features = new ArrayList<ProjectHomeFeature>();
		// Dispatch goes by titleRes, not by variable name: the local named file carries the note
		// title and the local named note carries the file title.
		ProjectHomeFeature task = new ProjectHomeFeature(R.drawable.project_homepage_task_list_normal, R.string.alm_biz_project_home_tasklist, action);
		ProjectHomeFeature file = new ProjectHomeFeature(R.drawable.project_homepage_note_normal,R.string.alm_biz_project_home_note,action);
		ProjectHomeFeature note = new ProjectHomeFeature(R.drawable.alm_upload_file,R.string.alm_biz_project_home_file,action);
		// All three rows share one secondary action, and because showSecondary defaults to true,
		// each row shows its add icon.
		task.secondaryAction = actionForNew;
		file.secondaryAction = actionForNew;
		note.secondaryAction = actionForNew;
		features.add(task);
		features.add(file);
		features.add(note);
	}
	
	/**
	 * Kept INVISIBLE until showFeatures runs and hidden again by showSyncing and showError.
	 */
	private ImageView addButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alm_activity_project_home);
		// Account, inflater and views are set up before loadProject because its callback binds
		// views and uses the account name.
		userAccount = AlimeiBig.getAccountApi().getDefaultUserAccount();
		inflater = getLayoutInflater();
		initViews();
		setTitle(getString(R.string.alm_biz_project_home));
		// Read under the same pid key that start writes.
		projectId = getIntent().getStringExtra("pid");
		registerUpdateReceiver();
		loadProject();
	}

	/**
	 * Launches this screen for the given project id; onCreate reads the id back from the pid
	 * extra.
	 */
	public static void start(Context context, String projectId){
		Intent starter = new Intent(context, ProjectHomeActivity.class);
		starter.putExtra("pid", projectId);
		context.startActivity(starter);
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is registered in every onCreate, but the event listener exists only if
		// refreshSpaces found no local spaces, hence the null check.
		unregisterUpdateReceiver();
		if(eventListener != null){
			AlimeiBig.getEventCenter().unregisterEventListener(eventListener);
		}
		super.onDestroy();
	}

	private LinearLayout featuresHolder;
	private TextView holderTextView;
	private LayoutInflater inflater;
	private void initViews(){
		// Items are told apart later by their icon resource, not by position, so each icon here
		// must stay unique and match a case in onItemClick.
		ArrayList<DropDownItem> mItemList = new ArrayList<DropDownItem>();
		mItemList.add(DropDownItem.create(R.drawable.alm_new_task, getString(R.string.alm_biz_project_feature_task), null));
		mItemList.add(DropDownItem.create(R.drawable.alm_new_note, getString(R.string.alm_biz_project_feature_note), null));
		mItemList.add(DropDownItem.create(R.drawable.alm_upload_file, getString(R.string.alm_biz_project_feature_file), null));

		addButton = addPopDownActionBar(R.drawable.alm_add_dark, mItemList, new DropDownPopWindow.DropDownPopWindowListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id, Object extraData) {
				// Taps are ignored until the project query has returned a non-null model.
				if(project == null){
					return;
				}
				Object obj = parent.getItemAtPosition(position);
				if (!(obj instanceof DropDownItem)) {
					return;
				}
				DropDownItem item = (DropDownItem) obj;

				int id1 = item.icon;
				switch (id1) {

					case R.drawable.alm_new_note:
						NoteEditActivity.start(ProjectHomeActivity.this,null,project,null,false);
						break;
					case R.drawable.alm_new_task:
						TodoNewActivity.startForProject(ProjectHomeActivity.this,project);
						break;
					case R.drawable.alm_upload_file:
						ProjectFileListActivity.start(ProjectHomeActivity.this,project,true);
						break;
					default:break;
				}
			}

			public void onDismiss() {

			}

			public void onVisibilityChanged(boolean status) {

			}
		});
		addButton.setVisibility(View.INVISIBLE);
		
		// Member icon opens the project detail screen with the current project field, which stays
		// null until the query succeeds.
		addActionBar(R.drawable.btn_project_member_normal, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProjectDetailActivity.start(ProjectHomeActivity.this,project);
			}
		});
		
		projectNameView = (TextView) findViewById(R.id.project_name);
		projectDescribeView = (TextView) findViewById(R.id.project_describ);
		featuresLayout = (LinearLayout) findViewById(R.id.project_features);
		featuresHolder = (LinearLayout) findViewById(R.id.project_features_holder);
		holderTextView = (TextView) findViewById(R.id.project_holder_text);
	}
	
	/**
	 * Asynchronous; the result arrives in projectListener, which binds the screen and starts the
	 * space check.
	 */
	private void loadProject(){
		AlimeiBig.getProjectApi(userAccount.accountName).queryProject(projectId, projectListener);
	}
	
	/**
	 * Shows the rows at once when spaces are stored locally; otherwise it registers for sync
	 * events and shows the placeholder. In either case it starts an incremental space sync.
	 */
	private void refreshSpaces(boolean fromLoadFinished){
		boolean hasLocalData = AlimeiBig.getSpaceApi(userAccount.accountName).hasProjectSpaces(project.projectId);
		if(hasLocalData){
			showFeatures();
		}else{
			// Registered before the sync is started on the following lines, so the listener is
			// already in place when the sync's completion event arrives.
			registerEventListener();
			showSyncing();
		}
		AlimeiBig.getSpaceApi(userAccount.accountName).startProjectSpacesIncrement(project.projectId);
	}
	
	private UserAccountModel userAccount;
	private ProjectModel project;
	private String projectId;
	
	private TextView projectNameView;
	private TextView projectDescribeView;
	private LinearLayout featuresLayout;
	
	/**
	 * Rebuilds every row from scratch; it runs on first load and on each matching update
	 * broadcast, so removeAllViews keeps rows from piling up.
	 */
	private void bindProject(){
		projectNameView.setText(project.projectName);
		projectDescribeView.setText(project.projectDesc);
		featuresLayout.setOrientation(LinearLayout.VERTICAL);
		featuresLayout.removeAllViews();
		for(ProjectHomeFeature feature : features){
			LinearLayout v = createFeatureView(feature);
			featuresLayout.addView(v);
		}
	}


	/**
	 * Both listeners read the project field when clicked, not when the row is created, so after an
	 * update broadcast they pass the newest model.
	 */
	private LinearLayout createFeatureView(final ProjectHomeFeature feature) {

		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.alm_activity_project_feature_item, null);
		ImageView iconView = (ImageView) v.findViewById(R.id.featureIcon);
		TextView nameView = (TextView) v.findViewById(R.id.featureNameTextView);
		iconView.setImageResource(feature.iconRes);
		nameView.setText(feature.titleRes);
		if(feature.clickAction != null){
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					feature.clickAction.execute(ProjectHomeActivity.this,project, feature);
				}
			});
		}

		ImageView addIcon = (ImageView) v.findViewById(R.id.image);
		if(feature.showSecondary){
			addIcon.setVisibility(View.VISIBLE);
			if(feature.secondaryAction != null){
				addIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						feature.secondaryAction.execute(ProjectHomeActivity.this,project, feature);
					}
				});
			}
		}else{
			addIcon.setVisibility(View.GONE);
		}
		return v;
	}


	/**
	 * Success state: rows and add button visible, placeholder hidden.
	 */
	private void showFeatures(){
		featuresLayout.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		featuresHolder.setVisibility(View.GONE);
	}
	
	/**
	 * Placeholder tap after an error: it returns to the syncing state and restarts the incremental
	 * sync, and the event listener registered earlier reports the outcome.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showSyncing();
			AlimeiBig.getSpaceApi(userAccount.accountName).startProjectSpacesIncrement(project.projectId);
		}
	};
	
	/**
	 * Network errors get a generic connectivity text and other errors the SDK's message. The retry
	 * hint is appended in both cases, and the whole placeholder becomes clickable.
	 */
	private void showError(SdkException exception){
		featuresLayout.setVisibility(View.GONE);
		addButton.setVisibility(View.INVISIBLE);
		featuresHolder.setVisibility(View.VISIBLE);
		featuresHolder.setBackgroundResource(R.drawable.alm_list_bg_project_item);
		if(exception.isNetworkError()){
			holderTextView.setText(getString(R.string.connectivity_error));
		}else{
			holderTextView.setText(exception.getErrorMsg());
		}
		holderTextView.append(getString(R.string.alm_biz_project_basic_sync_retry));
		featuresHolder.setOnClickListener(retryClickListener);
	}
	
	/**
	 * Clearing the click listener keeps taps during a sync from starting another one; the
	 * background is swapped back from the error style.
	 */
	private void showSyncing(){
		featuresLayout.setVisibility(View.GONE);
		addButton.setVisibility(View.INVISIBLE);
		featuresHolder.setVisibility(View.VISIBLE);
		featuresHolder.setOnClickListener(null);
		holderTextView.setText(R.string.alm_biz_project_basic_sync_progress);
		featuresHolder.setBackgroundResource(R.drawable.drawable_project_list_default);
	}
	
	
	private ResultCallback<ProjectModel> projectListener = new ResultCallback<ProjectModel>() {

		public void onSuccess(ProjectModel project) {
			ProjectHomeActivity.this.project = project;
			// A null result leaves the screen unbound, and no space sync starts.
			if(ProjectHomeActivity.this.project != null){
				bindProject();
				refreshSpaces(true);
			}
		}

		public void onException(AlimeiSdkException exception) {

		}
	};
	
	private BroadcastReceiver updateReceiver;
	
	/**
	 * Guarded so that repeated calls register only one receiver.
	 */
	private void registerUpdateReceiver(){
		if(updateReceiver == null){
			updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if("com.alibaba.alimei.project.UPDATESUCCESS".equals(action)){
						ProjectModel proj = intent.getParcelableExtra("project");
						// Only updates for this screen's project id apply; the broadcast's model
						// replaces the field before the rows are rebuilt.
						if(null != proj && proj.projectId != null && proj.projectId.equals(projectId)){
							project = proj;
							bindProject();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.alibaba.alimei.project.UPDATESUCCESS");
			LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
		}
	}
	
	
	private void unregisterUpdateReceiver(){
		if(updateReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		}
	}
	
	private EventListener eventListener = null;

	/**
	 * Created at most once and registered only for the big_SyncProjectSpace action; events for
	 * other projects are dropped by comparing param3 with the loaded project's id.
	 */
	private void registerEventListener(){
		if(eventListener == null){
			eventListener = new EventListener() {
				@Override
				public void onEvent(EventMessage eventData) {
					// Events that arrive before the project has loaded are dropped.
					if(project == null || project.projectId == null){
						return;
					}
					if("big_SyncProjectSpace".equals(eventData.action)){
						String pid = eventData.param3;
						if(project.projectId.equals(pid)){
							// 1: sync finished, 2: sync failed
							if(eventData.status == 1){
								showFeatures();
							}else if(eventData.status == 2){
								showError(eventData.exception);
							}
						}
					}
				}
			};
			if(eventListener != null){
				AlimeiBig.getEventCenter().registerEventListener(eventListener, "big_SyncProjectSpace");
			}
		}
	}
	
}
