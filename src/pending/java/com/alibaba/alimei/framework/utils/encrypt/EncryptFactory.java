/*
 * Creates and caches one AbstractEncrypt per class, so every caller asking for the same class
 * shares one instance.
 */
package com.alibaba.alimei.framework.utils.encrypt;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class EncryptFactory {

    private static HashMap<Class<? extends AbstractEncrypt>, AbstractEncrypt> sEncryptMap =
            new HashMap<Class<? extends AbstractEncrypt>, AbstractEncrypt>();

    /**
     * A null class is rejected with IllegalArgumentException; a private no-argument constructor is
     * enough because it is made accessible.
     */
    public static AbstractEncrypt getEncrypt(Class<? extends AbstractEncrypt> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("加密数据参数为空, 请检查");
        }
        // Lookup is by exact class, so each subclass gets its own entry.
        AbstractEncrypt aEncrypt = sEncryptMap.get(clazz);
        if (aEncrypt == null) {
            try {
                final Constructor<? extends AbstractEncrypt> constructor = clazz.getDeclaredConstructor();
                if (constructor == null) {
                    throw new IllegalStateException("该类类型没有缺省的构造函数");
                }
                constructor.setAccessible(true);
                aEncrypt = constructor.newInstance();
                if (null != aEncrypt) {
                    sEncryptMap.put(clazz, aEncrypt);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return aEncrypt;
    }
}
