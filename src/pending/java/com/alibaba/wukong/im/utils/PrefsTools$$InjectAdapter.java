/*
 * Dagger binding that creates PrefsTools and fills in its Context field. attach must run first: it
 * asks the linker for the Context bound under the name wukongim. get then builds a PrefsTools and
 * calls injectMembers to assign that Context.
 */
package com.alibaba.wukong.im.utils;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * InjectAdapter for {@link PrefsTools}.
 */
public final class PrefsTools$$InjectAdapter
		extends Binding<PrefsTools>
		implements MembersInjector<PrefsTools>, Provider<PrefsTools> {

	private Binding<Context> contextBinding;

	/**
	 * Creates a new binding for {@link PrefsTools}.
	 */
	public PrefsTools$$InjectAdapter() {
		// The true argument marks this binding as a singleton, matching the @Singleton on
		// PrefsTools.
		super("com.alibaba.wukong.im.utils.PrefsTools",
				"members/com.alibaba.wukong.im.utils.PrefsTools", true,
				PrefsTools.class);
	}

	@Override
	public void attach(Linker linker) {
		contextBinding = (Binding<Context>) linker
				.requestBinding(
						"@javax.inject.Named(value=wukongim)/android.content.Context",
						PrefsTools.class, getClass().getClassLoader());
	}

	@Override
	public PrefsTools get() {
		PrefsTools result = new PrefsTools();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PrefsTools object) {
		// contextBinding is null until attach has run, so calling this earlier throws
		// NullPointerException.
		object.mContext = contextBinding.get();
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// The Context is only a member dependency, because the PrefsTools constructor takes no
		// arguments.
		injectMembersBindings.add(contextBinding);
	}

}
