/*
 * Supplies UserConverter to Dagger 1. attach resolves the IMContext binding, get constructs the
 * converter and runs injectMembers, and injectMembers copies the resolved IMContext into
 * mIMContext, whose executor the converter uses for cache writes. attach must run before get,
 * otherwise the binding is still null.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.wukong.im.IMContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UserConverter$$InjectAdapter extends Binding<UserConverter> implements MembersInjector<UserConverter>, Provider<UserConverter> {
  private Binding<IMContext> mIMContext;

  public UserConverter$$InjectAdapter() {
    super("com.alibaba.wukong.im.user.UserConverter", "members/com.alibaba.wukong.im.user.UserConverter", true, UserConverter.class);
  }

  @Override
  public void attach(Linker linker) {
    mIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", UserConverter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mIMContext);
  }

  @Override
  public UserConverter get() {
    UserConverter result = new UserConverter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserConverter object) {
    object.mIMContext = mIMContext.get();
  }
}
