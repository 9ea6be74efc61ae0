/*
 * Deletes chat messages and, once a deletion succeeds, tells every registered remove listener
 * which message went away. The listener list is shared by register, unregister and the delete
 * callback, and all three lock on the list itself. Deletion is asynchronous through the message's
 * own delete call. Listeners run from that call's success callback, on whatever thread delivers
 * it.
 */
package com.alibaba.openim.demo.imkit.chat;

import android.util.Log;

import com.alibaba.openim.demo.imkit.chat.model.ChatMessage;
import com.alibaba.wukong.Callback;

import java.util.ArrayList;

public class ChatManager {
    private static ChatManager sInstance;

    /**
     * Message remove listener list
     */
    private ArrayList<OnMessageRemoveListener> mRemoveListeners = new ArrayList<OnMessageRemoveListener>();

    /**
     * Message remove listener
     */
    public static interface OnMessageRemoveListener {

        /**
         * on message remove
         *
         * @param message Chat message to be removed.
         */
        public void onMessageRemove(ChatMessage message);
    }

    /**
     * Get chat manager instance
     */
    public static ChatManager getInstance() {
        // Double-checked locking on the class object; the second null check keeps racing threads
        // from building two managers.
        if (sInstance == null) {
            synchronized (ChatManager.class) {
                if (sInstance == null) {
                    sInstance = new ChatManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Constructor
     */
    private ChatManager() {

    }

    /**
     * add message remove listener
     */
    public void addMessageRemoveListener(OnMessageRemoveListener listener) {
        synchronized (mRemoveListeners) {
            // The contains check keeps duplicates out, so one removal notifies each listener once.
            if (!mRemoveListeners.contains(listener)) {
                mRemoveListeners.add(listener);
            }
        }
    }

    /**
     * remove a message remove listener
     */
    public void removeMessageRemoveListener(OnMessageRemoveListener listener) {
        synchronized (mRemoveListeners) {
            if (mRemoveListeners.contains(listener)) {
                mRemoveListeners.remove(listener);
            }
        }
    }

    /**
     * Remove a chat message
     *
     * @param msg Chat message to be removed
     */
    public void removeMessage(final ChatMessage msg) {

        // Nothing is notified here; listeners hear about the message only after the delete
        // callback reports success.
        msg.delete(new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Logging the thread id shows which thread the callback arrived on.
                Log.d("ChatFragment", "remove message success, thread id = " + Thread.currentThread().getId());
                // Holding the same lock as add and remove keeps other threads from changing the
                // list during the loop.
                synchronized (mRemoveListeners) {
                    for (OnMessageRemoveListener listener : mRemoveListeners) {
                        listener.onMessageRemove(msg);
                    }
                }

            }

            @Override
            public void onProgress(Void data, int progress) {
            }

            // On failure no listener is called, so listeners only ever see messages whose deletion
            // succeeded.
            @Override
            public void onException(String code, String message) {
            }
        });
    }

}
