package com.alibaba.wukong.im;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the WuKong IM server and the SDK's local store (the IM server can't be had): one
 * in-process store of users, conversations and messages. Results and listener calls are posted to
 * the main thread, as the SDK delivers them.
 */
final class IMStore {
    static final class ConversationState {
        final String id;
        final int type;
        String title;
        String icon;
        String draft = "";
        boolean notificationEnabled = true;
        boolean atMe;
        int unread;
        final List<Long> memberIds = new ArrayList<Long>();
        final List<Message> messages = new ArrayList<Message>();

        ConversationState(String id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    private static final IMStore INSTANCE = new IMStore();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ConversationState> conversations = new LinkedHashMap<String, ConversationState>();
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
    final List<ConversationListener> conversationListeners = new CopyOnWriteArrayList<ConversationListener>();
    final List<ConversationChangeListener> changeListeners = new CopyOnWriteArrayList<ConversationChangeListener>();
    final List<UserListener> userListeners = new CopyOnWriteArrayList<UserListener>();
    private long selfOpenId;
    private long nextMessageId = 1;
    private long nextConversationId = 1;

    static IMStore get() {
        return INSTANCE;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    synchronized long selfOpenId() {
        return selfOpenId;
    }

    synchronized void setSelf(long openId, String nickname) {
        selfOpenId = openId;
        user(openId, nickname);
    }

    synchronized User user(long openId, String nickname) {
        User user = users.get(openId);
        if (user == null) {
            user = new User(openId, nickname == null ? String.valueOf(openId) : nickname);
            users.put(openId, user);
        } else if (nickname != null) {
            user.setNickname(nickname);
        }
        return user;
    }

    synchronized User user(long openId) {
        return user(openId, null);
    }

    synchronized ConversationState conversation(String id) {
        return conversations.get(id);
    }

    synchronized List<ConversationState> conversations() {
        return new ArrayList<ConversationState>(conversations.values());
    }

    /** A single chat between the same two users is created once. */
    synchronized ConversationState createConversation(int type, String title, String icon, List<Long> openIds) {
        List<Long> members = new ArrayList<Long>();
        members.add(selfOpenId);
        for (Long openId : openIds) {
            if (openId != null && !members.contains(openId)) {
                members.add(openId);
            }
        }
        String id = type == 1 && members.size() == 2 ? min(members) + ":" + max(members)
                : "g" + (nextConversationId++) + "@" + selfOpenId;
        ConversationState state = conversations.get(id);
        if (state == null) {
            state = new ConversationState(id, type);
            state.title = title;
            state.icon = icon;
            state.memberIds.addAll(members);
            conversations.put(id, state);
        }
        return state;
    }

    synchronized boolean removeConversation(String id) {
        return conversations.remove(id) != null;
    }

    synchronized long nextMessageId() {
        return nextMessageId++;
    }

    private static long min(List<Long> ids) {
        return Math.min(ids.get(0), ids.get(1));
    }

    private static long max(List<Long> ids) {
        return Math.max(ids.get(0), ids.get(1));
    }
}
