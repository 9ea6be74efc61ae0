/*
 * Describes IMModule to a Dagger 1 graph. The constructor passes the module's injectable keys, its
 * statically injected classes and its flags, and getBindings registers one provides binding per
 * module method. Each nested adapter wraps the one module instance. Adapters for interfaces
 * resolve the matching implementation binding in attach, list it in getDependencies for
 * validation, and in get pass its instance to the module method, which returns it typed as the
 * interface. AuthService, DBManager and the named Context come from module methods that take no
 * arguments.
 */
package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.CloudSettingService;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.UserService;
import com.alibaba.wukong.im.base.IMService;
import com.alibaba.wukong.im.cloud.CloudSettingServiceImpl;
import com.alibaba.wukong.im.conversation.ConversationServiceImpl;
import com.alibaba.wukong.im.message.MessageBuilderImpl;
import com.alibaba.wukong.im.message.MessageServiceImpl;
import com.alibaba.wukong.im.user.UserServiceImpl;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link IMModule}.
 */
public final class IMModule$$ModuleAdapter extends ModuleAdapter<IMModule> {
  /**
   * Mirrors the injects list on IMModule. Entries with the members/ prefix are members keys, and
   * the rest are provide keys the graph must be able to satisfy.
   */
  private static final String[] INJECTS = { "members/com.alibaba.wukong.auth.AuthService", "com.alibaba.wukong.im.ConversationService", "members/com.alibaba.bee.DBManager", "com.alibaba.wukong.im.MessageBuilder", "com.alibaba.wukong.im.UserService", "com.alibaba.wukong.im.MessageService", "com.alibaba.wukong.im.CloudSettingService", };
  /**
   * Classes whose static injected fields the graph fills when static injection is requested;
   * IMService is the only one here.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { IMService.class, };
  private static final Class<?>[] INCLUDES = { };

  public IMModule$$ModuleAdapter() {
    // complete=true makes the graph treat any dependency it cannot resolve as an error.
    // library=false keeps this module's bindings subject to the unused-binding check.
    super(IMModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  @Override
  public void getBindings(BindingsGroup map, IMModule module) {
    // Each key must match exactly the string a dependent passes to the Linker. For example,
    // IMContext's adapter requests this same named Context key, so changing only one side breaks
    // resolution.
    map.contributeProvidesBinding("@javax.inject.Named(value=wukongim)/android.content.Context", new ContextAdapter(module));
    map.contributeProvidesBinding("com.alibaba.wukong.auth.AuthService", new AuthServiceAdapter(module));
    map.contributeProvidesBinding("com.alibaba.bee.DBManager", new DBManagerAdapter(module));
    // These five keys bind interfaces. Their adapters depend on implementation classes that the
    // linker must locate by class name, because no module method supplies them.
    map.contributeProvidesBinding("com.alibaba.wukong.im.ConversationService", new ConversationServiceAdapter(module));
    map.contributeProvidesBinding("com.alibaba.wukong.im.MessageBuilder", new MessageBuilderAdapter(module));
    map.contributeProvidesBinding("com.alibaba.wukong.im.UserService", new UserServiceAdapter(module));
    map.contributeProvidesBinding("com.alibaba.wukong.im.MessageService", new MessageServiceAdapter(module));
    map.contributeProvidesBinding("com.alibaba.wukong.im.CloudSettingService", new CloudSettingServiceAdapter(module));
  }

  /**
   * Provides {@code com.alibaba.wukong.im.ConversationService} through
   * {@link IMModule#provideConversationService}.
   *
   * @see javax.inject.Singleton
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class ConversationServiceAdapter extends ProvidesBinding<ConversationService>
      implements Provider<ConversationService> {
    /**
     * The same IMModule instance is handed to every adapter in getBindings, so all provides
     * methods run on one module object.
     */
    private final IMModule module;
    /**
     * Stays null until attach runs. get dereferences it, so the graph must link this binding
     * before asking it for a value.
     */
    private Binding<ConversationServiceImpl> implBinding;

    public ConversationServiceAdapter(IMModule module) {
      // true marks the binding as a singleton, so the module method is expected to run once per
      // graph. The last two strings identify the module class and the method this binding stands
      // for.
      super("com.alibaba.wukong.im.ConversationService", true, "com.alibaba.wukong.im.context.IMModule", "provideConversationService");
      this.module = module;
      // Marks the binding as non-library, in line with the false library flag passed by the
      // enclosing adapter's constructor.
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Requests the implementation's binding by class name. IMModule.class is recorded as the
      // requester, and this adapter's class loader is used to load the implementation type.
      implBinding = (Binding<ConversationServiceImpl>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationServiceImpl", IMModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting implBinding lets the graph validate and link the implementation before this
      // binding is used. Leaving it out would hide the dependency from those checks.
      getBindings.add(implBinding);
    }

    @Override
    public ConversationService get() {
      // Resolves the implementation first, then hands it to the module method, which returns the
      // same object typed as ConversationService.
      return module.provideConversationService(implBinding.get());
    }
  }

  /**
   * Provides {@code com.alibaba.bee.DBManager} through
   * {@link IMModule#provideDBManager}.
   *
   * @see javax.inject.Singleton
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class DBManagerAdapter extends ProvidesBinding<DBManager>
      implements Provider<DBManager> {
    private final IMModule module;

    public DBManagerAdapter(IMModule module) {
      super("com.alibaba.bee.DBManager", true, "com.alibaba.wukong.im.context.IMModule", "provideDBManager");
      this.module = module;
      setLibrary(false);
    }

    /**
     * No attach or getDependencies override is needed, because provideDBManager takes no arguments
     * and there is nothing to link.
     */
    @Override
    public DBManager get() {
      // Delegates to the module, which returns DBManager.getInstance().
      return module.provideDBManager();
    }
  }

  /**
   * Provides {@code com.alibaba.wukong.auth.AuthService} through
   * {@link IMModule#provideAuth}.
   *
   * @see javax.inject.Singleton
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class AuthServiceAdapter extends ProvidesBinding<AuthService>
      implements Provider<AuthService> {
    private final IMModule module;

    public AuthServiceAdapter(IMModule module) {
      super("com.alibaba.wukong.auth.AuthService", true, "com.alibaba.wukong.im.context.IMModule", "provideAuth");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public AuthService get() {
      // Like DBManager, this has no dependencies; the object comes from AuthService.getInstance()
      // inside the module.
      return module.provideAuth();
    }
  }

  /**
   * Provides the named {@code android.content.Context} through
   * {@link IMModule#provideContext}.
   *
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class ContextAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final IMModule module;

    public ContextAdapter(IMModule module) {
      // Unlike the other adapters, false leaves this binding unscoped, so get calls provideContext
      // on every request. It still yields the one Context the module was constructed with.
      super("@javax.inject.Named(value=wukongim)/android.content.Context", false, "com.alibaba.wukong.im.context.IMModule", "provideContext");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  /**
   * Provides {@code com.alibaba.wukong.im.MessageBuilder} through
   * {@link IMModule#provideMessageBuilder}.
   *
   * @see javax.inject.Singleton
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class MessageBuilderAdapter extends ProvidesBinding<MessageBuilder>
      implements Provider<MessageBuilder> {
    private final IMModule module;
    private Binding<MessageBuilderImpl> implBinding;

    public MessageBuilderAdapter(IMModule module) {
      super("com.alibaba.wukong.im.MessageBuilder", true, "com.alibaba.wukong.im.context.IMModule", "provideMessageBuilder");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Same linking pattern as ConversationServiceAdapter, here resolving MessageBuilderImpl by
      // class name.
      implBinding = (Binding<MessageBuilderImpl>) linker.requestBinding("com.alibaba.wukong.im.message.MessageBuilderImpl", IMModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(implBinding);
    }

    @Override
    public MessageBuilder get() {
      return module.provideMessageBuilder(implBinding.get());
    }
  }

  /**
   * Provides {@code com.alibaba.wukong.im.UserService} through
   * {@link IMModule#provideUserService}.
   *
   * @see javax.inject.Singleton
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class UserServiceAdapter extends ProvidesBinding<UserService>
      implements Provider<UserService> {
    private final IMModule module;
    private Binding<UserServiceImpl> implBinding;

    public UserServiceAdapter(IMModule module) {
      super("com.alibaba.wukong.im.UserService", true, "com.alibaba.wukong.im.context.IMModule", "provideUserService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Resolves UserServiceImpl the same way; get fails if this has not run.
      implBinding = (Binding<UserServiceImpl>) linker.requestBinding("com.alibaba.wukong.im.user.UserServiceImpl", IMModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(implBinding);
    }

    @Override
    public UserService get() {
      return module.provideUserService(implBinding.get());
    }
  }

  /**
   * Provides {@code com.alibaba.wukong.im.MessageService} through
   * {@link IMModule#provideMessageService}.
   *
   * @see javax.inject.Singleton
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class MessageServiceAdapter extends ProvidesBinding<MessageService>
      implements Provider<MessageService> {
    private final IMModule module;
    private Binding<MessageServiceImpl> implBinding;

    public MessageServiceAdapter(IMModule module) {
      super("com.alibaba.wukong.im.MessageService", true, "com.alibaba.wukong.im.context.IMModule", "provideMessageService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Resolves MessageServiceImpl by class name, with IMModule recorded as the requester.
      implBinding = (Binding<MessageServiceImpl>) linker.requestBinding("com.alibaba.wukong.im.message.MessageServiceImpl", IMModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(implBinding);
    }

    @Override
    public MessageService get() {
      return module.provideMessageService(implBinding.get());
    }
  }

  /**
   * Provides {@code com.alibaba.wukong.im.CloudSettingService} through
   * {@link IMModule#provideCloudSettingService}.
   *
   * @see javax.inject.Singleton
   * @see dagger.Provides
   * @see IMModule
   */
  public static final class CloudSettingServiceAdapter extends ProvidesBinding<CloudSettingService>
      implements Provider<CloudSettingService> {
    private final IMModule module;
    private Binding<CloudSettingServiceImpl> implBinding;

    public CloudSettingServiceAdapter(IMModule module) {
      super("com.alibaba.wukong.im.CloudSettingService", true, "com.alibaba.wukong.im.context.IMModule", "provideCloudSettingService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Resolves CloudSettingServiceImpl, whose instance get passes to the module method.
      implBinding = (Binding<CloudSettingServiceImpl>) linker.requestBinding("com.alibaba.wukong.im.cloud.CloudSettingServiceImpl", IMModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(implBinding);
    }

    @Override
    public CloudSettingService get() {
      return module.provideCloudSettingService(implBinding.get());
    }
  }
}
