package com.alibaba.wukong.message.impl;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.message.Cache;
import com.alibaba.wukong.message.MessageSender;
import com.alibaba.wukong.message.RecordAlmpListener;

/**
 * Stand-in for the WuKong IM SDK's message sender (the IM SDK can't be had). A picture is sent to
 * the conversation as an image message of its local path, with the size read from the file. There
 * is no microphone: a recording is only timed; ending it sends an audio message of that length
 * (no sound data), cancelling it sends nothing.
 */
public class MessageSenderImpl implements MessageSender {
    private static MessageSenderImpl sInstance;

    private Context context;
    private Cache cache;
    private Conversation recordingTo;
    private long recordStart;

    public static synchronized MessageSenderImpl getInstance() {
        if (sInstance == null) {
            sInstance = new MessageSenderImpl();
        }
        return sInstance;
    }

    @Override
    public void init(Context environment) {
        context = environment;
    }

    @Override
    public void setImageCache(Cache cache) {
        this.cache = cache;
    }

    @Override
    public void sendAlbumImage(String path, Conversation toConversation, boolean isSend_originalImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Message message = IMEngine.getIMService(MessageBuilder.class)
                .buildImageMessage(path, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
        message.sendTo(toConversation, null);
    }

    @Override
    public synchronized void benginAudioRecordAndSend(Conversation conversation, RecordAlmpListener almpListener) {
        recordingTo = conversation;
        recordStart = System.currentTimeMillis();
        if (almpListener != null) {
            almpListener.onAlmpChanged(0);
        }
    }

    @Override
    public synchronized void endAudioSend() {
        if (recordingTo != null) {
            long duration = System.currentTimeMillis() - recordStart;
            Message message = IMEngine.getIMService(MessageBuilder.class).buildAudioMessage("", duration);
            message.sendTo(recordingTo, null);
            recordingTo = null;
        }
    }

    @Override
    public synchronized void cancelAudioSend() {
        recordingTo = null;
    }
}
