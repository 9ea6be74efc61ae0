/*
 * Process-wide cache of API implementation objects, one per class and optional parameter.
 * getApiInstance builds a key from the trimmed parameter and the class name, so param " x "
 * becomes key "x:" plus the class name, and a null param gives the class name alone. On first use
 * it creates the instance reflectively through a no-arg or single-String constructor, even a
 * private one.
 */
package com.alibaba.alimei.framework.api;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final public class ApiFactory {
    private final static String TAG = ApiFactory.class.getSimpleName();
    private static ApiFactory sFactoryInstance = new ApiFactory();
    private Map<String, Object> instances = new ConcurrentHashMap<String, Object>();

    private ApiFactory() {
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends AbsApiImpl> T getApiInstance(String param, Class<T> baseClazz) {
        Object instance = null;
        String key = baseClazz.getName();
        if (param != null) {
            param = param.trim();
            key = param + ":" + baseClazz.getName();
        }
        instance = instances.get(key);
        if (instance == null) {
            try {
                if (param == null) {
                    Constructor<T> meth = baseClazz.getDeclaredConstructor();
                    meth.setAccessible(true);
                    instance = meth.newInstance();
                } else {
                    Object args[] = new Object[1];
                    args[0] = param;
                    Constructor<T> meth = baseClazz.getDeclaredConstructor(String.class);
                    meth.setAccessible(true);
                    instance = meth.newInstance(args);
                }
                instances.put(key, instance);
            } catch (Exception e) {
                Log.e(TAG, "Faile to create AbstractBaseApi instance.", e);
                return null;
            }
        }
        return baseClazz.cast(instance);
    }

    /**
     * Later calls create fresh instances; objects already handed out keep working but are no
     * longer cached.
     */
    public synchronized void reset() {
        instances.clear();
    }

    public static ApiFactory getInstance() {
        return sFactoryInstance;
    }

}
