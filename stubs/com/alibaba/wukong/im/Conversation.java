/*
 * Every call looks up this handle's state in IMStore by id afresh, so a conversation that is not
 * in the store reads as 0, null, an empty draft and notifications on, and the asynchronous calls
 * report "404". Changes run as tasks posted to the store, and each change is told to every
 * registered change listener with a one-item list holding this handle.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WuKong IM SDK's conversation (the IM SDK and its server can't be had): a
 * handle, by id, on a conversation of the in-process store. Types: 1 single chat, 2 group.
 */
public class Conversation implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GROUP = 2;

    private final String conversationId;

    Conversation(String conversationId) {
        this.conversationId = conversationId;
    }

    /** Another handle on the same conversation (for classes that wrap one). */
    protected Conversation(Conversation conversation) {
        this(conversation.conversationId());
    }

    private IMStore.ConversationState state() {
        return IMStore.get().conversation(conversationId);
    }

    public String conversationId() {
        return conversationId;
    }

    public int totalMembers() {
        IMStore.ConversationState state = state();
        synchronized (IMStore.get()) {
            return state == null ? 0 : state.memberIds.size();
        }
    }

    public int type() {
        IMStore.ConversationState state = state();
        return state == null ? 0 : state.type;
    }

    public String title() {
        IMStore.ConversationState state = state();
        return state == null ? null : state.title;
    }

    public String icon() {
        IMStore.ConversationState state = state();
        return state == null ? null : state.icon;
    }

    public Message latestMessage() {
        IMStore.ConversationState state = state();
        synchronized (IMStore.get()) {
            return state == null || state.messages.isEmpty() ? null : state.messages.get(state.messages.size() - 1);
        }
    }

    public int unreadMessageCount() {
        IMStore.ConversationState state = state();
        return state == null ? 0 : state.unread;
    }

    public void resetUnreadCount() {
        IMStore.ConversationState state = state();
        if (state != null && state.unread != 0) {
            state.unread = 0;
            notifyChange(new Change() {
                @Override
                public void tell(ConversationChangeListener listener, List<Conversation> list) {
                    listener.onUnreadCountChanged(list);
                }
            });
        }
    }

    public boolean hasUnreadAtMeMessage() {
        IMStore.ConversationState state = state();
        return state != null && state.atMe;
    }

    public void updateAtMeStatus(boolean atMe) {
        IMStore.ConversationState state = state();
        if (state != null && state.atMe != atMe) {
            state.atMe = atMe;
            notifyChange(new Change() {
                @Override
                public void tell(ConversationChangeListener listener, List<Conversation> list) {
                    listener.onAtMeStatusChanged(list);
                }
            });
        }
    }

    public boolean isNotificationEnabled() {
        IMStore.ConversationState state = state();
        return state == null || state.notificationEnabled;
    }

    public String draftMessage() {
        IMStore.ConversationState state = state();
        return state == null ? "" : state.draft;
    }

    /** The store is the server: there is nothing newer to fetch. */
    public void sync() {
    }

    /** Renames the conversation; the system message, when given, is sent to it afterwards. */
    public void updateTitle(final String title, final Message systemMessage, final Callback<Void> callback) {
        final IMStore.ConversationState state = state();
        IMStore.get().post(new Runnable() {
            @Override
            public void run() {
                if (state == null) {
                    if (callback != null) {
                        callback.onException("404", "no such conversation");
                    }
                    return;
                }
                state.title = title;
                notifyChangeNow(new Change() {
                    @Override
                    public void tell(ConversationChangeListener listener, List<Conversation> list) {
                        listener.onTitleChanged(list);
                    }
                });
                if (systemMessage != null) {
                    systemMessage.sendTo(Conversation.this, null);
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /** Up to count messages older than before (all the latest ones when before is null), oldest first. */
    public void listPreviousMessages(Message before, int count, Callback<List<Message>> callback) {
        listPreviousLocalMessages(before, count, 0, callback);
    }

    public void listPreviousLocalMessages(final Message before, final int count, int type,
            final Callback<List<Message>> callback) {
        final IMStore.ConversationState state = state();
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                if (state == null) {
                    callback.onException("404", "no such conversation");
                    return;
                }
                List<Message> result;
                synchronized (store) {
                    // A before message that is not in the list counts as no bound. Example: with
                    // ten messages and count 3, before at index 5 gives indices 2 to 4, before
                    // null gives 7 to 9, and a negative count gives an empty list.
                    int end = before == null ? state.messages.size() : state.messages.indexOf(before);
                    if (end < 0) {
                        end = state.messages.size();
                    }
                    int start = Math.max(0, end - Math.max(0, count));
                    result = new ArrayList<Message>(state.messages.subList(start, end));
                }
                callback.onSuccess(result);
            }
        });
    }

    /** Leaves the conversation: the system message goes to the others, then it is removed here. */
    public void quit(final Message systemMessage, final Callback<Void> callback) {
        final IMStore store = IMStore.get();
        final IMStore.ConversationState state = state();
        store.post(new Runnable() {
            @Override
            public void run() {
                if (state == null) {
                    callback.onException("404", "no such conversation");
                    return;
                }
                if (systemMessage != null) {
                    systemMessage.sendTo(Conversation.this, null);
                }
                store.post(new Runnable() {
                    @Override
                    public void run() {
                        store.removeConversation(conversationId);
                        List<Conversation> list = Collections.singletonList(Conversation.this);
                        for (ConversationListener listener : store.conversationListeners) {
                            listener.onRemoved(list);
                        }
                        callback.onSuccess(null);
                    }
                });
            }
        });
    }

    interface Change {
        void tell(ConversationChangeListener listener, List<Conversation> list);
    }

    private void notifyChange(final Change change) {
        IMStore.get().post(new Runnable() {
            @Override
            public void run() {
                notifyChangeNow(change);
            }
        });
    }

    private void notifyChangeNow(Change change) {
        List<Conversation> list = Collections.singletonList(this);
        for (ConversationChangeListener listener : IMStore.get().changeListeners) {
            change.tell(listener, list);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use the id alone, so handles made separately on one conversation are
        // equal.
        return o instanceof Conversation && conversationId.equals(((Conversation) o).conversationId);
    }

    @Override
    public int hashCode() {
        return conversationId.hashCode();
    }
}
