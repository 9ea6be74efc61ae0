package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.XpnPushModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the WuKong IM SDK's message (the IM SDK and its server can't be had). A message
 * built by {@link MessageBuilder} is sent with {@link #sendTo}: the in-process store keeps it in
 * the conversation and hands it to the message listeners, then to the callback.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum CreatorType {
        SELF, SYSTEM
    }

    public enum MessageStatus {
        OFFLINE, SENDING, SENT
    }

    public enum ReadStatus {
        READ, UNREAD, UNDELIVERED
    }

    private long messageId;
    private String conversationId;
    private long senderId;
    private long createdAt;
    private final MessageContent content;
    private final boolean system;
    private MessageStatus status = MessageStatus.OFFLINE;
    private final Set<Long> readBy = new HashSet<Long>();

    Message(MessageContent content, boolean system) {
        this.content = content;
        this.system = system;
    }

    public long messageId() {
        return messageId;
    }

    public Conversation conversation() {
        return conversationId == null ? null : new Conversation(conversationId);
    }

    public long senderId() {
        return senderId;
    }

    public long createdAt() {
        return createdAt;
    }

    public MessageContent messageContent() {
        return content;
    }

    /** SELF: written by a user (the sender id tells whose); SYSTEM: a notice of the server. */
    public CreatorType creatorType() {
        return system ? CreatorType.SYSTEM : CreatorType.SELF;
    }

    public synchronized MessageStatus status() {
        return status;
    }

    public synchronized boolean iHaveRead() {
        return senderId == IMStore.get().selfOpenId() || readBy.contains(IMStore.get().selfOpenId());
    }

    /** Marks the message read by the current user. */
    public void read() {
        synchronized (this) {
            if (!readBy.add(IMStore.get().selfOpenId())) {
                return;
            }
        }
        notifyChanged();
    }

    /** How many members other than the sender have not read the message. */
    public int unreadCount() {
        IMStore.ConversationState state = IMStore.get().conversation(conversationId);
        int count = 0;
        if (state != null) {
            synchronized (this) {
                for (Long member : state.memberIds) {
                    if (member != senderId && !readBy.contains(member)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public boolean allReceiversRead() {
        IMStore.ConversationState state = IMStore.get().conversation(conversationId);
        if (state == null) {
            return false;
        }
        synchronized (this) {
            for (Long member : state.memberIds) {
                if (member != senderId && !readBy.contains(member)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void messageReceivers(final Callback<List<MessageReceiver>> callback) {
        final IMStore store = IMStore.get();
        final IMStore.ConversationState state = store.conversation(conversationId);
        store.post(new Runnable() {
            @Override
            public void run() {
                if (state == null) {
                    callback.onException("404", "no such conversation");
                    return;
                }
                List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
                for (Long member : state.memberIds) {
                    if (member == senderId) {
                        continue;
                    }
                    ReadStatus readStatus;
                    synchronized (Message.this) {
                        readStatus = status != MessageStatus.SENT ? ReadStatus.UNDELIVERED
                                : readBy.contains(member) ? ReadStatus.READ : ReadStatus.UNREAD;
                    }
                    receivers.add(new MessageReceiver(store.user(member), readStatus));
                }
                callback.onSuccess(receivers);
            }
        });
    }

    public void sendTo(Conversation conversation, Callback<Message> callback) {
        sendTo(conversation, null, callback);
    }

    /**
     * Sends to the conversation: SENDING at once, SENT when the store has it; the listeners hear
     * of the new message before the callback. A conversation the store doesn't know fails the send.
     */
    public void sendTo(final Conversation conversation, XpnPushModel push, final Callback<Message> callback) {
        final IMStore store = IMStore.get();
        final IMStore.ConversationState state = conversation == null ? null
                : store.conversation(conversation.conversationId());
        synchronized (this) {
            status = MessageStatus.SENDING;
            senderId = store.selfOpenId();
            createdAt = System.currentTimeMillis();
            if (messageId == 0) {
                messageId = store.nextMessageId();
            }
            if (state != null) {
                conversationId = state.id;
            }
        }
        store.post(new Runnable() {
            @Override
            public void run() {
                if (state == null || store.conversation(state.id) == null) {
                    synchronized (Message.this) {
                        status = MessageStatus.OFFLINE;
                    }
                    if (callback != null) {
                        callback.onException("404", "no such conversation");
                    }
                    return;
                }
                synchronized (Message.this) {
                    status = MessageStatus.SENT;
                }
                synchronized (store) {
                    state.messages.add(Message.this);
                    if (senderId != store.selfOpenId()) {
                        state.unread++;
                        if (content instanceof MessageContent.TextContent && ((MessageContent.TextContent) content)
                                .atOpenIds().containsKey(store.selfOpenId())) {
                            state.atMe = true;
                        }
                    }
                }
                List<Message> added = Collections.singletonList(Message.this);
                for (MessageListener listener : store.messageListeners) {
                    listener.onAdded(added, MessageListener.DataType.NORMAL);
                }
                List<Conversation> changed = Collections.singletonList(new Conversation(state.id));
                for (ConversationChangeListener listener : store.changeListeners) {
                    listener.onLatestMessageChanged(changed);
                }
                if (callback != null) {
                    callback.onSuccess(Message.this);
                }
            }
        });
    }

    /** Removes the message from its conversation; the listeners hear of it before the callback. */
    public void delete(final Callback<Void> callback) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                IMStore.ConversationState state = store.conversation(conversationId);
                boolean removed;
                synchronized (store) {
                    removed = state != null && state.messages.remove(Message.this);
                }
                if (!removed) {
                    if (callback != null) {
                        callback.onException("404", "no such message");
                    }
                    return;
                }
                List<Message> list = Collections.singletonList(Message.this);
                for (MessageListener listener : store.messageListeners) {
                    listener.onRemoved(list);
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    private void notifyChanged() {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                List<Message> list = Collections.singletonList(Message.this);
                for (MessageListener listener : store.messageListeners) {
                    listener.onChanged(list);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Message && messageId != 0 && ((Message) o).messageId == messageId;
    }

    @Override
    public int hashCode() {
        return (int) (messageId ^ (messageId >>> 32));
    }
}
