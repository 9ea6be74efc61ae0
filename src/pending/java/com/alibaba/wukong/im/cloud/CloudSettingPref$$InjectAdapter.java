/*
 * Dagger binding that builds CloudSettingPref and fills its two injected fields. The linker calls
 * attach first to resolve the named Context binding and the IMContext binding. Only after that can
 * get, injectMembers or createInstance run, because injectFields calls get on both stored
 * bindings. getDependencies reports the same two bindings to the graph.
 */
package com.alibaba.wukong.im.cloud;

import android.content.Context;

import com.alibaba.wukong.im.IMContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CloudSettingPref$$InjectAdapter extends Binding<CloudSettingPref>
        implements MembersInjector<CloudSettingPref>, Provider<CloudSettingPref> {
    public CloudSettingPref$$InjectAdapter() {
        // The provide key and the members key both name the class, true marks the binding as a
        // singleton, and the class literal records who requires it.
        super("com.alibaba.wukong.im.cloud.CloudSettingPref", "members/com.alibaba.wukong.im.cloud.CloudSettingPref", true, CloudSettingPref.class);
    }

    @Override
    public CloudSettingPref get() {
        return createInstance();
    }

    @Override
    public void injectMembers(CloudSettingPref o) {
        injectFields(o);
    }

    @Override
    public void attach(Linker linker) {
        // The key carries the Named qualifier, so only a Context bound under that exact name
        // matches it; an unqualified Context does not.
        contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", CloudSettingPref.class, getClass().getClassLoader());
        mIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", CloudSettingPref.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> dependentInjectionTargets, Set<Binding<?>> value) {
        value.add(contextBinding);
        value.add(mIMContext);
    }

    /**
     * Creates an instance of {@link CloudSettingPref} and injects its fields.
     *
     * @return an instance
     */
    public CloudSettingPref createInstance() {
        CloudSettingPref result = new CloudSettingPref();
        injectFields(result);
        return result;
    }

    /**
     * Assigns dependencies to an instance of {@link CloudSettingPref},
     * honoring injectable fields.
     *
     * @param object an instance of CloudSettingPref
     */
    public void injectFields(CloudSettingPref object) {
        object.mContext = contextBinding.get();
        object.mIMContext = mIMContext.get();
    }

    private Binding<Context> contextBinding;
    private Binding<IMContext> mIMContext;
}
