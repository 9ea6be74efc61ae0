package com.alibaba.alimei.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;

/**
 * Tells the app's screens that a conversation (its members) changed; creates the chat's
 * conversations and their titles.
 */
public class ConversationHelper {
    public static final String ACTION_CONVERSATION_CHANGED = "com.alibaba.alimei.im.conversation.changed";

    private final Context context;

    public ConversationHelper(Context context) {
        this.context = context;
    }

    /**
     * Starts a chat with the picked open ids (a single chat for one, whose title is the peer's open
     * id; a group chat for more, titled by the members' names unless a title is given) and opens it.
     * The IM stand-in keeps no link to the mail the chat starts from (mailId). With finishActivity
     * the picking screen closes once the chat opens.
     */
    public void startConversation(String mailId, String title, Long[] openIds, final boolean finishActivity) {
        if (openIds == null || openIds.length == 0) {
            return;
        }
        int type = openIds.length == 1 ? Conversation.TYPE_SINGLE : Conversation.TYPE_GROUP;
        String conversationTitle = !TextUtils.isEmpty(title) ? title
                : type == Conversation.TYPE_SINGLE ? String.valueOf(openIds[0]) : buildTitle(openIds);
        IMEngine.getIMService(ConversationService.class).createConversation(new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                SingleChatActivity.start(context, conversation, 1);
                if (finishActivity && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(Conversation conversation, int progress) {
            }
        }, conversationTitle, null, null, type, openIds);
    }

    /** The members' names (their aliases, else their open ids), joined by commas. */
    public static String buildTitle(Long[] openIds) {
        StringBuilder title = new StringBuilder();
        for (Long openId : openIds) {
            if (openId == null) {
                continue;
            }
            EmailOpenIdsModel model = ImContactDisplayer.getInstance().getModelByOpenId(openId);
            if (title.length() > 0) {
                title.append(",");
            }
            title.append(model != null && !TextUtils.isEmpty(model.getAlias()) ? model.getAlias() : String.valueOf(openId));
        }
        return title.toString();
    }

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

    /** Brings the conversation up to date and tells the screens it changed. */
    public static void syncConversation(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        conversation.sync();
        notifyConversationChanged(conversation);
    }

    /** A single chat with one user, a group with several; the current user is added by the IM service. */
    public static void createConversation(Long[] openIds, Callback<Conversation> callback) {
        int type = openIds.length == 1 ? Conversation.TYPE_SINGLE : Conversation.TYPE_GROUP;
        IMEngine.getIMService(ConversationService.class).createConversation(callback, null, null, null, type, openIds);
    }
}
