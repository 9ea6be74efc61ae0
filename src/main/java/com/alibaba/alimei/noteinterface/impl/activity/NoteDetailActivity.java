/*
 * Shows one note in a NoteDetailFragment and offers an edit and delete menu for it. start passes
 * the note, project and folder as intent extras, and onCreate reads them back and attaches the
 * fragment. The fragment's load state decides whether the edit entry is offered. When
 * NoteEditActivity returns with the modified flag, the file map it returned is sent to the bound
 * NoteUploadService and the note is reloaded; a folder picked under request code 1002 moves the
 * note there.
 */
package com.alibaba.alimei.noteinterface.impl.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.util2.ToastUtils2;

import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.noteinterface.impl.NoteUploadService;
import com.alibaba.alimei.noteinterface.impl.activity.base.NoteBaseActivity;
import com.alibaba.alimei.noteinterface.impl.fragment.NoteDetailFragment;
import com.alibaba.mail.base.popup.MenuPopupWindow;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.util.Arrays;
import java.util.HashMap;

import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;

public class NoteDetailActivity extends NoteBaseActivity {
	NoteDetailFragment detailFragment;
	NoteModel note;
	ProjectModel project;
	FolderModel folder;
	/**
	 * Holds the bindService result, then true on connection; onDestroy unbinds only while it is
	 * true.
	 */
	private boolean serviceBound;
	private HashMap<String, String> fileMap;
	private Messenger messenger = null;
    /**
     * Mirrors the last load result reported by the fragment; it is false until a load succeeds, so
     * the edit entry stays hidden until then.
     */
    private boolean canEdit;

    /**
     * The caller receives this code in its onActivityResult; NoteActivity reloads its list on any
     * result.
     */
    private static int requestCode = 1;
    private static String nodeKey = "extra_node";
    private static String projectKey = "extra_project";
    private static String folderKey = "extra_folder";

    public static void start(Activity activity, NoteModel note, ProjectModel project, FolderModel folder) {
        Intent intent = new Intent(activity, NoteDetailActivity.class);
        intent.putExtra(nodeKey, note);
        intent.putExtra(folderKey, folder);
        intent.putExtra(projectKey, project);
        activity.startActivityForResult(intent, requestCode);
    }

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name,final IBinder binder) {
			messenger = new Messenger(binder);
			serviceBound = true;
		}
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			messenger = null;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_note);
		serviceBound = bindService(new Intent(this, NoteUploadService.class), connection, BIND_AUTO_CREATE);
		note = (NoteModel) getIntent().getParcelableExtra(nodeKey);
		project = (ProjectModel)getIntent().getParcelableExtra(projectKey);
		folder = (FolderModel) getIntent().getParcelableExtra(folderKey);
		// Without a note no fragment is attached, though the action bar is still set up.
		if (note != null) {
			showDetail(note, project, folder);
		}
		initActionBar();
	}
	private void showDetail(final NoteModel note, final ProjectModel project, final FolderModel folder) {
		detailFragment = NoteDetailFragment.newInstance(note, project, folder);
		detailFragment.setLoadStateListener(listener);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(IdRes.fragment_container, detailFragment);
		transaction.commitAllowingStateLoss();
	}

    NoteDetailFragment.LoadStateListener listener = new NoteDetailFragment.LoadStateListener() {

        @Override
        public void onLoadStateChanged(boolean succ) {
            canEdit = succ;
        }
    };

	public void notifyService() {
		Message message = new Message();
		message.what = 2;
		if (fileMap != null && !fileMap.isEmpty()) {
			message.obj = fileMap;
		}
		try {
			// messenger is null before the service connects and after it disconnects; the message
			// is dropped in that case.
			if (messenger != null) {
				messenger.send(message);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			serviceBound = false;
			unbindService(connection);
		}
	}
	
	private void showMenu(View popupView, boolean canEdit) {
	    MenuPopupWindow menuPopupWindow = new MenuPopupWindow(this);
        MenuItem2 menuItemEdit = null;
        // Example: after a failed load canEdit is false and the popup holds only delete, with
        // action 0; after a successful load it holds edit, with action 7, followed by delete.
        if (canEdit) {
            menuItemEdit = MenuItem2.ofTitle(7, getString(StringRes.edit));
        }
        MenuItem2 menuItemDelete = MenuItem2.ofTitle(0, getString(StringRes.delete));
        if (menuItemEdit != null) {
            menuPopupWindow.setItems(menuItemEdit, menuItemDelete);
        } else {
            menuPopupWindow.setItems(menuItemDelete);
        }

        menuPopupWindow.setOnMenuItemClickListener(new MenuItemClickListener<MenuPopupWindow>() {
            @Override
            public void onMenuItemClick(MenuItem2 menuItem, MenuPopupWindow popupWindow) {
                int id = menuItem.getAction();

                if (7 == id) {
                    // The edit uses the note, project and folder the fragment currently holds,
                    // rather than the fields read from the intent.
                    NoteEditActivity.start(NoteDetailActivity.this, detailFragment.getNote(), detailFragment.getProject(), detailFragment.getFolder(), true);
                } else if (0 == id && detailFragment != null) {
                    detailFragment.deleteNote();
                }
            }
        });
        menuPopupWindow.showAnchoredTo(popupView);
	}


	private void initActionBar() {
		setLeftButton(StringRes.icon_back);
		setTitle(getString(StringRes.note_detail));
		setOpsItems(Arrays.asList(
				MenuItem2.ofActionAndIcon(12, StringRes.icon_more)), new MenuItemClickListener<View>() {
          @Override
          public void onMenuItemClick(MenuItem2 menuItem, View popupWindow) {
              if (12 == menuItem.getAction()) {
                  // Action 12 is the only item added here; it opens the popup anchored to the view
                  // passed back by the action bar.
                  showMenu(popupWindow, canEdit);
              }
          }
    });
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The modified flag is the value NoteEditActivity.onBackPressed puts into its result; it
		// is true only when the editor had unsaved changes at that moment.
		if (data != null && data.getBooleanExtra(NoteEditActivity.modifiedKey, false)) {
			fileMap = (HashMap<String, String>) data.getSerializableExtra("filemap");
			notifyService();
			detailFragment.loadData(true);
		}
		
		if (data != null) {
			// 1002 is the request code FolderListPickerActivity.start uses, and that result
			// carries the chosen folder under "extra_folder".
			if (requestCode == 1002) {
				FolderModel folder = (FolderModel) data.getParcelableExtra("extra_folder");
				if (folder != null) {
					// A null folder, such as a picked row without an item, shows the failure toast
					// instead.
					detailFragment.moveToFolder(folder, false);
				} else {
					ToastUtils2.showShortToast(getApplicationContext(), getString(StringRes.select_folder_failed));
				}
			}
		}
	}
}
