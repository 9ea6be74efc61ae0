/*
 * Holder for a received image row. It inflates chat_item_image_receive and exposes the image view,
 * which is also returned as the click view.
 */
package com.alibaba.openim.demo.imkit.chat.viewholder;

import android.view.View;

import com.alibaba.openim.demo.R;
import com.alibaba.openim.demo.imkit.widget.MakeupImageView;

/**
 * 接收的图片
 *
 */
public class ImageReceiveViewHolder extends ReceiveViewHolder{
    public MakeupImageView chatting_content_iv;

    @Override
    protected void initChatView(View view) {
        // Looked up under the chatting_content_tv id and cast to MakeupImageView; the layout must
        // use that id for the image.
        chatting_content_iv = (MakeupImageView) view.findViewById(R.id.chatting_content_tv);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_image_receive;
    }

    @Override
    public View getClickView() {
        return chatting_content_iv;
    }
}
