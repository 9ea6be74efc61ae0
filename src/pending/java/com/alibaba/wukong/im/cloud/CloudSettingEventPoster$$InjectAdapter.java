/*
 * Dagger binding that supplies CloudSettingEventPoster by calling its no-argument constructor. It
 * has no injected dependencies, so it overrides neither attach nor getDependencies. The true flag
 * in the constructor marks the binding as a singleton.
 */
package com.alibaba.wukong.im.cloud;

import com.alibaba.wukong.im.CloudSettingEventPoster;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class CloudSettingEventPoster$$InjectAdapter extends Binding<CloudSettingEventPoster>
        implements Provider<CloudSettingEventPoster> {
    public CloudSettingEventPoster$$InjectAdapter() {
        super("com.alibaba.wukong.im.cloud.CloudSettingEventPoster", "members/com.alibaba.wukong.im.cloud.CloudSettingEventPoster", true, CloudSettingEventPoster.class);
    }

    @Override
    public CloudSettingEventPoster get() {
        return createEventPoster();
    }

    /**
     * Creates an instance of {@link CloudSettingEventPoster}.
     *
     * @return an instance
     */
    public CloudSettingEventPoster createEventPoster() {
        return new CloudSettingEventPoster();
    }
}
