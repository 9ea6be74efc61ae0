package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the calendar events that MessageController got while no handler took them, so a screen
 * that registers later can read them. An updated event replaces the one with the same uid.
 * A mail's reminder (no uid; summary holds the mail's serverId, as the mail list's reminder dialog
 * fills it) is kept the same way, by serverId, and its mail's reminder flag is set or cleared
 * through the 0x10 event that the mail list handles.
 */
public class EventStore {

    private static EventStore instance;

    private final Context context;

    private final List<MessageController.MessageEvent> events = new ArrayList<MessageController.MessageEvent>();

    private EventStore(Context context) {
        this.context = context;
    }

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context.getApplicationContext());
        }
        return instance;
    }

    public void addEvent(MessageController.MessageEvent event, Time time) {
        MessageController.MessageEvent copy = MessageController.MessageEvent.copyOf(event);
        if (time != null) {
            copy.startTime = time.toMillis(false);
        }
        synchronized (this) {
            events.add(copy);
        }
        markMail(event, true);
    }

    public void updateEvent(MessageController.MessageEvent event, Time time) {
        remove(event);
        addEvent(event, time);
    }

    public void removeEvent(MessageController.MessageEvent event) {
        remove(event);
        markMail(event, false);
    }

    private synchronized void remove(MessageController.MessageEvent event) {
        for (int i = events.size() - 1; i >= 0; i--) {
            MessageController.MessageEvent kept = events.get(i);
            String key = event.uid != null ? event.uid : event.summary;
            String keptKey = kept.uid != null ? kept.uid : kept.summary;
            if (key != null && key.equals(keptKey)) {
                events.remove(i);
            }
        }
    }

    private void markMail(MessageController.MessageEvent event, boolean reminder) {
        if (event.uid != null || event.summary == null) {
            return;
        }
        MessageController.MessageEvent flag = MessageController.MessageEvent.copyOf(event);
        flag.eventMask = 0x10L;
        flag.isUpdate = reminder;
        MessageController.getInstance(context).dispatch(flag);
    }
}
