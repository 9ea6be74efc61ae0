/*
 * Stand-in for the Dexposed method-hook runtime (com.taobao.android.dexposed, a vendor engine with no
 * public artifact; it needs a native library on Dalvik). Its reflection helper: calls a static method.
 */
package com.taobao.android.dexposed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XposedHelpers {

    public static Object callStaticMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes,
            Object... args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
