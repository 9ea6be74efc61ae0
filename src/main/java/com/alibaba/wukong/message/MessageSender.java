package com.alibaba.wukong.message;

import android.content.Context;

import com.alibaba.wukong.im.Conversation;

/**
 *   MessageSender是消息发送器接口类
 */
public interface MessageSender {
    /**
     * 初始化参数，传递上下文一个environment
     * @param environment Android 上下文
     */
    public void init(Context environment);

    /**
     * 图片缓存的设置，用于配置自己的图片缓存路径等。
     * <p>{@link Cache}
     */
    public void setImageCache(Cache cache);

    /**
     * 发送图片消息，发送前需要获取本地的照片或者相机拍摄
     * @param path 图片的路径，从本地直接获取
     * @param toConversation 需要发送图片的会话
     * @param isSend_originalImage 是否发送原图
     */
    public void sendAlbumImage(String path, Conversation toConversation, boolean isSend_originalImage);

    /**
     * 开始执行音频录制，是否发送、是否取消交由使用者处理
     * @param conversation 需要发送语音的会话
     * @param almpListener 实时监听录制时候的分贝
     * @throws RuntimeException 启动语音录制可能抛出的异常
     */
    public void benginAudioRecordAndSend(Conversation conversation, RecordAlmpListener almpListener) throws RuntimeException;

    /**
     * 结束录制并发送
     */
    public void endAudioSend();

    /**
     * 取消录制
     */
    public void cancelAudioSend();
}
