/*
 * Dispatches event messages to registered listeners on the main thread, filtering each listener by
 * the action names it subscribed to. Registration stores each listener with a MessageTypeIndex in
 * a concurrent map. postEventMessage wraps a message in an EventPoster and posts it to the
 * handler, so delivery is asynchronous and happens after the post call returns. When it runs, the
 * poster walks the current listeners and calls onEvent on those with no subscribed types or whose
 * types include the message action. It logs and swallows any listener error so the remaining
 * listeners still receive the event.
 */
package com.alibaba.alimei.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.eventcenter.EventListener;
import com.alibaba.alimei.framework.eventcenter.EventMessage;
import com.alibaba.alimei.framework.utils.SDKLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class InternalEventCenter implements EventCenter {

    private static InternalEventCenter sInstance = null;

    /**
     * Lazily creates the one shared instance; the context argument is not kept.
     */
    public static InternalEventCenter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InternalEventCenter(context);
        }

        return sInstance;
    }

    private ConcurrentHashMap<EventListener, MessageTypeIndex> mListenersMap =
        new ConcurrentHashMap<EventListener, MessageTypeIndex>();

    /**
     * Bound to the main looper at construction, so initHandler's fallback to the framework UI
     * handler applies only when this field is null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    
    private InternalEventCenter(Context context) {
    }
    
    private void initHandler() {
        if (mHandler == null) {
            mHandler = AlimeiFramework.getUIHandler();
        }
    }

    @Override
    public void registerEventListener(EventListener listener, String... messageTypes) {
        if (listener != null) {
            MessageTypeIndex index = null;
            // Registering the same listener again merges the new types into its existing index;
            // for example, registering with no types and then with "a" leaves it receiving only
            // "a" events.
            if (mListenersMap.containsKey(listener)) {
                index = mListenersMap.get(listener);
            } else {
                index = new MessageTypeIndex();
                mListenersMap.put(listener, index);
            }

            index.add(messageTypes);
        }
    }

    @Override
    public void unregisterEventListener(EventListener listener) {
        if (listener != null) {
            mListenersMap.remove(listener);
        }
    }

    @Override
    public void postEmptyEventMessage(String action, String accountName, int exitStatus) {
        EventMessage eventMessage = new EventMessage(action, accountName, exitStatus);
        postEventMessage(eventMessage);
    }

    @Override
    public void postEventMessage(EventMessage eventMessage) {
        if (eventMessage == null) {
            SDKLogger.d("Post a null event message, ignored!!!");
            return;
        } else if (getEventListenerSize() <= 0) {
            return;
        }
        
        initHandler();
        mHandler.post(new EventPoster(eventMessage));
    }

    @Override
    public int getEventListenerSize() {
        return mListenersMap.size();
    }
    
    private class EventPoster implements Runnable {
        private EventMessage eventMessage;
        
        public EventPoster(EventMessage eventMessage) {
            this.eventMessage = eventMessage;
        }

        @Override
        public void run() {
            for (EventListener listener : mListenersMap.keySet()) {
                // get can return null if the listener was removed after iteration began; such a
                // listener is skipped.
                MessageTypeIndex types = mListenersMap.get(listener);
                if (types == null) {
                    continue;
                }
                try {
                    // Listeners without registered types receive every event
                    if (types.types == null || types.types.size() == 0) {
                        listener.onEvent(eventMessage);
                    } else if (types.types.contains(eventMessage.action)) {
                        listener.onEvent(eventMessage);
                    }
                } catch (Throwable e) {
                    SDKLogger.d("post event message error--->", e);
                }
            }
        }
    }

    private static class MessageTypeIndex {
        public List<String> types;

        public void add(String... messageTypes) {
            if (messageTypes != null && messageTypes.length > 0) {
                // types stays null until a non-empty array arrives, and a null or empty list means
                // the listener accepts every action.
                if (this.types == null) {
                    this.types = new ArrayList<String>(messageTypes.length);
                }

                for (String type: messageTypes) {
                    // Duplicate action names are skipped, so each type is kept once.
                    if (!types.contains(type)) {
                        types.add(type);
                    }
                }
            }
        }
    }
}
