package com.alibaba.wukong.im;

/**
 * Stand-in for the WuKong IM SDK's per-receiver read state of a message (the IM SDK can't be had).
 */
public class MessageReceiver {
    private final User user;
    private final Message.ReadStatus readStatus;

    MessageReceiver(User user, Message.ReadStatus readStatus) {
        this.user = user;
        this.readStatus = readStatus;
    }

    public User user() {
        return user;
    }

    public Message.ReadStatus readStatus() {
        return readStatus;
    }
}
