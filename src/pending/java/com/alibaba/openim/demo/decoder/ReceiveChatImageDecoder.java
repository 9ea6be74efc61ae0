/*
 * Chat image decoder that clips received images with chat_img_receive_bg_normal.
 */
package com.alibaba.openim.demo.decoder;

import com.alibaba.openim.demo.R;

public class ReceiveChatImageDecoder extends ChatImageDecoder {

    protected int getMarkRes() {
        return R.drawable.chat_img_receive_bg_normal;
    }


}
