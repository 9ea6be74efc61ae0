package com.alibaba.alimei.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.openim.demo.imkit.session.model.GroupSession;
import com.alibaba.wukong.im.Conversation;

import java.io.Serializable;

/**
 * The chat page of one conversation, opened with the Conversation (single chat) or a GroupSession
 * (group chat) under "session_conversation". It shows the conversation's title.
 */
public class SingleChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra("session_conversation");
        Conversation conversation = extra instanceof GroupSession
                ? ((GroupSession) extra).getConversation() : (Conversation) extra;
        TextView titleView = new TextView(this);
        if (conversation != null) {
            titleView.setText(conversation.title());
            setTitle(conversation.title());
        }
        setContentView(titleView);
    }
}
