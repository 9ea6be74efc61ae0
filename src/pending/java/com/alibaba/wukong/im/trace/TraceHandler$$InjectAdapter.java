/*
 * Lets the Dagger 1 object graph build and inject TraceHandler. attach looks up the IMContext
 * binding and the members binding of ReceiverMessageHandler. get builds a TraceHandler through its
 * protected constructor and injects it. injectMembers sets mIMContext and then lets the superclass
 * binding fill any inherited fields. attach must run before get or injectMembers, or both binding
 * fields are still null.
 */
package com.alibaba.wukong.im.trace;

import com.alibaba.wukong.im.IMContext;
import com.laiwang.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TraceHandler$$InjectAdapter extends Binding<TraceHandler> implements MembersInjector<TraceHandler>, Provider<TraceHandler> {
  private Binding<IMContext> mIMContext;
  private Binding<ReceiverMessageHandler> receiverHandlerBinding;

  public TraceHandler$$InjectAdapter() {
    // The third argument, true, marks this as a singleton binding, which matches the @Singleton on
    // TraceHandler.
    super("com.alibaba.wukong.im.trace.TraceHandler", "members/com.alibaba.wukong.im.trace.TraceHandler", true, TraceHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    mIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", TraceHandler.class, getClass().getClassLoader());
    // The trailing false and true let the superclass members binding have no injections of its own
    // and mark it as library-provided.
    receiverHandlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.laiwang.idl.client.push.ReceiverMessageHandler", TraceHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mIMContext);
    injectMembersBindings.add(receiverHandlerBinding);
  }

  @Override
  public TraceHandler get() {
    TraceHandler result = new TraceHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TraceHandler object) {
    object.mIMContext = mIMContext.get();
    // Delegating here fills the fields declared in ReceiverMessageHandler, which this adapter does
    // not set itself.
    receiverHandlerBinding.injectMembers(object);
  }
}
