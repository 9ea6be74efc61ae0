/*
 * Lets a Dagger 1 graph build ConversationCache through its no-argument constructor. The true flag
 * marks the binding as a singleton, and because the class has no dependencies, no attach or
 * getDependencies override is needed.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.im.ConversationCache;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ConversationCache$$InjectAdapter extends Binding<ConversationCache> implements Provider<ConversationCache> {
  public ConversationCache$$InjectAdapter() {
    super("com.alibaba.wukong.im.conversation.ConversationCache", "members/com.alibaba.wukong.im.conversation.ConversationCache", true, ConversationCache.class);
  }

  @Override
  public ConversationCache get() {
    return new ConversationCache();
  }
}
