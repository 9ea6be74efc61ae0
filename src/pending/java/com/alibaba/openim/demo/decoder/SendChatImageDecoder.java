/*
 * Chat image decoder that clips sent images with chat_img_send_bg_normal.
 */
package com.alibaba.openim.demo.decoder;

import com.alibaba.openim.demo.R;

public class SendChatImageDecoder extends ChatImageDecoder {

    protected int getMarkRes() {
        return R.drawable.chat_img_send_bg_normal;
    }
}
