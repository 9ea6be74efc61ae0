/*
 * Builds one instance per requested class on first request and caches it under the full class
 * name. createImpl looks up an implementation class name in ImplRegistry by the class's simple
 * name and creates it with its no-argument constructor; with no registered name, or a name that
 * cannot be loaded, it tries the requested class's boolean constructor with false. A BaseInterface
 * result receives init with the Application from ArtifactRegistry before it is cached and
 * returned.
 */
package com.alibaba.alimei.base.interfaces;

import android.app.Application;
import android.util.Log;

import app.context2.ArtifactRegistry;

import java.util.HashMap;

public class InterfaceFactory {

    private static InterfaceFactory instance;

    /**
     * instances
     */
    private HashMap<String, Object> instances = new HashMap<String, Object>();

    private InterfaceFactory() {
    }

    public synchronized static InterfaceFactory getInstance() {
        if (instance == null) {
            instance = new InterfaceFactory();
        }
        return instance;
    }

    /**
     * 根据接口返回impl
     */
    public synchronized <T> T createImpl(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        T providerImpl = null;

        // Checked once on entry and again inside the block before anything is built.
        if (instances.containsKey(clazz.getName())) {
            return (T)instances.get(clazz.getName());
        }
        // The method already holds this lock, so this block re-enters it and the second check sees
        // the same state as the first.
        synchronized (this) {
            if (instances.containsKey(clazz.getName())) {
                return (T)instances.get(clazz.getName());
            }
            Class providerImplClass = null;
            try {
                String implClass = ImplRegistry.getImplClassName(clazz.getSimpleName());
                if (implClass != null) {
                    providerImplClass = Class.forName(implClass);
                }
            } catch (ClassNotFoundException e) {
                Log.e("InterfaceFactory", "no impl found:" + clazz.getSimpleName());
            }
            // Passing false marks the result as having no implementation; a class without a public
            // boolean constructor throws here, which is logged and leaves providerImpl null.
            if (providerImplClass == null) {
                try {
                    providerImpl = clazz.getConstructor(boolean.class).newInstance(false);
                } catch (Exception e) {
                    Log.e("InterfaceFactory", "clazz newInstance fail:" + clazz.getSimpleName());
                }
            } else {
                try {
                    // Needs an accessible no-argument constructor; any failure is logged and the
                    // method returns null.
                    providerImpl = (T) providerImplClass.newInstance();
                } catch (Exception e) {
                    Log.e("InterfaceFactory", "implClass newInstance fail:" + providerImplClass.getSimpleName());
                }
            }
        }

        // init runs while the lock is held and before the instance is cached.
        if (providerImpl instanceof BaseInterface) {
            // The cast requires ArtifactRegistry to hold an Application as its context.
            Application application = (Application) ArtifactRegistry.getContext();
            ((BaseInterface)providerImpl).init(application);
        }
        // A null result is not cached, so the next call for that class tries to create it again.
        if (providerImpl != null) {
            instances.put(clazz.getName(), providerImpl);
        }
        return providerImpl;
    }
}
