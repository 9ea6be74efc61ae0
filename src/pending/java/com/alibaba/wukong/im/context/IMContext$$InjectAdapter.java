/*
 * Supplies IMContext instances to a Dagger 1 object graph through constructor injection. attach
 * looks up the bindings for the named Context and for AuthService, and getDependencies reports
 * both so the graph can validate them. get then builds an IMContext from their values. attach must
 * run before get, because both fields stay null until linking.
 */
package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMContext;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class IMContext$$InjectAdapter extends Binding<IMContext> implements Provider<IMContext> {
  private Binding<Context> contextBinding;
  private Binding<AuthService> authServiceBinding;

  public IMContext$$InjectAdapter() {
    // The third argument marks this binding as a singleton within the graph.
    super("com.alibaba.wukong.im.context.IMContext", "members/com.alibaba.wukong.im.context.IMContext", true, IMContext.class);
  }

  @Override
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", IMContext.class, getClass().getClassLoader());
    authServiceBinding = (Binding<AuthService>) linker.requestBinding("com.alibaba.wukong.auth.AuthService", IMContext.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    getBindings.add(authServiceBinding);
  }

  @Override
  public IMContext get() {
    return new IMContext(contextBinding.get(), authServiceBinding.get());
  }
}
