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
}
