/*
 * A bound service that uploads the local files of dirty notes, then asks the note API to upload
 * the notes themselves. A client sends what 2 through the Messenger, optionally with a map from
 * local URL to content id. The service then queries the dirty notes, records each file without a
 * remoteId in pendingFiles and starts one upload per file. Each "big_UploadFile" success event
 * drops its file, saves the remote URL and content id, and once pendingFiles is empty calls
 * uploadDirtyNotes. A failed dirty-note query calls uploadDirtyNotes directly.
 */
package com.alibaba.alimei.note;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.big.SpaceSyncManager;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.disk.UploadStore;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.sdk.AlimeiSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoteUploadService extends Service {

	private EventListener uploadListener;

	/**
	 * Maps file id to the FileModel still waiting for upload. Files that share an id collapse into
	 * one entry, so they are uploaded once.
	 */
	private HashMap<Long, FileModel> pendingFiles = new HashMap<Long, FileModel>();
	
	/**
	 * Keyed by local URL. It is replaced only by a message carrying a non-null object and is
	 * otherwise kept from the last one.
	 */
	private HashMap<String, String>contentIdMap;

	@Override
	public void onCreate() {
		super.onCreate();
		uploadListener = new EventListener() {
			@Override
			public void onEvent(EventMessage message) {
				if (message != null && message.eventType.equals("big_UploadFile")) {
					int state = message.status;
					if (state == 2) {// upload file's progress

					} else if (state == 1) {// upload file successed
						FileModel model = (FileModel) message.data;
						if (model != null && !TextUtils.isEmpty(model.remoteUrl)) {
							pendingFiles.remove(model.getId());
							
							String contentId = null;
							if (contentIdMap != null && !contentIdMap.isEmpty()) {
								contentId = contentIdMap.get(model.localUrl);
								if (contentId != null) {
									// Strips the "cid:" prefix, so "cid:abc" is stored as "abc".
									// Files without a mapping store null.
									contentId = contentId.replace("cid:", "");
								}
							}
							
							UploadStore.getInstance().updateFileUrl(model.getId(), model.remoteUrl,contentId);
							Log.d("updatenote", "updatenote=localurl="+model.localUrl+":  "+model.remoteUrl);
						}

						// Checked after every success event, so a success that arrives while
						// nothing is pending also triggers uploadDirtyNotes.
						if (pendingFiles.size() == 0) {// all the files have
														// been uploaded
							finishUpload();
						}
					}
				}
			}
		};

		AlimeiSdk.getEventCenter().registerEventListener(uploadListener,
				"big_UploadFile");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlimeiSdk.getEventCenter().unregisterEventListener(uploadListener);
	}
	

	
	class UploadHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (msg.obj != null) {
					contentIdMap = (HashMap<String, String>) msg.obj;
				}
				loadDirtyNotes();
				break;

			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * handleMessage runs there.
	 */
	Messenger messenger = new Messenger(new UploadHandler());

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	private void loadDirtyNotes(){
		SpaceSyncManager.getNoteApi(null)
				.queryDirtyNotes(new SDKListener<List<NoteModel>>() {
					@Override
					public void onSuccess(List<NoteModel> result) {
						Log.v("updatenote", "updatenote local success xxx");
						uploadFiles(result);
					}

					@Override
					public void onException(SdkException exception) {
						finishUpload();
					}

				});
	}

	private void uploadFiles(List<NoteModel> models) {
		// A null or empty result returns without calling finishUpload.
		if (models != null && models.size() > 0) {
			for (NoteModel m : models) {
				if (m.files != null && m.files.size() > 0) {
					for (FileModel f : m.files) {
						if (TextUtils.isEmpty(f.remoteId)) {// need upload
							pendingFiles.put(f.getId(), f);
						}
					}
				}
			}

			if (pendingFiles.size() > 0) {
				Iterator iterator = pendingFiles.entrySet().iterator();
				FileModel model;
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					model = (FileModel) entry.getValue();
					if (model != null) {
						// Each upload is keyed by the file id, which the success event's FileModel
						// later uses to clear its pendingFiles entry. The local path is trimmed
						// first.
						SpaceSyncManager.getFileApi(null).upload(
								model.localUrl.trim(), model.getId());
					}
				}
			} else {
				// No note has files waiting, so the notes are uploaded directly.
				finishUpload();
			}
		}
	}

	private void finishUpload() {
		SpaceSyncManager.getNoteApi(null)
				.uploadDirtyNotes();
	}
}
