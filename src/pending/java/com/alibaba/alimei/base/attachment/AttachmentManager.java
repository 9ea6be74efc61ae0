/*
 * Singleton that turns attachment download events from the SDK event center into callbacks on
 * registered download listeners. The constructor subscribes an event listener to the
 * "basic_AttachmentDownload" event. Each event is mapped to a status code and sent to a copy of
 * the current listener list. Registering, removing and copying listeners all lock on this
 * instance, and the callbacks run after that lock is released.
 */
package com.alibaba.alimei.base.attachment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.alimei.base.log.Logger2;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.sdk.AlimeiSdk;
import com.alibaba.alimei.sdk.DisplayNameCacheProvider;
import com.alibaba.alimei.sdk.model.AttachmentModel;

import java.util.ArrayList;

public class AttachmentManager {

    private Context appContext;

    /**
     * volatile makes getInstance's unlocked first read see a fully built instance once another
     * thread has published it.
     */
    private static volatile AttachmentManager instance;

    private AttachmentStore store;

    private Handler mainHandler;

    /**
     * Guarded by this instance's lock, and holds no duplicates because addListener checks contains
     * first.
     */
    private ArrayList<OnDownloadAttachmentListener> listeners = new ArrayList<OnDownloadAttachmentListener>();

    public interface OnDownloadAttachmentListener {

        public void onAttachmentStatus(int status, AttachmentModel model);

        public void onAttachmentStatusById(int status, String id);
    }

    public interface OnLoadAttachmentListener {

    }

    /**
     * The event listener is registered once and never unregistered, so it lives as long as the
     * singleton does.
     */
    private AttachmentManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.store = new AttachmentStore();
        this.mainHandler = new Handler(Looper.getMainLooper());

        AlimeiSdk.getEventCenter().registerEventListener(eventListener, "basic_AttachmentDownload");
    }

    /**
     * The first caller's context creates the instance, and contexts passed by later callers are
     * ignored.
     */
    public static AttachmentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AttachmentManager.class) {
                if (instance == null) {
                    instance = new AttachmentManager(context);
                }
            }
        }

        return instance;
    }

    public synchronized void addListener(OnDownloadAttachmentListener listener) {
        if (!listeners.contains(listener)) {
            Log.d("AttachmentManager", "注册成功");
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnDownloadAttachmentListener listener) {
        if (listeners.contains(listener)) {
            Log.d("AttachmentManager", "删除成功");
            listeners.remove(listener);
        }
    }

    /**
     * Mapping from event to listener call: event type 2 gives status 1 with the model and logs a
     * warning, type 1 gives status 0 with the model, and any other type passes message.progress as
     * the status with only the attachment id.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventMessage message) {
            // The cast runs before the type check, so every event on this topic must carry an
            // AttachmentModel.
            AttachmentModel model = (AttachmentModel)message.data;
            if(2 == message.type) {
                Logger2.warn("AttachmentManager", "attachment name = " + model.name + " download failed, exception = " + message.exception);
                notifyListeners(1, model);
            } else if(1 == message.type) {
                notifyListeners(0, model);
            }else{
                int status = message.progress;
                notifyListenersById(status,model.attachmentId);
            }
        }
    };

    private void notifyListenersById(int status, String id){
        ArrayList<OnDownloadAttachmentListener> snapshot;
        synchronized (this) {
            // Copying under the lock lets listeners add or remove themselves during a callback
            // without a ConcurrentModificationException.
            snapshot = new ArrayList<OnDownloadAttachmentListener>(listeners);
        }
        for(OnDownloadAttachmentListener listener: snapshot)
            listener.onAttachmentStatusById(status,id);
    }

    private void notifyListeners(int status, AttachmentModel model) {
        ArrayList<OnDownloadAttachmentListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<OnDownloadAttachmentListener>(listeners);
        }
        // The try wraps the whole loop, so an exception from one listener is logged and the
        // listeners after it in that snapshot are skipped.
        try {
            for (OnDownloadAttachmentListener listener : snapshot)
                listener.onAttachmentStatus(status, model);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("AttachmentManager", "notify error ", e);
        }
    }

    /**
     * Passes straight through to DisplayNameCacheProvider, with no listener involvement.
     */
    public void saveAttachment(String id, AttachmentModel model){
        DisplayNameCacheProvider.saveAttachment(id, model);
    }
}
