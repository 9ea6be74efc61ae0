/*
 * Picks one of three decoders by decodeModel. CHAT_SEND_MODEL goes to SendChatImageDecoder,
 * CHAT_RECEIVE_MODEL to ReceiveChatImageDecoder and ATTACHMENT_MODEL to AttachmentImageDecoder.
 */
package com.alibaba.openim.demo.decoder;

import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.image.ImageInputStream;

public class AlimeiImageDecoder implements ImageDecoder {

    public static final int CHAT_SEND_MODEL = 1;
    public static final int CHAT_RECEIVE_MODEL = 2;
    public static final int ATTACHMENT_MODEL = 3;
    /**
     * All three decoders are built together with this object, and their constructors call
     * IM.getContext(), so the context must be available before construction.
     */
    AttachmentImageDecoder attachmentImageDecoder = new AttachmentImageDecoder();
    ReceiveChatImageDecoder receiveChatImageDecoder = new ReceiveChatImageDecoder();
    SendChatImageDecoder sendChatImageDecoder = new SendChatImageDecoder();
    private static final String TAG = AlimeiImageDecoder.class.getSimpleName();

    @Override
    public BitmapDrawable decode(ImageInputStream inputStream, String cmd, int decodeModel) {
        BitmapDrawable decode = null;
        switch (decodeModel){

            case CHAT_SEND_MODEL:
                decode = sendChatImageDecoder.decode(inputStream,cmd);
                break;
            case CHAT_RECEIVE_MODEL:
                decode = receiveChatImageDecoder.decode(inputStream,cmd);
                break;
            case ATTACHMENT_MODEL:
                decode = attachmentImageDecoder.decode(inputStream,cmd);
                break;
            // Any other decodeModel returns null without reading the stream.
            default:
                break;
        }
        return decode;
    }
}
