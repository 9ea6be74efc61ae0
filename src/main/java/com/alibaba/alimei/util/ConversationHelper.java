package com.alibaba.alimei.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.wukong.im.Conversation;

/** Tells the app's screens that a conversation (its members) changed. */
public class ConversationHelper {
    public static final String ACTION_CONVERSATION_CHANGED = "com.alibaba.alimei.im.conversation.changed";

    public static void notifyConversationChanged(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CONVERSATION_CHANGED);
        intent.putExtra("conversation_id", conversation.conversationId());
        LocalBroadcastManager.getInstance(IM.getContext()).sendBroadcast(intent);
    }

    /** Readies a conversation for the chat window about to open on it: it becomes the window's conversation. */
    public static void prepare(Conversation conversation) {
        if (conversation != null) {
            ChatWindowManager.getInstance().setCurrentChatCid(conversation.conversationId());
        }
    }
}
