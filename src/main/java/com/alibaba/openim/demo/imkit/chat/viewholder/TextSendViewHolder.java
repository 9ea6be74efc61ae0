/*
 * Holder for a sent text row. It inflates chat_item_text_send and exposes the emoji text view that
 * TextSendMessage writes into and uses as the click view.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.emojicon.EmojiconTextView;

/**
 * 发送的文本
 *
 */
public class TextSendViewHolder extends SendViewHolder{
    public EmojiconTextView chatting_content_tv;

    @Override
    protected void initChatView(View view) {
        chatting_content_tv = (EmojiconTextView) view.findViewById(R.id.chatting_content_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_text_send;
    }

    @Override
    public View getClickView() {
        return chatting_content_tv;
    }
}
