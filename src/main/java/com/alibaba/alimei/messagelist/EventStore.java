package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the calendar events that MessageController got while no handler took them, so a screen
 * that registers later can read them. An updated event replaces the one with the same uid.
 */
public class EventStore {

    private static EventStore instance;

    private final List<MessageController.MessageEvent> events = new ArrayList<MessageController.MessageEvent>();

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore();
        }
        return instance;
    }

    public synchronized void addEvent(MessageController.MessageEvent event, Time time) {
        MessageController.MessageEvent copy = MessageController.MessageEvent.copyOf(event);
        if (time != null) {
            copy.startTime = time.toMillis(false);
        }
        events.add(copy);
    }

    public synchronized void updateEvent(MessageController.MessageEvent event, Time time) {
        for (int i = events.size() - 1; i >= 0; i--) {
            String uid = events.get(i).uid;
            if (uid != null && uid.equals(event.uid)) {
                events.remove(i);
            }
        }
        addEvent(event, time);
    }
}
