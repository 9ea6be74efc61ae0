/*
 * Holds the outgoing voice row's text view, found after the avatar and status views of
 * SendViewHolder.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.alibaba.openim.demo.R;

/**
 * 发送的语音
 */
public class AudioSendViewHolder extends SendViewHolder {
    public TextView chatting_content_tv;

    @Override
    protected void initChatView(View view) {
        chatting_content_tv = (TextView) view.findViewById(R.id.chatting_content_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_audio_send;
    }

    /**
     * bindView attaches its long-press listener to this text view.
     */
    @Override
    public View getClickView() {
        return chatting_content_tv;
    }
}
