/*
 * Lets the user choose a folder for a note and hands it back to the caller as the "extra_folder"
 * result. The caller passes the current folder, project and an edit flag through start, and
 * onCreate reads them back. onCreate then queries the project's folders asynchronously, drops the
 * ones that must not be offered, and fills a FolderListAdapter whose selected id marks the current
 * choice. Tapping a row puts that folder into the result intent with RESULT_OK and finishes. The
 * title is set in onResume and depends on the edit flag that onCreate read.
 */
package com.alibaba.alimei.noteinterface.impl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.util2.ToastUtils2;

import com.alibaba.alimei.big.api.FolderApi;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.noteinterface.impl.activity.base.NoteBaseActivity;
import com.alibaba.mail.base.fragment.base.BaseFragment;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import com.alibaba.alimei.noteinterface.impl.adapter.FolderListAdapter;
import com.alibaba.alimei.big.AlimeiBig;

import java.util.List;
import java.util.ListIterator;

public class FolderListPickerActivity extends NoteBaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Created only when the folder query succeeds, so it stays null until then; onItemClick relies
     * on the list having been filled through it.
     */
    private FolderListAdapter folderAdapter;
    private FolderModel folder;
    private ProjectModel project;
    private ListView folderListView;
    private String projectId;
    /**
     * Defaults to true when the caller did not pass "extra_edit"; in edit mode the recycle folder
     * stays in the list.
     */
    private boolean editMode;

    public static void start(BaseFragment fragment, FolderModel folder, ProjectModel project, boolean edit) {
        Intent intent = new Intent(fragment.getActivity(), FolderListPickerActivity.class);
        intent.putExtra("extra_project", project);
        intent.putExtra("extra_folder", folder);
        intent.putExtra("extra_edit", edit);

        // Request code 1002 is the value NoteDetailActivity.onActivityResult checks for before it
        // reads the picked folder.
        fragment.startActivityForResult(intent, 1002);
    }

    /**
     * Called from onResume, after onCreate has read editMode, so the title reflects the flag
     * passed to start.
     */
    public void initActionBar() {
        setLeftButton(StringRes.icon_back);
        if (editMode){
            setTitle(getString(StringRes.picker_title_edit));
        }else {
            setTitle(getString(StringRes.picker_title));
        }

        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_folder_picker);

        folderListView = (ListView) findViewById(IdRes.folder_list);
        folderListView.setOnItemClickListener(this);

        project = (ProjectModel) getIntent().getParcelableExtra("extra_project");
        if (project != null) {
            // projectId stays null when no project was passed, and that null is handed to both
            // folder queries.
            projectId = project.projectId;
        }

        editMode = getIntent().getBooleanExtra("extra_edit", true);

        folder = (FolderModel) getIntent().getParcelableExtra("extra_folder");

        FolderApi folderApi = AlimeiBig.getFolderApi(null);
        folderApi.queryFolderByBizType(2, projectId, new ResultCallback<List<FolderModel>>() {
            @Override
            public void onSuccess(List<FolderModel> folders) {
                // Filtering happens in place through the iterator. The names compared are
                // distinct, so each element is removed at most once, which ListIterator.remove
                // requires between calls to next.
                for (ListIterator<FolderModel> it = folders.listIterator(); it.hasNext();) {
                    FolderModel folder = it.next();
                    if ("#root".equals(folder.folderName) || "#history".equals(folder.folderName)) {
                        it.remove();
                    }

                    // Example: with editMode false, a list of #root, #default, #recycle and Work
                    // shrinks to #default and Work; with editMode true, #recycle is kept.
                    if (!editMode && "#recycle".equals(folder.folderName)) {
                        it.remove();
                    }
                }
                folderAdapter = new FolderListAdapter(FolderListPickerActivity.this, folders);
                // This reads the field taken from the intent, not the loop variable, which is
                // scoped to the loop above.
                if (folder != null) {
                    folderAdapter.setSelectedFolderId(folder.folderId);
                } else {
                    // With no current folder, a second query looks up the project's #default
                    // folder and marks it selected when its result arrives, which may be after the
                    // adapter is already attached below.
                    AlimeiBig.getFolderApi(null).queryFolderByName("#default",
                            2, projectId, new ResultCallback<List<FolderModel>>() {
                                @Override
                                public void onSuccess(List<FolderModel> result) {
                                    // An empty result or a null first entry leaves no folder
                                    // selected.
                                    if (!result.isEmpty() && result.get(0) != null) {
                                        new StringBuilder().append("query folder by name success, folder id")
                                                .append(result.get(0).folderId);
                                        folderAdapter.setSelectedFolderId(result.get(0).folderId);
                                    }
                                }

                                @Override
                                public void onException(AlimeiSdkException s) {
                                }
                            });
                }
                folderListView.setAdapter(folderAdapter);
            }

            @Override
            public void onException(AlimeiSdkException s) {
                // On failure the list stays without an adapter and only a toast is shown.
                ToastUtils2.showShortToast(getApplicationContext(), getString(StringRes.load_folders_failed));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position,
                            long id) {
        FolderModel folder = (FolderModel) listView.getItemAtPosition(position);
        // A null folder, or one with an empty id, does not change the highlighted selection, but
        // the result below is still returned as it is.
        if (folder != null && !TextUtils.isEmpty(folder.folderId)) {
            folderAdapter.setSelectedFolderId(folder.folderId);
        }
        folderAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // The caller reads this back under the same key; it may be null when the row item is null.
        intent.putExtra("extra_folder", folder);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initActionBar();
    }
}
