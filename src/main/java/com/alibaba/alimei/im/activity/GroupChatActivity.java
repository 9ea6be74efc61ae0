/*
 * Hosts the chat screen for one conversation. onCreate reads a Session from the
 * "session_conversation" extra, syncs it, and gives that same session to both the chat fragment
 * and the message transmitter fragment declared in the layout. It then registers the session's
 * conversation ID with ChatWindowManager. A back press first lets the chat fragment cancel any
 * editing in progress.
 */
package com.alibaba.alimei.im.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.cloudmail.activity.BaseUserTrackFragmentActivity;
import com.alibaba.alimei.im.fragment.ChatFragment;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.imkit.chat.controller.ChatMessageTransmitter;
import com.alibaba.openim.demo.imkit.chat.controller.ChatWindowManager;
import com.alibaba.openim.demo.imkit.session.model.Session;

public class GroupChatActivity extends BaseUserTrackFragmentActivity {

    private Session session;
    private ChatFragment chatFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the chat opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.chat_layout);

        // Callers must supply a Session under this key, because it is used here without a null
        // check.
        session = (Session) getIntent().getSerializableExtra("session_conversation");
        session.sync();

        // Both fragments come from the layout, so they can only be found after setContentView has
        // run above.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        chatFragment.setConversation(session);
        ((ChatMessageTransmitter) getSupportFragmentManager().findFragmentById(R.id.chat_transmitter))
                .setCurrentConeverstaion(session);
        //设置窗口需要收取CID消息
        ChatWindowManager.getInstance().setCurrentChatCid(session.conversationId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(R.id.item_chat_setting == item.getItemId()){
            // The settings item only shows a placeholder toast, and the event counts as handled.
            Toast.makeText(GroupChatActivity.this, "tobe setting activity", Toast.LENGTH_LONG).show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When cancelEditing returns true, the back press is consumed by leaving edit mode. A null
        // fragment falls through to the normal back behaviour.
        if (null == chatFragment || !chatFragment.cancelEditing()) {
            super.onBackPressed();
        }
    }
}
