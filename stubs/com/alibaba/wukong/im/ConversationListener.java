package com.alibaba.wukong.im;

import java.util.List;

/**
 * Stand-in for the WuKong IM SDK's listener of created and removed conversations.
 */
public interface ConversationListener {
    void onAdded(List<Conversation> conversations);

    void onRemoved(List<Conversation> conversations);
}
