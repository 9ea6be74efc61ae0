/*
 * Bound service that uploads dirty notes only after their pictures are uploaded. A what-2 message
 * may carry a map from local URL to "cid:" content id; the service then queries the dirty notes,
 * queues every file without a downloadId by file id and starts uploading each one, or uploads the
 * notes at once if no file is queued. Each "big_UploadFile" event with status 1 and a temp URL
 * removes its file from the queue and saves the temp location with the file's content id. Once
 * that save reports back and the queue is empty, the dirty notes are uploaded. A failed query or
 * save still leads to the note upload.
 */
package com.alibaba.alimei.noteinterface.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import java.util.HashMap;
import java.util.List;

import com.alibaba.alimei.big.AlimeiBig;
import app.event.EventMessage;
import app.event.EventListener;

public class NoteUploadService extends Service {

	/**
	 * Keyed by file id, so a file that appears in several notes is queued and uploaded once.
	 */
	private HashMap<Long, FileModel> pendingFileUploads = new HashMap();

	/**
	 * Replaced only by a what-2 message that carries an object; a message with a null object keeps
	 * the previous map.
	 */
	private HashMap<String, String> cidReplacements;

	/**
	 * 处理图片上传异步任务返回结果，收到的广播用于触发记事本上传
	 */
	private EventListener uploadEventListener = new EventListener() {
		@Override
		public void onEvent(EventMessage event) {
			if (event != null && event.action.equals("big_UploadFile")) {
				switch (event.status) {
				case 1:
					/**
					 * 上传图片时，成功一次处理一张
					 * 需要从pending kv中移除
					 */
					FileModel file = (FileModel) event.data;
					if (file != null && !TextUtils.isEmpty(file.tempUrl)) {
						pendingFileUploads.remove(file.getId());
						String contentId = null;
						// Example: an entry "cid:abc" for the file's local URL yields content id
						// "abc"; a missing entry or an empty map leaves it null.
						if (cidReplacements != null && !cidReplacements.isEmpty()) {
							contentId = cidReplacements.get(file.localUrl);
							if (contentId != null) {
								contentId = contentId.replace("cid:", "");
							}
						}
                        // the notes upload once the picture's temp url is stored: the upload drops a note whose
                        // picture has none yet
                        AlimeiBig.getFileApi(null).saveFileTempLocation(file.getId(), file.tempUrl, contentId, uploadWhenSaved);
						new StringBuilder().append("updatenote=localurl=").append(file.localUrl).append(":  ")
								.append(file.tempUrl);
						break;
					}
					/**
					 * 处理待上传笔记额文件成功，如果没有需要待上传的文件了，上传待上传的笔记
					 */
					if (pendingFileUploads.size() == 0) {
						triggerDirtyNoteUpload();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * A save failure is handled like a success, so the notes are still uploaded once no files
	 * remain queued.
	 */
	private final ResultCallback<Boolean> uploadWhenSaved = new ResultCallback<Boolean>() {
		@Override
		public void onSuccess(Boolean saved) {
			if (pendingFileUploads.size() == 0) {
				triggerDirtyNoteUpload();
			}
		}

		@Override
		public void onException(AlimeiSdkException exception) {
			onSuccess(false);
		}
	};

	private void triggerDirtyNoteUpload() {
		AlimeiBig.getNoteApi(null).uploadDirtyNotes();
	}

	private void uploadNoteFiles(List<NoteModel> notes) {
		// A null or empty list returns without queuing files or uploading notes.
		if (notes == null || notes.size() <= 0) {
			return;
		}
		for (NoteModel m : notes) {
			List<FileModel> fileModels = m.fileModels;
			if (fileModels != null && fileModels.size() > 0) {
				for (FileModel f : m.fileModels) {
					// A file that already has a downloadId counts as uploaded and is not queued.
					if (TextUtils.isEmpty(f.downloadId)){
						pendingFileUploads.put(f.getId(),f);
					}
				}
			}
		}
		if (pendingFileUploads.size() > 0) {
			for(HashMap.Entry<Long,FileModel> entry : pendingFileUploads.entrySet()){
				FileModel fileModel = entry.getValue();
				if (fileModel != null) {
					AlimeiBig.getFileApi(null).upload(fileModel.localUrl.trim(), fileModel.getId());
				}
			}
		} else {
			// No note has a file left to upload, so the notes are uploaded directly.
			triggerDirtyNoteUpload();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AlimeiBig.getEventCenter().registerEventListener(uploadEventListener, "big_UploadFile");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlimeiBig.getEventCenter().unregisterEventListener(uploadEventListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	Messenger messenger = new Messenger(new NoteMessageHandler());

	class NoteMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Messages with any what other than 2 are ignored.
			case 2:
				if (msg.obj != null) {
					cidReplacements = (HashMap<String, String>) msg.obj; // cids
																			// ，记事本上传之前需要暂留，以备图片上传后替换
				}
				fetchDirtyNotes();
				break;
			}
		}
	};

	private void fetchDirtyNotes() {
		AlimeiBig.getNoteApi(null).queryDirtyNotes(new ResultCallback<List<NoteModel>>() {

			@Override
			public void onSuccess(List<NoteModel> notes) {
				uploadNoteFiles(notes);
			}

			@Override
			public void onException(AlimeiSdkException exception) {
                // A failed query still triggers the upload of dirty notes.
                triggerDirtyNoteUpload();
			}
		});
	}

}
