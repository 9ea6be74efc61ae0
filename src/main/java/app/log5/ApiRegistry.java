/*
 * Keeps one lazily created instance of each LogSink subclass in a process-wide singleton.
 * getInstance returns that singleton, and getApi looks up the cache by class name, building the
 * instance by reflection on first request. Each method first offers the call to the $ipChange hook
 * and runs its own body only when AndroidInstantRuntime.support declines.
 */
package app.log5;

import android.util.Log;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiRegistry {

	private static transient IpChange $ipChange;
	private static final String TAG = "c";
	/**
	 * Keyed by fully qualified class name; holds only instances that were built successfully.
	 */
	private Map<String, Object> apiCache;
	private static ApiRegistry INSTANCE = new ApiRegistry();

	private ApiRegistry() {
		this.apiCache = new ConcurrentHashMap<>();
	}

	public synchronized <T extends LogSink> T getApi(Class<T> apiClass) {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1944507857")) {
			return (T) change.ipc$dispatch("1944507857", new Object[] { this, apiClass });
		} else {
			String apiClassName = apiClass.getName();
			Map<String, Object> apiCache = this.apiCache;
			Object apiInstance = apiCache.get(apiClassName);
			// One cached instance per class, created through its no-arg constructor
			if (apiInstance == null) {
				try {
					// getDeclaredConstructor plus setAccessible lets a private no-arg constructor
					// work; a class without one fails into the catch below.
					Constructor<T> constructor = apiClass.getDeclaredConstructor();
					constructor.setAccessible(true);
					apiInstance = constructor.newInstance();
					apiCache.put(apiClassName, apiInstance);
				} catch (Exception e) {
					Log.e(TAG, "Faile to create AbstractBaseApi instance.", e);
					// A failed construction caches nothing and returns null, so the next call for
					// that class tries again.
					return null;
				}
			}

			return apiClass.cast(apiInstance);
		}
	}

	public static ApiRegistry getInstance() {
		IpChange change = $ipChange;
		if (AndroidInstantRuntime.support(change, "1780156118")) {
			return (ApiRegistry) change.ipc$dispatch("1780156118", new Object[0]);
		} else {
			return INSTANCE;
		}
	}
}
