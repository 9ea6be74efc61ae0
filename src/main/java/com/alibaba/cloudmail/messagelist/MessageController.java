package com.alibaba.cloudmail.messagelist;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the mail screens' message actions (reminder, open, ...) to the handlers registered for
 * them. (The pending copy of this class also draws its own reminder sheets when no handler takes an
 * action; those dialogs are not in the build, so here an action no handler takes does nothing.)
 */
public final class MessageController {
    static Context context;
    private final Map<Integer, EventHandler> handlers = new HashMap<Integer, EventHandler>();
    private static MessageController instance;

    private MessageController() {
    }

    public static MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController();
        }
        MessageController.context = context;
        return instance;
    }

    /** Each registered handler whose mask shares a bit with message.flags is called. */
    public final void dispatch(MessageInfo message) {
        synchronized (handlers) {
            for (Map.Entry<Integer, EventHandler> it : handlers.entrySet()) {
                EventHandler handler = it.getValue();
                if ((message.flags & handler.getEventMask()) != 0) {
                    handler.handle(message);
                }
            }
        }
    }

    public final void registerHandler(int event, EventHandler handler) {
        synchronized (handlers) {
            if (handler != null) {
                handlers.put(event, handler);
            }
        }
    }

    public final void unregisterHandler(int event) {
        synchronized (handlers) {
            handlers.remove(event);
        }
    }

    public interface EventHandler {
        long getEventMask();

        void handle(MessageInfo message);
    }

    public final static class MessageInfo {
        public static int defaultType = -1;
        public long flags;
        public int kind;
        public String serverId;
        public long mailboxKey;
        public long accountKey;
        public String label;
        public boolean read;
        public boolean favorite;
        public String fromName;
        public String subject;
        public String snippet;
        public String messageId;
        public long extraId;
        public String extraText;
        public int reminder;
        public boolean pinned;
        public int reminderType;
        public int size;
        public Object payload;
        public long timestamp;

        public MessageInfo() {
            this.kind = defaultType;
        }
    }
}
