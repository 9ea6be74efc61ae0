package com.alibaba.alimei.ui.library.notify;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands notification and push messages to the handlers registered under an id, each getting the
 * messages whose type shares a bit with its event mask.
 */
public class MessageDispatcher {

    private static MessageDispatcher instance;

    private final Map<Integer, MessageHandler> handlers = new LinkedHashMap<>();

    public static synchronized MessageDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * A null handler is ignored; an id registered again replaces the earlier handler.
     */
    public void register(int id, MessageHandler handler) {
        if (handler == null) {
            return;
        }
        synchronized (handlers) {
            handlers.put(id, handler);
        }
    }

    public void unregister(int id) {
        synchronized (handlers) {
            handlers.remove(id);
        }
    }

    public void dispatch(Message message) {
        List<MessageHandler> targets;
        synchronized (handlers) {
            targets = new ArrayList<>(handlers.values());
        }
        for (MessageHandler handler : targets) {
            if ((message.type & handler.getEventMask()) != 0L) {
                handler.onMessage(message);
            }
        }
    }

    public static class Message {
        /** 64: a mail notification (accountName, serverId); 4096: a push body (content). */
        public long type;
        public String accountName;
        public String serverId;
        public String content;
    }

    public interface MessageHandler {
        void onMessage(Message message);

        long getEventMask();
    }
}
