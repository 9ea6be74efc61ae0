/*
 * Keeps a map from each listener to its topic filter and delivers messages to listeners on the
 * main-thread handler, after dispatch has already returned. subscribe creates or extends a
 * listener's filter. dispatch wraps a message in an EventDispatcher and posts it. When the
 * dispatcher runs it walks the subscribers present at that moment and calls onEvent on those with
 * no topics or with a topic equal to the message action. Messages dispatched while no listener is
 * subscribed are dropped, not queued.
 */
package app.account.api;

import android.os.Handler;
import android.os.Looper;

import app.event.EventListener;
import app.event.EventMessage;
import app.log3.AlimeilLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBusImpl implements app.event.EventBus {

    /**
     * ConcurrentHashMap lets subscribe and unsubscribe run while a dispatcher iterates keySet,
     * without ConcurrentModificationException; it also rejects null keys, which is why subscribe
     * returns early on a null listener.
     */
    private Map<EventListener, TopicFilter> subscribers = new ConcurrentHashMap<EventListener, TopicFilter>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void ensureHandler() {
        if (mainHandler == null) {
            mainHandler = FrameworkFacade.getHandler();
        }
    }

    @Override
    public void subscribe(EventListener listener, String... topics) {
        if (null == listener) {
            return;
        }

        TopicFilter filter = null;
        // A repeat subscription reuses the stored filter, so its topics are merged rather than
        // replaced: subscribe(l, "a") then subscribe(l, "b", "a") leaves topics [a, b].
        if (subscribers.containsKey(listener)) {
            filter = subscribers.get(listener);
        } else {
            filter = new TopicFilter();
            subscribers.put(listener, filter);
        }

        filter.addTopics(topics);
    }

    @Override
    public void dispatch(EventMessage message) {
        if (null == message) {
            AlimeilLogger.logDebug("Post a null event message, ignored!!!");
            return;
        }

        // The count is checked only here, so a listener that subscribes after the post but before
        // run still receives the message.
        if (getSubscriberCount() > 0) {
            ensureHandler();

            mainHandler.post(new EventDispatcher(message));
        }
    }

    public class EventDispatcher implements Runnable {
        private EventMessage event;

        public EventDispatcher(EventMessage event) {
            this.event = event;
        }

        @Override
        public void run() {
            // The key set is weakly consistent: listeners added or removed during the loop may or
            // may not be visited.
            for (EventListener listener : subscribers.keySet()) {
                // Returns null if the listener was unsubscribed after the key was read; such a
                // listener is skipped.
                TopicFilter filter = subscribers.get(listener);
                if (null == filter) {
                    continue;
                }
                // Each listener's call is guarded on its own, so a throwing listener is logged and
                // the remaining listeners are still called.
                try {
                    // Listeners without topics receive every event
                    if (null == filter.topics || filter.topics.size() == 0) {
                        listener.onEvent(event);
                    } else {
                        // List.contains matches the action with equals, so it is exact and
                        // case-sensitive.
                        if (filter.topics.contains(event.action)) {
                            listener.onEvent(event);
                        }
                    }
                } catch (Throwable t) {
                    AlimeilLogger.logDebugThrowable("post event message error--->", t);
                }
            }
        }
    }

    private EventBusImpl() {}

    /**
     * The holder class creates the instance on first use, and JVM class initialisation makes that
     * creation happen once across threads.
     */
    public static EventBusImpl getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static EventBusImpl instance = new EventBusImpl();
    }

    @Override
    public void sendEvent(String key, String id, int eventType) {
        EventMessage message = new EventMessage(key, id, eventType);
        dispatch(message);
    }

    @Override
    public void unsubscribe(EventListener listener) {
        if (null == listener) return;
        subscribers.remove(listener);
    }

    public int getSubscriberCount() {
        return subscribers.size();
    }

    public static class TopicFilter {
        public List<String> topics;

        private TopicFilter() {
        }

        /**
         * Null or empty varargs leave topics null, which makes the listener receive every event;
         * duplicates, including repeats within one call, are skipped.
         */
        public synchronized void addTopics(String... topics) {
            if (null != topics && topics.length > 0) {
                if (null == this.topics) {
                    this.topics = new ArrayList<String>(topics.length);
                }

                for (String topic : topics) {
                    if (!this.topics.contains(topic)) {
                        this.topics.add(topic);
                    }
                }
            }
        }
    }
}
