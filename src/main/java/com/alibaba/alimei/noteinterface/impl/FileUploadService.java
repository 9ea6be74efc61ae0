/*
 * Bound service that takes FileModel objects over a Messenger (what 1), keeps them by local URL
 * and records each one as pending in NoteFileManager. When a "big_UploadFile" event with status 1
 * arrives, it copies the uploaded file's temp URL onto the kept model with the same local URL and
 * passes that model to updateFile. The event listener is registered in onCreate and removed in
 * onDestroy.
 */
package com.alibaba.alimei.noteinterface.impl;

import com.alibaba.alimei.big.AlimeiBig;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.alibaba.alimei.big.model.FileModel;

import java.util.HashMap;

import app.event.EventMessage;
import app.event.EventListener;
import com.alibaba.mail.base.log.Logger;
import notes.NoteFileManager;
import notes.UploadCallback;

public class FileUploadService extends Service {

	private static final String TAG = FileUploadService.class.getSimpleName();

	private NoteFileManager uploadManager;

    /**
     * Keyed by local URL; an entry stays until saveFileModel replaces it.
     */
    private HashMap<String, FileModel> fileModelsByLocalUrl = new HashMap();

	private UploadCallback uploadCallback = new UploadStatusCallback();

	EventListener uploadEventListener = new EventListener() {
		@Override
		public void onEvent(EventMessage event) {
			if (event.action.equals("big_UploadFile")) {
				switch (event.status) {
				case 1:
					// upload finished: hand the temp url to the file that was queued for it
					Object obj = event.data;
					if(obj != null) {
						FileModel file = (FileModel) obj;
						// An uploaded file whose local URL was never queued here is ignored.
						FileModel fileModel = fileModelsByLocalUrl.get(file.localUrl);
						if (fileModel != null) {
							fileModel.tempUrl = file.tempUrl;
							Logger.debug(TAG, "fileupdate=" + fileModel.tempUrl + " localurl=" + file.localUrl);
							uploadManager.updateFile(fileModel);
						}
					}
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
        uploadManager = NoteFileManager.getInstance();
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

	Messenger messenger = new Messenger(new UploadMessageHandler());

	class UploadMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any what other than 1 are ignored.
			switch (msg.what) {
			case 1: // a file to be kept until its upload finishes
				FileModel fileModel = (FileModel) msg.obj;
				Logger.debug(TAG, "fileupdate receiver=" + fileModel.localUrl);
				saveFileModel(fileModel);
				break;
			}
		}
	};

	private void saveFileModel(FileModel fileModel) {
		// A null model is ignored. A new local URL is always stored, and a repeated one replaces
		// the earlier model only when its status is 3. Example: U with status 0 is stored, a
		// second U with status 0 is dropped, and U with status 3 replaces it and is saved as
		// pending again.
		if (fileModel != null && (!fileModelsByLocalUrl.containsKey(fileModel.localUrl)
				|| fileModel.status == 3)) {
			Logger.debug(TAG, "fileupdate=" + fileModel.localUrl + " to kv");
			this.fileModelsByLocalUrl.put(fileModel.localUrl, fileModel);
			uploadManager.savePendingFile(fileModel.localUrl, fileModel.getId());
		}
	}

	class UploadStatusCallback extends UploadCallback {}
}
