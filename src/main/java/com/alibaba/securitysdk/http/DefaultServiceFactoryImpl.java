/*
 * Keeps one lazily created instance per implementation class for the life of this factory.
 */
package com.alibaba.securitysdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each service implementation once, by its no-argument constructor, and keeps it.
 */
public class DefaultServiceFactoryImpl implements ServiceFactory {
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    /**
     * Synchronized so that two threads asking at once cannot create two instances.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T> T getService(Class<? extends T> implClass) {
        Object service = services.get(implClass);
        if (service == null) {
            try {
                // Needs an accessible no-argument constructor. On failure nothing is cached, so
                // the next call tries again.
                service = implClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + implClass.getName(), e);
            }
            services.put(implClass, service);
        }
        return (T) service;
    }
}
