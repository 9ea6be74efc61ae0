/*
 * Dagger binding that creates CloudSettingRpc and injects its one Context field. attach must run
 * before get or injectMembers, since injectFields reads the Context binding that attach resolves.
 * getDependencies shows that binding to the graph, and the constructor flag marks the binding as a
 * singleton.
 */
package com.alibaba.wukong.im.cloud;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CloudSettingRpc$$InjectAdapter extends Binding<CloudSettingRpc>
        implements MembersInjector<CloudSettingRpc>, Provider<CloudSettingRpc> {
    public CloudSettingRpc$$InjectAdapter() {
        super("com.alibaba.wukong.im.cloud.CloudSettingRpc", "members/com.alibaba.wukong.im.cloud.CloudSettingRpc", true, CloudSettingRpc.class);
    }

    @Override
    public CloudSettingRpc get() {
        return createInstance();
    }

    @Override
    public void injectMembers(CloudSettingRpc o) {
        injectFields(o);
    }

    @Override
    public void attach(Linker linker) {
        // The key includes the Named qualifier, so only a Context bound under that exact name
        // resolves here.
        contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", CloudSettingRpc.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> dependentInjectionTargets, Set<Binding<?>> value) {
        value.add(contextBinding);
    }

    /**
     * Creates an instance of {@link CloudSettingRpc} and injects its fields.
     *
     * @return an instance
     */
    public CloudSettingRpc createInstance() {
        // CloudSettingRpc's constructor is protected, and this adapter can call it because it sits
        // in the same package.
        CloudSettingRpc result = new CloudSettingRpc();
        injectFields(result);
        return result;
    }

    /**
     * Assigns dependencies to an instance of {@link CloudSettingRpc},
     * honoring injectable fields.
     *
     * @param object an instance of CloudSettingRpc
     */
    public void injectFields(CloudSettingRpc object) {
        object.mContext = contextBinding.get();
    }

    private Binding<Context> contextBinding;
}
