/*
 * Gives every ConversationChangeListener callback an empty body, so a subclass overrides only the
 * events it follows and ignores the rest. Each callback receives the changed conversations as a
 * list.
 */
package com.alibaba.openim.demo.imkit.listener;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationChangeListener;

import java.util.List;

/**
 * A conversation change listener that ignores every change; subclasses override the ones they
 * follow.
 */
public class ConversationUpdateListener implements ConversationChangeListener {
    /**
     * Overriding one method here leaves the others as no-ops.
     */
    @Override
    public void onTitleChanged(List<Conversation> conversations) {
    }

    @Override
    public void onIconChanged(List<Conversation> conversations) {
    }

    @Override
    public void onStatusChanged(List<Conversation> conversations) {
    }

    @Override
    public void onLatestMessageChanged(List<Conversation> conversations) {
    }

    @Override
    public void onUnreadCountChanged(List<Conversation> conversations) {
    }

    @Override
    public void onDraftChanged(List<Conversation> conversations) {
    }

    @Override
    public void onTagChanged(List<Conversation> conversations) {
    }

    @Override
    public void onExtensionChanged(List<Conversation> conversations) {
    }

    @Override
    public void onAtMeStatusChanged(List<Conversation> conversations) {
    }

    @Override
    public void onLocalExtrasChanged(List<Conversation> conversations) {
    }

    @Override
    public void onNotificationChanged(List<Conversation> conversations) {
    }

    @Override
    public void onTopChanged(List<Conversation> conversations) {
    }

    /**
     * A method added to ConversationChangeListener needs an empty override here too, or this class
     * and its subclasses stop compiling.
     */
    @Override
    public void onMemberCountChanged(List<Conversation> conversations) {
    }
}
