/*
 * Shows one note in a NoteDetailFragment and routes the action-bar menu and returning results to
 * it. launch packs the note, project and folder into the intent and starts this screen for a
 * result; onCreate binds NoteUploadService, reads them back and adds the fragment only when a note
 * is present. The menu starts with delete alone and gains an edit entry when the fragment reports
 * the note as editable. Results from the editor refresh the note and forward attachments to the
 * service, while a 1002 result carrying a folder under "extra_folder" moves the note there.
 */
package com.alibaba.alimei.note;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.big.model.FolderModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.big.model.ProjectModel;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.alimei.view.popdown.DropDownItem;
import com.alibaba.alimei.view.popdown.DropDownPopWindow;
import com.alibaba.cloudmail.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteDetailActivity extends AlimeiActionBarBaseActivity {

	/**
	 * onCreate reads the extras under these same keys; "extra_project" and "extra_folder" are also
	 * the names FolderListPickerActivity uses.
	 */
	private static String NOTE_EXTRA = "extra_node";
	private static String PROJECT_EXTRA = "extra_project";
	private static String FOLDER_EXTRA = "extra_folder";
	NoteModel note;

	private static int REQUEST_CODE = 1;

	private Messenger serviceMessenger = null;
	ProjectModel project;
	FolderModel folder;

	private boolean serviceBound;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			serviceBound = false;
			unbindService(serviceConnection);
		}
	}

	public static void launch(Activity fragment, NoteModel note, ProjectModel project, FolderModel folder) {
		Intent intent = new Intent(fragment, NoteDetailActivity.class);
		intent.putExtra(NOTE_EXTRA, note);
		intent.putExtra(FOLDER_EXTRA, folder);
		intent.putExtra(PROJECT_EXTRA, project);
		// NoteActivity reloads its notes for any result this screen returns, with or without data.
		fragment.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_mainactivity);
		setTitle(getString(R.string.note_detail));
		Intent uploadService = new Intent(this, NoteUploadService.class);
		serviceBound = bindService(uploadService, serviceConnection, Context.BIND_AUTO_CREATE);
		note = getIntent().getParcelableExtra(NOTE_EXTRA);
		project = getIntent().getParcelableExtra(PROJECT_EXTRA);
		folder = getIntent().getParcelableExtra(FOLDER_EXTRA);
		// Without a note no fragment is added, and menu clicks then return early because fragment
		// is null.
		if (note != null) {
			showFragment(note, project, folder);
		}
		// The menu starts with only the delete entry; onEditableChanged rebuilds it once the
		// fragment reports editability.
		updateMenu(false);
	}

	private HashMap<String, String> attachmentMap;

	public void sendMessage() {
		Message msg = new Message();
		msg.what = 2;
		if (attachmentMap != null && !attachmentMap.isEmpty()) {
			msg.obj = attachmentMap;
		}
		try {
			// Messages sent before onServiceConnected or after a disconnect are dropped because
			// serviceMessenger is null.
			if (serviceMessenger != null) {
				serviceMessenger.send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceMessenger = new Messenger(service);
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
		}
	};

	private void updateMenu(boolean editable) {
		// Clearing existing actions first makes repeated calls replace the menu rather than add
		// more entries.
		removeAllAction();
		ArrayList<DropDownItem> dropDownItems = new ArrayList<DropDownItem>();
		if (editable) {
			// Integer tags identify the action, 0 for edit and 2 for delete, and the click handler
			// switches on them.
			dropDownItems.add(DropDownItem.create(R.drawable.alm_new_note, getString(R.string.edit), new Integer(
					0)));
		}

		if (project == null) {
		}
		dropDownItems.add(DropDownItem.create(R.drawable.alm_delete_selector, getString(R.string.delete),
				new Integer(2)));
		addPopDownActionBar(R.drawable.alm_more_horizontal, dropDownItems, new DropDownPopWindow.DropDownPopWindowListener() {

			@Override
			public void onShowStateChanged(boolean isShow) {

			}

			@Override
			public void onDismiss() {

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id, Object tag) {
				Integer intTag = (Integer) tag;
				if (intTag == null || fragment == null) {
					return;
				}
				switch (intTag) {
				case 0:
					// The editor opens with the fragment's current note, project and folder, and
					// its result comes back through onActivityResult.
					NoteEditActivity.launch(NoteDetailActivity.this, fragment.getNote(), fragment.getProject(), fragment.getFolder(), true);
					break;
				case 2:
					fragment.deleteNote();
					break;
				}
			}
		});
		setTitle(getString(R.string.note_detail));
	}

	NoteDetailFragment fragment;

	private void showFragment(NoteModel note, ProjectModel project, FolderModel folder) {
		fragment = NoteDetailFragment.newInstance(note, project, folder);
		fragment.setListener(fragmentListener);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the editor reports EXTRA_MODIFIED, the steps run in order: keep its attachment map,
		// send it to the upload service, then reload the note in the fragment.
		if (data != null
				&& data.getBooleanExtra(
						NoteEditActivity.EXTRA_MODIFIED, false)) {
			attachmentMap = (HashMap<String, String>) data
					.getSerializableExtra("filemap");
			sendMessage();
			fragment.loadNote(true);
		}
		if (data != null) {
			// Only code 1002, the one FolderListPickerActivity.launch uses, is handled here; a
			// 1002 result with no folder shows a move-failed warning.
			switch (requestCode) {
			case 1002:
				FolderModel folder = data.getParcelableExtra("extra_folder");
				if (folder != null){
					fragment.moveNote(folder, false);
				} else {
					ToastUtils.showWarning(getString(R.string.move_note_failed));
				}
				break;
			}
		}
	}

	NoteDetailFragment.OnNoteDetailFragmentListener fragmentListener = new NoteDetailFragment.OnNoteDetailFragmentListener() {
		@Override
		public void onEditableChanged(boolean editable) {
			// This callback is the only thing that rebuilds the menu after onCreate.
			updateMenu(editable);
		}
	};
}
