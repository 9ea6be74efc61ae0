package com.alibaba.alimei.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of one conversation opened at one of its messages (the IM search's rows open it): lists
 * the conversation's local text messages, oldest first, and shows the one the caller names by its
 * place counted from the newest (1 = newest).
 */
public class SingleChatActivity extends AlimeiActionBarBaseActivity {
    private static final String EXTRA_CONVERSATION = "session_conversation";
    private static final String EXTRA_POSITION = "position";

    public static void start(Context context, Conversation conversation, int position) {
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra(EXTRA_CONVERSATION, conversation);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    /** A group's title; for a single chat (titled by the peer's open id) the peer's name where known. */
    private static String chatName(Conversation conversation) {
        if (conversation.type() == Conversation.TYPE_SINGLE) {
            try {
                EmailOpenIdsModel peer = ImContactDisplayer.getInstance().getModelByOpenId(Long.parseLong(conversation.title()));
                if (peer != null && !TextUtils.isEmpty(peer.getAlias())) {
                    return peer.getAlias();
                }
            } catch (NumberFormatException e) {
                // not an open id: the title as it is
            }
        }
        return conversation.title();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Conversation conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_CONVERSATION);
        if (conversation == null) {
            finish();
            return;
        }
        final int position = getIntent().getIntExtra(EXTRA_POSITION, 1);
        final ListView listView = new ListView(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        updateTitleBar(" ", chatName(conversation), "");
        conversation.listPreviousLocalMessages(null, Integer.MAX_VALUE, 0, new Callback<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> messages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> texts = new ArrayList<String>();
                        if (messages != null) {
                            for (Message message : messages) {
                                if (message != null && message.messageContent() instanceof MessageContent.TextContent) {
                                    texts.add(((MessageContent.TextContent) message.messageContent()).text());
                                }
                            }
                        }
                        adapter.addAll(texts);
                        listView.setSelection(Math.max(0, texts.size() - position));
                    }
                });
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(List<Message> messages, int progress) {
            }
        });
    }
}
