/*
 * Walks a callback's class chain to find the type argument it was declared with, then turns that
 * type into a raw type and an element type for parsing.
 */
package com.alibaba.securitysdk.http;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type argument T that a Callback subclass (usually an anonymous DefaultCallbackImpl)
 * was written with, so the response can be parsed into it.
 */
public class CallbackUtil {

    public static TypeInfo getCallbackGenericType(Callback<?> callback) {
        Class<?> cls = callback.getClass();
        // The search climbs from the runtime class toward Object, so a type argument fixed on any
        // ancestor is found.
        while (cls != null && cls != Object.class) {
            Type sup = cls.getGenericSuperclass();
            // The nearest parameterized superclass wins, and its first type argument is taken.
            if (sup instanceof ParameterizedType) {
                return toTypeInfo(((ParameterizedType) sup).getActualTypeArguments()[0]);
            }
            // Among interfaces, only a direct, parameterized Callback counts.
            for (Type itf : cls.getGenericInterfaces()) {
                if (itf instanceof ParameterizedType
                        && ((ParameterizedType) itf).getRawType() == Callback.class) {
                    return toTypeInfo(((ParameterizedType) itf).getActualTypeArguments()[0]);
                }
            }
            cls = cls.getSuperclass();
        }
        // Nothing found, for example a raw Callback: the raw type is null and elements parse as
        // Object.
        return new TypeInfo(null, Object.class);
    }

    /**
     * Examples: String gives (String, String); String[] gives (String[], String);
     * List<PublicAccount> gives (List, PublicAccount).
     */
    private static TypeInfo toTypeInfo(Type type) {
        if (type instanceof Class) {
            Class<?> c = (Class<?>) type;
            if (c.isArray()) {
                return new TypeInfo(c, c.getComponentType());
            }
            return new TypeInfo(c, c);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            // Only the first argument is used. A type-variable or wildcard argument falls back to
            // Object.
            Type arg = p.getActualTypeArguments()[0];
            return new TypeInfo((Class<?>) p.getRawType(), arg instanceof Class ? (Class<?>) arg : Object.class);
        }
        if (type instanceof GenericArrayType) {
            Type comp = ((GenericArrayType) type).getGenericComponentType();
            Class<?> c = comp instanceof Class ? (Class<?>) comp : Object.class;
            // For example, List<String>[] has a non-Class component, so the result is (Object[],
            // Object).
            return new TypeInfo(java.lang.reflect.Array.newInstance(c, 0).getClass(), c);
        }
        // A bare type variable or wildcard gives no raw type.
        return new TypeInfo(null, Object.class);
    }
}
