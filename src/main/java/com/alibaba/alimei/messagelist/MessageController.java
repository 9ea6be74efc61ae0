/*
 * Routes message events to registered handlers by bitmask, through one process-wide controller
 * bound to the application context. Handlers sit in a map keyed by caller-chosen int ids, and
 * registration, removal and dispatch all lock that map. dispatch hands an event to every handler
 * whose mask shares a bit with the event's mask. An event that no handler took and whose mask is
 * exactly 2048 goes to EventStore instead, with its payload used as a Time. MessageEvent is a
 * plain bag of fields, and populateEvent fills its mail-state fields from a MailSnippetModel.
 */
package com.alibaba.alimei.messagelist;

import android.content.Context;
import android.text.format.Time;

import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Dispatches events to the handlers registered for their event mask.
 */
public class MessageController {

    /**
     * Created lazily by the first getInstance call; later calls return the same object and ignore
     * their Context argument.
     */
    private static MessageController instance = null;

    private Context appContext = null;

    private Map<Integer, EventHandler> handlers = new HashMap<Integer, EventHandler>();

    public static MessageController getInstance(Context app) {
        if (instance == null) {
            instance = new MessageController(app);
        }

        return instance;
    }

    private MessageController(Context app) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to a shorter-lived context.
        appContext = app.getApplicationContext();
    }

    public void dispatch(MessageEvent event) {
        boolean found = false;
        // Handlers run while the lock is held on this thread, so a handler that registers or
        // unregisters from inside handle changes the map mid-iteration, and the HashMap iterator
        // then throws ConcurrentModificationException.
        synchronized(handlers) {
            Iterator<Map.Entry<Integer, EventHandler>> iter = handlers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, EventHandler> entry = iter.next();
                EventHandler handler = entry.getValue();
                // Overlap test, not equality: an event mask of 0b0110 reaches a handler whose mask
                // is 0b0010. The event goes to every matching handler, in the HashMap's undefined
                // order.
                if ((event.eventMask & handler.getEventMask()) != 0) {
                    found = true;
                    handler.handle(event);
                }
            }

            // No handler took this event type: persist it
            if (!found && event.eventMask == 2048L) {
                // The mask test above is exact, so a mask of 2048 | 1 that no handler took is
                // never stored.
                storeEvent(event);
            }
        }
    }

    private void storeEvent(MessageEvent event) {
        // Requires a Time payload; any other payload type throws ClassCastException here.
        Time time = (Time) event.payload;
        EventStore accessor = EventStore.getInstance(appContext);
        if (event.isUpdate) {
            accessor.updateEvent(event, time);
        } else {
            accessor.addEvent(event, time);
        }
    }

    /**
     * A handler given an id that is already present replaces the old one. A null handler is
     * ignored and leaves any existing entry in place.
     */
    public void registerHandler(int id, EventHandler handler) {
        synchronized (handlers) {
            if (handler != null) {
                handlers.put(id, handler);
            }
        }
    }

    public void unregisterHandler(int id) {
        synchronized (handlers) {
            // Removing an id that was never registered does nothing.
            handlers.remove(id);
        }
    }

    public static class MessageEvent {
        /**
         * Sentinel -1 used as the starting value of calendarType, messageId and folderId; for the
         * last two it widens to -1L.
         */
        public static int UNSET = -1;

        public long eventMask;
        public long timestamp;
        public int status;
        public int calendarType = UNSET;
        public boolean allDay;
        public boolean recurring;
        public String uid;
        public String summary;
        public long startTime;
        public long endTime;
        public String title;
        public String location;
        public String folderName;
        public String organizer;
        public String description;
        public int priority;
        public Object payload;
        public boolean isUpdate;
        public long sequence;
        public boolean isRead;
        public long messageId = UNSET;
        public long folderId = UNSET;
        public boolean isConversation;
        public int itemType;
        public boolean isFavorite;
        public boolean hasReminder;
        /** Whether a handler has acted on the event already. */
        public boolean handled;

        /**
         * Shallow field-by-field copy: payload is shared by reference, and handled is not copied,
         * so the copy starts with handled false.
         */
        public static MessageEvent copyOf(MessageEvent event) {
            MessageEvent copy = new MessageEvent();
            copy.eventMask = event.eventMask;
            copy.timestamp = event.timestamp;
            copy.calendarType = event.calendarType;
            copy.summary = event.summary;
            copy.startTime = event.startTime;
            copy.endTime = event.endTime;
            copy.folderName = event.folderName;
            copy.allDay = event.allDay;
            copy.recurring = event.recurring;
            copy.title = event.title;
            copy.location = event.location;
            copy.organizer = event.organizer;
            copy.description = event.description;
            copy.priority = event.priority;
            copy.status = event.status;
            copy.uid = event.uid;
            copy.isUpdate = event.isUpdate;
            copy.isRead = event.isRead;
            copy.payload = event.payload;
            copy.sequence = event.sequence;
            copy.messageId = event.messageId;
            copy.folderId = event.folderId;
            copy.isConversation = event.isConversation;
            copy.itemType = event.itemType;
            copy.isFavorite = event.isFavorite;
            copy.hasReminder = event.hasReminder;
            return copy;
        }
    }

    /** Copies the mail's state into the event: conversation (item type 1) or single mail (2), read, flag, reminder. */
    public static void populateEvent(MessageEvent event, MailSnippetModel snippet) {
        event.isConversation = snippet.isConversation;
        event.itemType = snippet.isConversation ? 1 : 2;
        event.isRead = snippet.isRead;
        event.isFavorite = snippet.isFavorite;
        event.hasReminder = snippet.isReminder;
    }

    public interface EventType {
    }

    /**
     * getEventMask is read on every dispatch; a handler with mask 0 never receives an event.
     */
    public interface EventHandler {
        public long getEventMask();
        public void handle(MessageEvent event);
    }
}
