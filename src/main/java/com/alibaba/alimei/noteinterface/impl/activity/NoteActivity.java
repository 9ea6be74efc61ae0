/*
 * Hosts the note list of a project and a drop-down for switching between its folders, and binds
 * NoteUploadService so it can send it messages. onResume first loads the stored folders and then
 * asks for a folder sync. When the sync finishes it raises a "big_SyncV2Folder" event, which loads
 * the folders again without syncing. Each successful load installs the arrow-button menu and tells
 * the single NoteListFragment which folder to show, choosing the #default folder when none is
 * selected yet. Picking a folder from the menu updates the title and reloads the list, the add
 * action opens NoteEditActivity, and tapping a note opens NoteDetailActivity.
 */
package com.alibaba.alimei.noteinterface.impl.activity;

import android.content.ComponentName;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.util2.ToastUtils2;

import com.alibaba.alimei.big.api.FolderApi;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.noteinterface.impl.NoteUploadService;
import com.alibaba.alimei.noteinterface.impl.activity.base.NoteBaseActivity;
import com.alibaba.alimei.noteinterface.impl.fragment.NoteListFragment;
import com.alibaba.mail.base.popup.SlideFromTopPopupWindow;
import com.alibaba.mail.base.popup.base.basepopup.BasePopupWindow;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.alibaba.mail.base.log.Logger;
import com.alibaba.alimei.big.AlimeiBig;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.event.EventMessage;
import app.event.EventListener;

public class NoteActivity extends NoteBaseActivity {

	// Intentionally does nothing.
	public static void logError(String string) {
	}
	
	/**
	 * Set only while the upload service is connected; it is null before the connection and after a
	 * disconnect.
	 */
	private Messenger messenger = null;
	/**
	 * Holds the "filemap" returned by NoteEditActivity; notifyService attaches it to its message
	 * when it has entries.
	 */
	private HashMap<String, String> fileMap;
	private NoteListFragment listFragment;
	private ProjectModel project;
	/**
	 * The folder currently shown; it starts null and is filled either from the #default folder or
	 * from a menu choice.
	 */
	private FolderModel folder;
	private List<FolderModel> folders = new ArrayList<FolderModel>();
	private String projectId;
	/**
	 * First holds the result of bindService, then is set true on connection; onDestroy unbinds
	 * only while it is true.
	 */
	private boolean serviceBound;
	/**
	 * Returned by canSlide, so clearing it turns off the slide gesture for this screen.
	 */
	public boolean slideEnabled = true;

    private MenuItemClickListener<View> menuListener = new MenuItemClickListener<View>() {
        @Override
        public void onMenuItemClick(MenuItem2 menuItem, View popupWindow) {
            // Action 50 is the add item created in setupActionBar; it opens a new note in the
            // current project and folder.
            if (50 == menuItem.getAction()) {
                NoteEditActivity.start(NoteActivity.this, null, project, folder, false);
            }
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder) {
			messenger = new Messenger(binder);
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			messenger = null;
		}
	};

	private EventListener syncListener = new EventListener() {
		@Override
		public void onEvent(EventMessage event) {
			// A successful and a failed folder sync both reload from local storage with sync off,
			// so the list shows whatever is stored. An event that is null or carries another
			// action shows the failure toast instead.
			if (event != null && event.action.equals("big_SyncV2Folder")) {
				if (event.status == 1) {
					loadNotebooks(false);
				}
				else {
					logError("同步笔记本失败");
					loadNotebooks(false);
				}
			}
			else {
				ToastUtils2.showShortToast(getApplicationContext(), getString(StringRes.load_notebooks_failed));
				logError("同步笔记本失败");
			}
		}
   };
	
	
	@Override
	protected boolean isEnableActionBar() {
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The note list is reloaded for every returning activity, whatever the request or result
		// code.
		listFragment.loadNotes(folder, projectId, true);
		
		if (data != null) {
			// Only results from NoteEditActivity carry a file map; other results leave fileMap
			// unchanged.
			if (requestCode == NoteEditActivity.requestCode) {
				fileMap = (HashMap<String, String>) data.getSerializableExtra("filemap");
			}
		}
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_note);
		// Binding is asynchronous, so messenger stays null until onServiceConnected runs.
		serviceBound = bindService(new Intent(this, NoteUploadService.class), connection, BIND_AUTO_CREATE);
		if(getIntent() != null && getIntent().hasExtra("project_model")){
			project = getIntent().getParcelableExtra("project_model");
		}
		if (project != null) {
			projectId = project.projectId;
		}
		// Registered here and removed in onDestroy, so sync events reach this screen for its whole
		// lifetime.
		AlimeiBig.getEventCenter().registerEventListener(syncListener, "big_SyncV2Folder");
		setupActionBar();
		// folder is still null at this point; this call only attaches the list fragment, and notes
		// are loaded once the folders are known.
		showNoteList(project, folder);
	}

	private void setupActionBar() {
		setLeftButton(StringRes.icon_back);
		setTitle(getString(StringRes.default_notebook));
		setArrowButton(StringRes.icon_arrow_down);
		setOpsItems(Arrays.asList(MenuItem2.ofActionAndIcon(50, StringRes.icon_add)), menuListener);

		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public boolean canSlide(float down_x, float up_x) {
		return slideEnabled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlimeiBig.getEventCenter().unregisterEventListener(syncListener);
		// The flag is cleared before unbinding, and unbinding only happens if the bind request
		// succeeded.
		if (serviceBound) {
			serviceBound = false;
			unbindService(connection);
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the screen shows the stored folders first and
		// then starts a new sync.
		loadNotebooks(true);
	}

	/**
	 * With sync true, the callback starts a remote folder sync after the local query, whatever its
	 * outcome, and the sync event then calls back with sync false. Example: onResume calls
	 * loadNotebooks(true), whose success calls updateFolders(list, false); the later event calls
	 * loadNotebooks(false), whose success calls updateFolders(list, true).
	 */
	private void loadNotebooks(final boolean sync) {
		ResultCallback<List<FolderModel>> callback = new ResultCallback<List<FolderModel>>() {
			@Override
			public void onException(AlimeiSdkException paramT) {
				if (sync) {
					AlimeiBig.getFolderApi(null).syncFolderByBizType("NOTE",
							projectId);
				} else {
					logError("查询笔记folder失败");
					ToastUtils2.showShortToast(getApplicationContext(),
							getString(StringRes.load_notebooks_failed));
					showNoteList(project, null);
				}
			}

			@Override
			public void onSuccess(List<FolderModel> folderModels) {
				if (sync) {
					AlimeiBig.getFolderApi(null).syncFolderByBizType("NOTE",
							projectId);
				}
				folders = folderModels;
				if (folders != null && folders.size() > 0) {
					showNoteList(project, folders.get(0));
					// The flag is inverted here, so the first pass loads notes with false and the
					// pass after the sync loads them with true.
					updateFolders(folderModels, !sync);
				} else if (!sync) {
					showNoteList(project, null);
					listFragment.loadNotes(null, projectId, true);
				}
			}
		};

		// This looks up the API for the default account, whereas the sync calls above pass null.
		FolderApi queryFolderApi = AlimeiBig.getFolderApi(AlimeiBig.getAccountApi().getDefaultAccountName());
		if (queryFolderApi != null) {
			queryFolderApi.queryFolderByBizType(2, projectId,
					callback);
		} else {
			Logger.log("NoteActivity", "loadNotebooks fail for folderApi is null");
		}
	}

    NoteListFragment.OnNoteSelectListener noteClickListener = new NoteListFragment.OnNoteSelectListener() {
        @Override
        public void onNoteSelected(NoteModel note) {
            NoteDetailActivity.start(NoteActivity.this, note, project, folder);
        }
    };

	/**
	 * Creates and attaches the fragment only on the first call and leaves it in place afterwards,
	 * so showing a different folder goes through loadNotes instead.
	 */
	private void showNoteList(final ProjectModel project, final FolderModel folder) {
		if (listFragment == null) {
			listFragment = NoteListFragment.newInstance(project);
			listFragment.setNoteSelectListener(noteClickListener);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(IdRes.fragment_container, listFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	private void updateFolders(final List<FolderModel> folders,
			final boolean sync) {
		// The arrow listener reads this field when tapped, so it always shows the most recently
		// loaded list.
		this.folders = folders;
		if (folders != null && !folders.isEmpty()) {
			showArrowButton(true);
			setArrowButton(StringRes.icon_arrow_down);
			setArrowClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFolderMenu(NoteActivity.this.folders, sync);
				}
			});
			if (listFragment != null) {
				// Applies only while no folder is chosen yet. The #default folder is renamed in
				// place to the localized name and becomes current; if several folders match, the
				// last one wins.
				if (folder == null) {
					for (final FolderModel folder : folders) {
						if (folder != null
								&& "#default".equals(folder.folderName)) {
							folder.folderName = getString(StringRes.default_notebook);
							this.folder = folder;
						}
					}
				}
				listFragment.loadNotes(this.folder, projectId, sync);
			}
		}
	}

	/**
	 * isLocal is the flag passed on from updateFolders, which is true after a sync pass and false
	 * on the first pass.
	 */
	private void showFolderMenu(List<FolderModel> folders,
			final boolean isLocal) {
		if (folders != null && !folders.isEmpty()) {
			ArrayList<MenuItem2> menuItems = new ArrayList<>(folders.size());
			boolean hasDefault = false;
			for (final FolderModel f : folders) {
				if (f == null) {
					continue;
				}
				MenuItem2 menuItem;
				// Matching the localized name as well keeps the recycle folder recognized after an
				// earlier pass has already renamed it.
				if ("#recycle".equals(f.folderName)
						|| getString(StringRes.recycle_bin).equals(
								f.folderName)) {
					f.folderName = getString(StringRes.recycle_bin);
					menuItem = MenuItem2.ofIconTitle(0, StringRes.icon_recycle,
							f.folderName);
				} else if ("#default".equals(f.folderName)) {
					f.folderName = getString(StringRes.default_notebook);
					if (folder == null) {
						folder = f;
					}
					menuItem = MenuItem2.ofIconTitle(59,
							StringRes.icon_folder, f.folderName);
					// This reload runs while the menu is being built, not when an item is chosen.
					listFragment.loadNotes(folder, projectId, isLocal);
				} else {
					menuItem = MenuItem2.ofIconTitle(59,
							StringRes.icon_folder, f.folderName);
				}
				menuItem.setTag(f);
				menuItems.add(menuItem);
				// Set for every non-null folder, so the popup appears as soon as one menu item
				// exists.
				hasDefault = true;
			}
			if (hasDefault) {
				SlideFromTopPopupWindow slideFromTopPopupWindow = new SlideFromTopPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT);
				slideFromTopPopupWindow.setItemList(menuItems);
				slideFromTopPopupWindow
						.setOnMenuItemClickListener(new MenuItemClickListener<SlideFromTopPopupWindow>() {
							@Override
							public void onMenuItemClick(MenuItem2 menuItem,
									SlideFromTopPopupWindow popupWindow) {
								Object tag = menuItem.getTag();
								if (tag instanceof FolderModel) {
									FolderModel folder = (FolderModel) tag;
									setTitle(folder.folderName);
									NoteActivity.this.folder = folder;
                                    // A chosen folder always reloads with true, whatever isLocal
                                    // is.
                                    listFragment.loadNotes(folder, projectId, true);
								}
							}
						});
                slideFromTopPopupWindow.showAsDropDown(getActionBarView());
				slideFromTopPopupWindow
						.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setArrowButton(StringRes.icon_arrow_down);
					}
				});
				// The arrow points up while the popup is open, and the dismiss listener set just
				// above resets it.
				setArrowButton(StringRes.icon_arrow_up);
			}
		}
	}

	public static void startWithNew(final Context context, final boolean isNew) {
		Intent intent = createIntent(context);
		intent.putExtra("is_new", isNew);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, NoteActivity.class);
	}

	public static void start(Context context) {
		startWithNew(context, false);
	}

	/** Opens the notes of a project; the project is read back in onCreate as "project_model". */
	public static void start(Activity activity, boolean isNew, ProjectModel project) {
		Intent intent = createIntent(activity);
		intent.putExtra("is_new", isNew);
		intent.putExtra("project_model", project);
		activity.startActivity(intent);
	}

	public void notifyService() {
		Message message = new Message();
		// The message goes to the bound NoteUploadService through messenger; the file map is
		// attached only when it has entries.
		message.what = 2;
		if (fileMap != null && !fileMap.isEmpty()) {
			message.obj = fileMap;
		}
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
