/*
 * Dagger binding for CloudSettingServiceImpl, marked as a singleton by the constructor flag. It
 * creates the service with the no-argument constructor and injects only the IMContext field.
 * attach must resolve that binding before get or injectMembers is called, because injectFields
 * calls get on it, and getDependencies reports it to the graph.
 */
package com.alibaba.wukong.im.cloud;

import com.alibaba.wukong.im.IMContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CloudSettingServiceImpl$$InjectAdapter extends Binding<CloudSettingServiceImpl>
        implements MembersInjector<CloudSettingServiceImpl>, Provider<CloudSettingServiceImpl> {
    public CloudSettingServiceImpl$$InjectAdapter() {
        super("com.alibaba.wukong.im.cloud.CloudSettingServiceImpl", "members/com.alibaba.wukong.im.cloud.CloudSettingServiceImpl", true, CloudSettingServiceImpl.class);
    }

    @Override
    public CloudSettingServiceImpl get() {
        return createInstance();
    }

    @Override
    public void injectMembers(CloudSettingServiceImpl o) {
        injectFields(o);
    }

    @Override
    public void attach(Linker linker) {
        // Requested under the IMContext class name with no qualifier, using this adapter's class
        // loader.
        mIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", CloudSettingServiceImpl.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> dependentInjectionTargets, Set<Binding<?>> value) {
        value.add(mIMContext);
    }

    /**
     * Creates an instance of {@link CloudSettingServiceImpl} and injects its fields.
     *
     * @return an instance
     */
    public CloudSettingServiceImpl createInstance() {
        CloudSettingServiceImpl result = new CloudSettingServiceImpl();
        injectFields(result);
        return result;
    }

    /**
     * Assigns dependencies to an instance of {@link CloudSettingServiceImpl},
     * honoring injectable fields.
     *
     * @param object an instance of CloudSettingServiceImpl
     */
    public void injectFields(CloudSettingServiceImpl object) {
        // Each injection takes its value from the binding, so what the service receives depends on
        // how IMContext itself is bound.
        object.mIMContext = mIMContext.get();
    }

    private Binding<IMContext> mIMContext;
}
