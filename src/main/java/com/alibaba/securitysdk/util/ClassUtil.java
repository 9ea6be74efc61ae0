package com.alibaba.securitysdk.util;

/**
 * Type checks of request parameter values.
 */
public class ClassUtil {

    /** A primitive type or its wrapper (Boolean, Character, Byte, Short, Integer, Long, Float, Double). */
    public static boolean isPrimitiveOrWrapper(Class<?> cls) {
        return cls.isPrimitive() || cls == Boolean.class || cls == Character.class || cls == Byte.class
                || cls == Short.class || cls == Integer.class || cls == Long.class || cls == Float.class
                || cls == Double.class;
    }
}
