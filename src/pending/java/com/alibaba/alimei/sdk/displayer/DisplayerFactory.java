/*
 * Caches one Displayer subclass instance per account and class, creating it by reflection on first
 * request and releasing it on demand. getInstance keys the cache by "account:className" with the
 * account trimmed, or by class name alone when the account is null. Both release methods call
 * release on cached Displayers before dropping them. All three methods lock the factory class, so
 * creation and release never interleave.
 */
package com.alibaba.alimei.sdk.displayer;

import android.util.Log;

import com.alibaba.alimei.framework.model.Identifiable;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Displayer 工厂类
 *
 */
public class DisplayerFactory {

    private static Map<String, Object> instances = new ConcurrentHashMap<String, Object>();
    private static final String TAG = DisplayerFactory.class.getSimpleName();

    public static synchronized <T extends Displayer<? extends Identifiable>> T getInstance(String accountName,
            Class<T> clazz) {
        String key = clazz.getName();
        if(accountName != null){
            accountName = accountName.trim();
            key = accountName +":"+ key;
        }
        Object instance = DisplayerFactory.instances.get(key);
        if (instance == null) {
            try {
                Object[] arrobject = new Object[] { accountName };
                // Needs a constructor taking one String; setAccessible also allows non-public
                // ones, such as the protected constructor Displayer declares.
                Constructor<T> constructor = clazz.getDeclaredConstructor(new Class[] { String.class });
                constructor.setAccessible(true);
                instance = constructor.newInstance(arrobject);
                instances.put(key, instance);
            } catch (Exception e) {
                // Failures are logged and return null without caching, so the next call tries
                // again.
                Log.e(TAG, "Faile to create Displayer instance.", e);
                return null;
            }
        }

        return (T) clazz.cast(instance);
    }

    public static synchronized void releaseAllDisplayer() {
        for (Object obj : instances.values()) {
            if (obj instanceof Displayer<?>) {
                ((Displayer<?>) obj).release();
            }
        }
        instances.clear();
    }

    /**
     * Matches keys by plain prefix; since keys look like "acct:com.x.Y", the prefix "acct:"
     * selects one account's displayers.
     */
    public static synchronized void releaseDisplayer(String prefix) {
        Iterator<String> iterator = instances.keySet().iterator();
        String next;
        while (iterator.hasNext()) {
            next = iterator.next();
            if (next.startsWith(prefix)) {
                Object obj = instances.remove(next);
                if (obj instanceof Displayer<?>) {
                    ((Displayer<?>) obj).release();
                }
            }
        }
    }

}
