package com.alibaba.alimei.im.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.alibaba.alimei.im.fragment.ChatFragment;
import com.alibaba.alimei.ui.library.activity.base.BaseUserTrackFragmentActivity;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.wukong.im.Conversation;

/**
 * The chat of one conversation that the chat screen forwards messages to: the conversation comes
 * under "session_conversation" (a Conversation), shown in the chat list.
 */
public class SingleChatActivity extends BaseUserTrackFragmentActivity {

    private ChatFragment chatFragment;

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
        setTitle(conversation.title());
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        chatFragment.setConversation(conversation);
        ChatWindowManager.getInstance().setCurrentChatCid(conversation.conversationId());
    }

    @Override
    public void onBackPressed() {
        if (null == chatFragment || !chatFragment.cancelEditing()) {
            super.onBackPressed();
        }
    }
}
