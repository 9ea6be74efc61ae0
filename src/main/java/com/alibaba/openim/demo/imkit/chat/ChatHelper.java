/*
 * Holds one process-wide edit-mode flag and tells each registered listener whenever the flag is
 * set. The flag and the listener list are shared by every caller of getInstance. Setting the flag
 * and changing the list both lock on the shared instance. Stopping audio is passed on to the
 * send-side and receive-side audio message classes.
 */
package com.alibaba.openim.demo.imkit.chat;

import com.alibaba.openim.demo.imkit.chat.model.AudioReceiveMessage;
import com.alibaba.openim.demo.imkit.chat.model.AudioSendMessage;

import java.util.ArrayList;

public class ChatHelper {
    private static ChatHelper sInstance;

    private boolean isEidtor = false;
    private boolean isStopAllAudio;

    public static interface OnEidtorListener {
        public void onEdit(boolean isEditing);
    }


    private ArrayList<OnEidtorListener> listeners = new ArrayList<OnEidtorListener>();

    /**
     * Double-checked locking on the class object: the inner null check stops two threads that both
     * saw null from each creating an instance.
     */
    public static ChatHelper getInstance() {
        if (sInstance == null) {
            synchronized (ChatHelper.class) {
                if (sInstance == null) {
                    sInstance = new ChatHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the flag, then calls every listener in registration order while holding the lock, so
     * add and remove calls from other threads wait until notification ends.
     */
    public void setEidtor(boolean isEidtor) {
        synchronized (sInstance) {
            this.isEidtor = isEidtor;
            for (OnEidtorListener listener : listeners) {
                listener.onEdit(isEidtor);
            }
        }
    }

    public void addListener(OnEidtorListener listener) {
        synchronized (sInstance) {
            // A listener already in the list is ignored, so it is told only once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OnEidtorListener listener) {
        synchronized (sInstance) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }


    public boolean getEidtor() {
        return isEidtor;
    }

    /**
     * Both calls run in this order: send-side audio first, then receive-side.
     */
    public void stopAllAudio() {
        AudioSendMessage.stopAllAudio();
        AudioReceiveMessage.stopAllAudio();
    }
    
    public boolean isStopAllAudio() {
        return isStopAllAudio;
    }
}
