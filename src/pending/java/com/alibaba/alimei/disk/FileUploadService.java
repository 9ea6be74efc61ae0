/*
 * Bound service that records files sent for upload and later stores their upload results. Clients
 * send a Message with what 1 and a FileModel through the Messenger returned by onBind. The handler
 * saves that model in memory and in UploadStore, keyed by its local URL. SDK upload events then
 * copy the result onto the matching saved model and write it back; the listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.alibaba.alimei.disk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.alibaba.alimei.base.log.Logger;
import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.sdk.AlimeiSdk;

import java.util.HashMap;

public class FileUploadService extends Service {

    private static final String TAG = FileUploadService.class.getSimpleName();

    private UploadStore uploadStore;
    private HashMap<String, FileModel> pendingModels = new HashMap<>();

    private UploadCallback callback = new DefaultUploadCallback();

    EventListener uploadListener = new EventListener() {
        @Override
        public void onEvent(EventMessage message) {

            // only successful upload events (status 1) are handled, status 2 is skipped
            if (!message.eventType.equals("big_UploadFile") ||
                    message.status == 2
                    || message.status != 1) {
                return;
            }

            FileModel fileModel = (FileModel) message.data;

            if (fileModel != null) {
                // Events for files never sent to this service have no pending entry and are
                // ignored.
                FileModel pendingModel = pendingModels.get(fileModel.localUrl);
                if (pendingModel == null) {
                    return;
                }
                pendingModel.uploadResult = fileModel.uploadResult;

                Logger.debug(TAG, "fileupdate=" + pendingModel.uploadResult + " localurl=" + fileModel.localUrl);

                uploadStore.update(pendingModel);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        uploadStore = UploadStore.getInstance();

        AlimeiSdk.getEventCenter().registerEventListener(uploadListener, "big_UploadFile");
    }

    private void persistModel(FileModel fileModel) {

        if (fileModel != null) {
            // A URL is saved once, and a later model for the same URL replaces it only when its
            // status is 3; for example, a second status-1 message is dropped.
            if (!pendingModels.containsKey(fileModel.localUrl)
                    || fileModel.status == 3) {
                Logger.debug(TAG, "fileupdate=" + fileModel.localUrl + " to kv");

                pendingModels.put(fileModel.localUrl, fileModel);
                uploadStore.save(fileModel.localUrl, fileModel.serialize());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AlimeiSdk.getEventCenter().unregisterEventListener(uploadListener);
    }

    class DefaultUploadCallback extends UploadCallback {
    }

    class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // msg.obj must be a non-null FileModel object, because it is cast and then
                    // dereferenced.
                    FileModel file = (FileModel) msg.obj;

                    Logger.debug(TAG, "fileupdate receiver=" + file.localUrl);

                    persistModel(file);

                    break;
            }
        }
    }

    /**
     * The Handler is created during construction, which runs on the main thread, so messages are
     * handled there.
     */
    Messenger messenger = new Messenger(new ServiceHandler());
}
