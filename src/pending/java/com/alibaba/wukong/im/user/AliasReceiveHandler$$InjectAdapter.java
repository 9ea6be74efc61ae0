/*
 * Lets Dagger 1 create and inject AliasReceiveHandler. The handler has no injected fields of its
 * own here, so attach only looks up the members binding of SyncReceiveHandler, and injectMembers
 * just delegates to it to fill the fields inherited from that superclass. get calls the
 * no-argument constructor and then injectMembers, so attach must have run first.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.wukong.im.AliasReceiveHandler;
import com.alibaba.wukong.sync.SyncReceiveHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AliasReceiveHandler$$InjectAdapter extends Binding<AliasReceiveHandler> implements MembersInjector<AliasReceiveHandler>, Provider<AliasReceiveHandler> {
  private Binding<SyncReceiveHandler> syncReceiverBinding;

  public AliasReceiveHandler$$InjectAdapter() {
    super("com.alibaba.wukong.im.user.AliasReceiveHandler", "members/com.alibaba.wukong.im.user.AliasReceiveHandler", true, AliasReceiveHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    syncReceiverBinding = (Binding<SyncReceiveHandler>) linker.requestBinding("members/com.alibaba.wukong.sync.SyncReceiveHandler", AliasReceiveHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The binding is listed only as a members-injection dependency, because construction needs no
    // bindings.
    injectMembersBindings.add(syncReceiverBinding);
  }

  @Override
  public AliasReceiveHandler get() {
    AliasReceiveHandler result = new AliasReceiveHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AliasReceiveHandler object) {
    syncReceiverBinding.injectMembers(object);
  }
}
