/*
 * Shows the folders of a project as a pickable list and returns the tapped one to the caller as a
 * result. launch packs the project, the current folder and the mode flag into the intent. onCreate
 * reads them back, asks SpaceSyncManager for folders of biz type 2, filters the reply and builds a
 * FolderListAdapter with a preselected folder. When no folder was passed, a second query for the
 * folder named "#default" selects that folder once it returns. A tap stores the choice under
 * "extra_folder", sets RESULT_OK and finishes.
 */
package com.alibaba.alimei.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.BaseFragment;
import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

import java.util.Iterator;
import java.util.List;

public class FolderListPickerActivity extends AlimeiActionBarBaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ProjectModel project;
	private String projectId;
	private FolderListAdapter adapter;
	private FolderModel folder;
	
	// 编辑还是选择notebook的模式
	private boolean editMode;

	// 启动activity的接口
	public static void launch(BaseFragment fragment, FolderModel folder, ProjectModel project,
			boolean editMode) {
		Intent intent = new Intent(fragment.getActivity(), FolderListPickerActivity.class);
		intent.putExtra("extra_project", project);
		intent.putExtra("extra_folder", folder);
		intent.putExtra("extra_edit", editMode);
		// Request code 1002 is the one NoteDetailActivity.onActivityResult checks when it reads
		// back the picked folder.
		fragment.startActivityForResult(intent, 1002);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_folderlist_activity);
		listView = (ListView) findViewById(R.id.lv_folder_list);
		listView.setOnItemClickListener(this);
		
		// projectId stays null when no project extra is present, and is then passed as null to
		// both folder queries.
		project = getIntent().getParcelableExtra("extra_project");
		if (project != null) {
			projectId = project.projectId;
		}
		// Edit mode is the default when the extra is missing, so the recycle folder stays in the
		// list and onResume shows the move-note title.
		editMode= getIntent().getBooleanExtra("extra_edit", true);
		folder = getIntent().getParcelableExtra("extra_folder");
		SpaceSyncManager.getInstance(null).queryFolderByBizType(2, projectId, new SDKListener() {
			
			
			@Override
			public void onSuccess(Object t) {
				populateFolders((List<FolderModel>)t);
			}
			
			public void populateFolders(List<FolderModel> folders) {				
				// Removing through the iterator prunes the received list in place while walking
				// it; folders named "#root" and "#history" are dropped in both modes.
				Iterator<FolderModel> iterator = folders.listIterator();
				while (iterator.hasNext()) {
					FolderModel model = iterator.next();
					if ("#root".equals(model.name) || 
						"#history".equals(model.name)) {
						iterator.remove();
					}
					//非编辑模式下，不需要显示已删除文件夹
					if ((!editMode) && "#recycle".equals(model.name)){
						iterator.remove();
					}
				}
				
				adapter = new FolderListAdapter(FolderListPickerActivity.this, folders);
				// A folder passed by the caller is preselected at once; otherwise the default
				// notebook is looked up asynchronously and its id is applied to this same adapter
				// whenever that lookup returns.
				if(folder!=null)
				    adapter.setSelectedFolderId(folder.folderId);
				else
					SpaceSyncManager.getInstance(null).queryFolderByName("#default", 2, projectId, new SDKListener() {						
						@Override
						public void onSuccess(Object t) {
							selectDefaultFolder((List<FolderModel>)t);
						}
						
						@Override
						public void onException(SdkException exception) {
							
						}
						
						public void selectDefaultFolder(List<FolderModel> defaultFolders){
							// Only the first match is used; a null or empty result leaves nothing
							// selected.
							if(defaultFolders!=null && !defaultFolders.isEmpty() && defaultFolders.get(0)!=null) {
								Log.d("alibiji", "query folder by name success, folder id" + defaultFolders.get(0).folderId);
							    adapter.setSelectedFolderId(defaultFolders.get(0).folderId);
							}
						}
					});					        
				listView.setAdapter(adapter);
			}
			
			@Override
			public void onException(SdkException exception) {
				// On failure only a toast is shown and the list view gets no adapter.
				ToastUtils.showError(getString(R.string.get_notebook_error));
			}
		});
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if (editMode) 
			updateTitleBar(" ", getString(R.string.move_note), " ");
		else
			updateTitleBar(" ", getString(R.string.pick_notebook), " ");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item may be null or have an empty folderId; the selection then stays as it was, but
		// the result is still sent carrying that item.
		FolderModel folder = (FolderModel) parent.getItemAtPosition(position);
        if (folder != null && !TextUtils.isEmpty(folder.folderId)) {
            adapter.setSelectedFolderId(folder.folderId);
        }
        adapter.notifyDataSetChanged();

        Intent intent = new Intent();
        intent.putExtra("extra_folder", folder);
        setResult(Activity.RESULT_OK, intent);
        finish();
	}
}
