/*
 * Creates and caches one EncryptProvider instance per concrete class, so every lookup for a given
 * class returns the same object. The lookup method is synchronized, so concurrent first lookups
 * build only one instance between them. Each instance is made by reflection through the class's
 * own no-argument constructor.
 */
package app.crypto2;

import app.log3.CMailLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class EncryptFactory {
    private static HashMap<Class<? extends EncryptProvider>, EncryptProvider> instanceCache = new HashMap<Class<? extends EncryptProvider>, EncryptProvider>();

    public static synchronized EncryptProvider getEncryptProvider(Class<? extends EncryptProvider> clazz) {
        // A null class is rejected up front; EncryptHelper passes null here when no provider class
        // has been set.
        if (clazz == null) {
            throw new IllegalArgumentException("加密数据参数为空, 请检查");
        }

        EncryptProvider provider = instanceCache.get(clazz);

        // Reflection runs only on a cache miss, and later calls return the cached instance without
        // constructing anything.
        if (provider == null) {
            try {
                // getDeclaredConstructor finds only a parameterless constructor declared by the
                // class itself; if there is none, it raises NoSuchMethodException, which is
                // handled below.
                Constructor<? extends EncryptProvider> constructor = clazz.getDeclaredConstructor();
                if (constructor == null) {
                    throw new IllegalStateException("该类类型没有缺省的构造函数");
                } else {
                    // Allows a private or package-private constructor to be used, so a provider
                    // can hide its constructor and still be built here.
                    constructor.setAccessible(true);
                    provider = constructor.newInstance();

                    if (provider != null) {
                        instanceCache.put(clazz, provider);
                    }
                }
            } catch (NoSuchMethodException e) {
                // On any reflection failure, the error is logged and rethrown as
                // IllegalStateException with the original cause.
                e.printStackTrace();
                CMailLogger.logErrorTaggedThrowable("EncryptFactory", "getEncrypt NoSuchMethodException error", e);
                throw new IllegalStateException("getEncrypt NoSuchMethodException error", e);
            } catch (InstantiationException e) {
                e.printStackTrace();
                CMailLogger.logErrorTaggedThrowable("EncryptFactory", "getEncrypt InstantiationException error", e);
                throw new IllegalStateException("getEncrypt InstantiationException error", e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                CMailLogger.logErrorTaggedThrowable("EncryptFactory", "getEncrypt IllegalAccessException error", e);
                throw new IllegalStateException("getEncrypt IllegalAccessException error", e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                CMailLogger.logErrorTaggedThrowable("EncryptFactory", "getEncrypt InvocationTargetException error", e);
                throw new IllegalStateException("getEncrypt InvocationTargetException error", e);
            }
        }

        return provider;
    }
}
