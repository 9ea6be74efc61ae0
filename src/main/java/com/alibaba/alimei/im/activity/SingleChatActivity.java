package com.alibaba.alimei.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.alibaba.alimei.im.fragment.ChatFragment;
import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.imkit.chat.controller.ChatMessageTransmitter;
import com.alibaba.openim.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.wukong.im.Conversation;

/**
 * The chat of one conversation (the chat screen forwards messages to it, the IM search's rows and
 * the contact pickers open it): the conversation comes under "session_conversation" (a
 * Conversation), shown in the chat list.
 */
public class SingleChatActivity extends BaseUserTrackFragmentActivity {

    private ChatFragment chatFragment;

    public static void start(Context context, Conversation conversation, int position) {
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("session_conversation", conversation);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /** A group's title; for a single chat (titled by the peer's open id) the peer's name where known. */
    private static String chatName(Conversation conversation) {
        if (conversation.type() == Conversation.TYPE_SINGLE) {
            try {
                return ConversationHelper.buildTitle(new Long[]{Long.parseLong(conversation.title())});
            } catch (NumberFormatException e) {
                // not an open id: the title as it is
            }
        }
        return conversation.title();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.chat_layout);

        Conversation conversation = (Conversation) getIntent().getSerializableExtra("session_conversation");
        if (conversation == null) {
            finish();
            return;
        }
        conversation.sync();
        setTitle(chatName(conversation));
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        chatFragment.setConversation(conversation);
        ((ChatMessageTransmitter) getSupportFragmentManager().findFragmentById(R.id.chat_transmitter))
                .setCurrentConeverstaion(conversation);
        ChatWindowManager.getInstance().setCurrentChatCid(conversation.conversationId());
    }

    @Override
    public void onBackPressed() {
        if (null == chatFragment || !chatFragment.cancelEditing()) {
            super.onBackPressed();
        }
    }
}
