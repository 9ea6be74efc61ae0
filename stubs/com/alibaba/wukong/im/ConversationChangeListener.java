package com.alibaba.wukong.im;

import java.util.List;

/**
 * Stand-in for the WuKong IM SDK's listener of conversation changes (the IM SDK can't be had).
 */
public interface ConversationChangeListener {
    void onTitleChanged(List<Conversation> conversations);

    void onIconChanged(List<Conversation> conversations);

    void onStatusChanged(List<Conversation> conversations);

    void onLatestMessageChanged(List<Conversation> conversations);

    void onUnreadCountChanged(List<Conversation> conversations);

    void onDraftChanged(List<Conversation> conversations);

    void onTagChanged(List<Conversation> conversations);

    void onExtensionChanged(List<Conversation> conversations);

    void onAtMeStatusChanged(List<Conversation> conversations);

    void onLocalExtrasChanged(List<Conversation> conversations);

    void onNotificationChanged(List<Conversation> conversations);

    void onTopChanged(List<Conversation> conversations);

    void onMemberCountChanged(List<Conversation> conversations);
}
