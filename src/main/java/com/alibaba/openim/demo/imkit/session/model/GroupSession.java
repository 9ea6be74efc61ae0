package com.alibaba.openim.demo.imkit.session.model;

import com.alibaba.wukong.im.Conversation;

import java.io.Serializable;

/**
 * A group conversation handed to the chat screen under "session_conversation".
 */
public class GroupSession implements Serializable {

    private final Conversation conversation;

    public GroupSession(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
