package com.alibaba.cloudmail.activity;

/**
 * Which messages of a mailbox the oldest version's message list shows.
 */
public final class MessageListFilter {

    public enum MessageFilter {
        ALL, UNREAD, STAR
    }

    private MessageListFilter() {
    }
}
