/*
 * Gives Dagger 1 a singleton provider for UserCache that just calls its no-argument constructor.
 * There is no attach or injectMembers, so no fields of the new cache are injected here.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.wukong.im.UserCache;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class UserCache$$InjectAdapter extends Binding<UserCache> implements Provider<UserCache> {
  public UserCache$$InjectAdapter() {
    super("com.alibaba.wukong.im.user.UserCache", "members/com.alibaba.wukong.im.user.UserCache", true, UserCache.class);
  }

  @Override
  public UserCache get() {
    UserCache result = new UserCache();
    return result;
  }
}
