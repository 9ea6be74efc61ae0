/*
 * Holds the outgoing image row's image view.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.imkit.widget.MakeupImageView;

/**
 * 发送的图片
 */
public class ImageSendViewHolder extends SendViewHolder {
    public MakeupImageView chatting_content_iv;

    @Override
    protected void initChatView(View view) {
        // The view under chatting_content_tv in chat_item_image_send must be a MakeupImageView, or
        // this cast throws when the row is first inflated.
        chatting_content_iv = (MakeupImageView) view.findViewById(R.id.chatting_content_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_image_send;
    }

    @Override
    public View getClickView() {
        return chatting_content_iv;
    }
}
