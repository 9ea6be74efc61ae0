/*
 * Process-wide singleton that builds and caches one logger per AbstractFileLogger subclass, keyed
 * by class name, creating it on first request through its no-argument constructor.
 */
package com.alibaba.alimei.framework.utils.log;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileLoggerFactory {

    private static FileLoggerFactory sFactoryInstance = new FileLoggerFactory();

    private static final String TAG = FileLoggerFactory.class.getSimpleName();

    private Map<String, Object> instances = new ConcurrentHashMap<String, Object>();

    private FileLoggerFactory() {
    }

    public static FileLoggerFactory getInstance() {
        return sFactoryInstance;
    }

    /**
     * Synchronized so two threads asking for the same class cannot both construct it; a private
     * constructor works because of setAccessible. On any creation failure the error is logged,
     * nothing is cached and null is returned, so the next call tries again.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends AbstractFileLogger> T getFileLoggerInstance(final Class<T> clz) {
        Object instance = instances.get(clz.getName());
        if (instance == null) {
            Constructor<T> constructor;
            try {
                constructor = clz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
                instances.put(clz.getName(), instance);
            } catch (Exception e) {
                Log.e(TAG, "Faile to create AbstractBaseApi instance.", e);
                return null;
            }
        }
        return clz.cast(instance);
    }

    /**
     * Drops every cached logger; later requests build fresh instances.
     */
    public synchronized void reset() {
        instances.clear();
    }

}
