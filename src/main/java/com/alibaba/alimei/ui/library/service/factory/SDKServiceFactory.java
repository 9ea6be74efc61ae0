/*
 * Creates and caches SDKBaseService subclasses by reflection. getService builds a cache key from
 * the class name, prefixed by the account name when one is given, and returns a cached instance if
 * one exists. Otherwise it calls a no-arg constructor, or a single-String constructor with the
 * account name, then stores and returns the new instance.
 */
package com.alibaba.alimei.ui.library.service.factory;

import android.text.TextUtils;

import com.alibaba.alimei.ui.library.service.SDKBaseService;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log4.Logger2;

public class SDKServiceFactory {
    private static transient IpChange $ipChange;
    private static final String TAG = "SDKServiceFactory";
    /**
     * ConcurrentHashMap lets lookups and puts from several threads proceed without extra locking,
     * and no code here removes entries.
     */
    private static Map<String, Object> serviceMap = new ConcurrentHashMap();

    public static <T extends SDKBaseService> T getService(Class<T> cls, String accountName) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-955888694")) {
            return (T) change.ipc$dispatch("-955888694", new Object[]{cls, accountName});
        }
        // Services are cached per class, and per account when an account name is given
        String key;
        if (TextUtils.isEmpty(accountName)) {
            key = cls.getName();
        } else {
            // For example, account name acct1 and class pkg.MailSvc give the key
            // acct1:pkg.MailSvc, while null and empty names both use the bare class name.
            key = accountName + ":" + cls.getName();
        }
        Object service = serviceMap.get(key);
        if (service != null) {
            return (T) service;
        }
        try {
            Constructor<T> constructor;
            Object[] objArr;
            // The constructor shape follows the same account test as the key, so a keyed service
            // must declare a constructor taking exactly one String.
            if (TextUtils.isEmpty(accountName)) {
                constructor = cls.getDeclaredConstructor(new Class[0]);
                objArr = new Object[0];
            } else {
                constructor = cls.getDeclaredConstructor(new Class[]{String.class});
                objArr = new Object[]{accountName};
            }
            // This allows a private or package-private constructor to be called.
            constructor.setAccessible(true);
            T newInstance = constructor.newInstance(objArr);
            serviceMap.put(key, newInstance);
            return newInstance;
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, e);
            return null;
        }
    }
}
