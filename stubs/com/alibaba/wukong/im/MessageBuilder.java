package com.alibaba.wukong.im;

import java.util.Map;

/**
 * Stand-in for the WuKong IM SDK's message factory (the IM SDK can't be had).
 */
public class MessageBuilder {
    public Message buildTextMessage(String text) {
        return new Message(new MessageContent.TextContent(text, null), false);
    }

    /** A text that mentions users (open id to the name shown). */
    public Message buildTextMessage(String text, Map<Long, String> atOpenIds) {
        return new Message(new MessageContent.TextContent(text, atOpenIds), false);
    }

    /** A picture at a local path or URL (for the SDK's message sender). */
    public Message buildImageMessage(String url, int width, int height) {
        return new Message(new MessageContent.ImageContent(url, width, height), false);
    }

    /** A recording at a local path, duration in milliseconds (for the SDK's message sender). */
    public Message buildAudioMessage(String url, long duration) {
        return new Message(new MessageContent.AudioContent(url, duration), false);
    }
}
