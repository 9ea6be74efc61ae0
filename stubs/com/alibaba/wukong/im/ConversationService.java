package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WuKong IM SDK's conversation service (the IM SDK and its server can't be had):
 * conversations of the in-process store; results and listener calls come on the main thread.
 */
public class ConversationService {

    /**
     * Creates a conversation of the current user with the given users (type 1 single, 2 group);
     * a single chat that exists already is returned as is. The system message, when given, is
     * sent to the new conversation.
     */
    public void createConversation(final Callback<Conversation> callback, final String title, final String icon,
            final Message systemMessage, final int type, final Long... openIds) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                if (openIds == null || openIds.length == 0 || type != Conversation.TYPE_SINGLE
                        && type != Conversation.TYPE_GROUP) {
                    callback.onException("400", "no members");
                    return;
                }
                boolean existed;
                IMStore.ConversationState state;
                synchronized (store) {
                    int before = store.conversations().size();
                    state = store.createConversation(type, title, icon, Arrays.asList(openIds));
                    existed = store.conversations().size() == before;
                }
                Conversation conversation = new Conversation(state.id);
                if (!existed) {
                    List<Conversation> list = Collections.singletonList(conversation);
                    for (ConversationListener listener : store.conversationListeners) {
                        listener.onAdded(list);
                    }
                    if (systemMessage != null) {
                        systemMessage.sendTo(conversation, null);
                    }
                }
                callback.onSuccess(conversation);
            }
        });
    }

    public void getConversation(final Callback<Conversation> callback, final String conversationId) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                if (store.conversation(conversationId) == null) {
                    callback.onException("404", "no such conversation");
                } else {
                    callback.onSuccess(new Conversation(conversationId));
                }
            }
        });
    }

    /**
     * Up to count conversations, newest first; typeMask 1 single chats, 2 groups, 3 both.
     */
    public void listConversations(final Callback<List<Conversation>> callback, final int count, final int typeMask) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                List<IMStore.ConversationState> states = store.conversations();
                Collections.reverse(states);
                List<Conversation> result = new ArrayList<Conversation>();
                for (IMStore.ConversationState state : states) {
                    if (result.size() >= count) {
                        break;
                    }
                    if ((state.type & typeMask) != 0) {
                        result.add(new Conversation(state.id));
                    }
                }
                callback.onSuccess(result);
            }
        });
    }

    public void removeConversations(final Callback<Void> callback, final String... conversationIds) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                List<Conversation> removed = new ArrayList<Conversation>();
                for (String id : conversationIds) {
                    if (store.removeConversation(id)) {
                        removed.add(new Conversation(id));
                    }
                }
                if (!removed.isEmpty()) {
                    for (ConversationListener listener : store.conversationListeners) {
                        listener.onRemoved(removed);
                    }
                }
                callback.onSuccess(null);
            }
        });
    }

    /** Drops the given members from the conversation, after posting the message into it. */
    public void removeMembers(final Callback<List<Long>> callback, final String conversationId, final Message message,
            final Long... openIds) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                IMStore.ConversationState state = store.conversation(conversationId);
                if (state == null) {
                    callback.onException("404", "no such conversation");
                    return;
                }
                List<Long> removed = new ArrayList<Long>();
                synchronized (store) {
                    if (message != null) {
                        state.messages.add(message);
                    }
                    for (Long id : openIds) {
                        if (state.memberIds.remove(id)) {
                            removed.add(id);
                        }
                    }
                }
                callback.onSuccess(removed);
            }
        });
    }

    public void listMembers(final Callback<List<Member>> callback, final String conversationId, final int offset,
            final int count) {
        final IMStore store = IMStore.get();
        store.post(new Runnable() {
            @Override
            public void run() {
                IMStore.ConversationState state = store.conversation(conversationId);
                if (state == null) {
                    callback.onException("404", "no such conversation");
                    return;
                }
                List<Member> members = new ArrayList<Member>();
                List<Long> ids = new ArrayList<Long>(state.memberIds);
                for (int i = Math.max(0, offset); i < ids.size() && members.size() < count; i++) {
                    members.add(new Member(store.user(ids.get(i)), i == 0 ? Member.RoleType.MASTER : Member.RoleType.MEMBER));
                }
                callback.onSuccess(members);
            }
        });
    }

    public void addConversationListener(ConversationListener listener) {
        if (listener != null) {
            IMStore.get().conversationListeners.add(listener);
        }
    }

    public void removeConversationListener(ConversationListener listener) {
        IMStore.get().conversationListeners.remove(listener);
    }

    public void addConversationChangeListener(ConversationChangeListener listener) {
        if (listener != null) {
            IMStore.get().changeListeners.add(listener);
        }
    }

    public void removeConversationChangeListener(ConversationChangeListener listener) {
        IMStore.get().changeListeners.remove(listener);
    }
}
