/*
 * Holder for a received text row. It inflates chat_item_text_receive and returns its emoji text
 * view as the click view that TextReceiveMessage fills and configures.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.emojicon.EmojiconTextView;

/**
 * 接收的文本
 *
 */
public class TextReceiveViewHolder extends ReceiveViewHolder{
    public EmojiconTextView chatting_content_tv;

    @Override
    protected void initChatView(View view) {
        chatting_content_tv = (EmojiconTextView) view.findViewById(R.id.chatting_content_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_text_receive;
    }

    @Override
    public View getClickView() {
        return chatting_content_tv;
    }
}
