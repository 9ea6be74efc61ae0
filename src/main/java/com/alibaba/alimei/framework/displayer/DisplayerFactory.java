/*
 * Caches one Displayer per account and class, building each by reflection through its String
 * constructor and handing back the cached object on later calls; the release methods call release
 * on cached displayers and drop them from the cache.
 */
package com.alibaba.alimei.framework.displayer;

import com.alibaba.alimei.framework.model.Identifiable;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log3.CMailLogger;

/**
 * Displayer工厂
 */
public class DisplayerFactory {

	private static final String TAG = DisplayerFactory.class.getSimpleName();

	private static Map<String, Object> instances = new ConcurrentHashMap<String, Object>();

	public synchronized static <T extends Displayer<? extends Identifiable>> T getInstance(String accountName, Class<T> clazz) {

		// 先获取cls对应的String名字
		String className = clazz.getName();

		// 如果accountName有值
		if (accountName != null) {
			accountName = accountName.trim();
			// The key is the trimmed account, a colon, then the class name, e.g.
			// "user1:a.b.MailDisplayer"; with a null account it is the bare class name, which
			// releaseDisplayer never matches.
			className = accountName + ":" + className;
		}

		Object repository = instances.get(className);

		if (repository == null) {
			try {
				Class<?>[] cs = new Class[] { String.class };
				Object[] obs = new Object[] { accountName };
				Constructor<? extends T> declaredConstructor = clazz.getDeclaredConstructor(cs);
				declaredConstructor.setAccessible(true);
				repository = declaredConstructor.newInstance(obs);

				instances.put(className, repository);
			} catch (Exception ex) {
				// Nothing is cached on failure, so the next call tries again.
				CMailLogger.logErrorTaggedThrowable(TAG, "Failed to create className: " + className + ", Displayer instance.", ex);

				return null;
			}
		}

		return clazz.cast(repository);
	}

	public static synchronized void releaseAllDisplayer() {
		for (Object instance: instances.values()) {
			if (instance instanceof Displayer) {
				((Displayer)instance).release();
			}
		}

		instances.clear();
	}

	public static synchronized void releaseDisplayer(String accountName) {
		for (String className : instances.keySet()) {
			// accountName must not be null here; ConcurrentHashMap lets entries be removed while
			// its key set is iterated.
			if (className.startsWith(accountName.trim() + ":")) {
				Object instance = instances.remove(className);
				if (instance instanceof Displayer) {
					((Displayer)instance).release();
				}
			}
		}
	}
}
