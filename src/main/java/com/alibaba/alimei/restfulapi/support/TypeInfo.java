/*
 * Extracts the first generic type argument a class passes to its superclass or, failing that, its
 * first interface, and records it as a small tree of raw type and component type. A concrete first
 * argument is passed to two mutually recursive helpers that descend into nested parameterized and
 * array types, sharing one Counter that limits the depth. For example, a class extending
 * Base<List<Map<String, Integer>>> yields rawType List and componentType Map, with
 * componentTypeInfo holding rawType Map and componentType String.
 */
package com.alibaba.alimei.restfulapi.support;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * @see java.lang.reflect.Type
 */
public class TypeInfo {
    private Class<?> componentType;
    public TypeInfo componentTypeInfo;
    private Class<?> rawType;

    private TypeInfo() {
    }

    public Class<?> getComponentType() {
        return componentType;
    }

    public void setComponentType(Class<?> componentType) {
        this.componentType = componentType;
    }

    public Class<?> getRawType() {
        return rawType;
    }

    public void setRawType(Class<?> rawType) {
        this.rawType = rawType;
    }

    @Override
    public String toString() {
        return String.format("rowType:%s, componentType:%s, [componentTypeInfo: {%s}]",
                rawType, componentType, componentTypeInfo);
    }

    /**
     * 获取类中的泛型
     */
    public static TypeInfo getClassGenericType(Class<?> clazz) {
        // A plain non-generic superclass sends the search up to that class, so the lookup climbs
        // the hierarchy until Object, whose null superclass ends it.
        TypeInfo type = getGetnericType(clazz.getGenericSuperclass());
        // 如果父类也是泛型类，则没必要递归找里面的泛型
        if (type == null) {
            Type[] gifs = clazz.getGenericInterfaces();
            if (gifs != null && gifs.length > 0) {
                type = getGetnericType(clazz.getGenericInterfaces()[0]);
            }
        }
        return type;
    }

    private static TypeInfo getGetnericType(Type type) {
        if (type == null) {
            return null;
        }

        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            // A wildcard or type variable as the first argument gives null here, which lets the
            // caller fall back to the first interface.
            if (params != null && params.length > 0
                    && !(params[0] instanceof WildcardType || params[0] instanceof TypeVariable)) {
                TypeInfo typeInfo = new TypeInfo();
                Counter counter = new Counter();
                handleRawAndComponentType(counter, typeInfo, params[0]);
                return typeInfo;
            }
        } else if (type instanceof GenericArrayType) {
            GenericArrayType ga = (GenericArrayType) type;
            if (ga.getGenericComponentType() != null) {
                TypeInfo typeInfo = new TypeInfo();
                Counter counter = new Counter();
                handleRawAndComponentType(counter, typeInfo, ga.getGenericComponentType());
                return typeInfo;
            }
        } else if (type instanceof WildcardType || type instanceof TypeVariable) {
            return null;
        } else {
            // Any remaining Type is taken to be a plain Class and searched in turn.
            return getClassGenericType((Class<?>) type);
        }

        return null;
    }

    private static void handleRawAndComponentType(Counter counter, TypeInfo typeInfo, Type arg) {
        if (!counter.isContinue()) {
            return;
        }
        // With MAX_LEVEL 3, calls at counts 0 through 3 proceed; the fifth nested call returns and
        // leaves its TypeInfo fields unset.
        counter.step();

        if (arg instanceof ParameterizedType) {// Map<String, String>
            ParameterizedType pt = (ParameterizedType) arg;
            typeInfo.rawType = (Class<?>) pt.getRawType();
            Type[] ars = pt.getActualTypeArguments();
            if (ars != null && ars.length > 0) {
                handleComponentType(counter, typeInfo, ars[0]);
            }
        } else if (arg instanceof GenericArrayType) {// List<String>[]
            // Array.class marks a generic array: List<String>[] gives rawType Array.class,
            // componentType List, and a componentTypeInfo of List with String.
            typeInfo.rawType = Array.class;
            GenericArrayType ga = (GenericArrayType) arg;
            handleComponentType(counter, typeInfo, ga.getGenericComponentType());
        } else { // String[]
            // A plain class such as String[] keeps its array-ness in rawType itself, with no
            // component.
            typeInfo.componentType = null;
            typeInfo.rawType = (Class<?>) arg;
        }
    }

    private static void handleComponentType(Counter counter, TypeInfo typeInfo, Type type) {
        Class<?> componentType;
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            componentType = (Class<?>) pt.getRawType();
            typeInfo.componentTypeInfo = new TypeInfo();
            handleRawAndComponentType(counter, typeInfo.componentTypeInfo, type);
        } else if (type instanceof GenericArrayType) {
            componentType = Array.class;
            // A nested generic array recurses into this same TypeInfo rather than a child, so
            // rawType becomes Array.class and the componentType it sets is then replaced by
            // Array.class.
            handleRawAndComponentType(counter, typeInfo, type);
        } else {
            // A type variable or wildcard in component position leaves componentType null.
            componentType = type instanceof Class ? (Class<?>) type : null;
        }
        typeInfo.componentType = componentType;
    }

    private static final class Counter {
        public static int MAX_LEVEL = 3;

        public int currentCount = 0;

        public boolean isContinue() {
            return currentCount <= MAX_LEVEL;
        }

        public void step() {
            currentCount++;
        }
    }
}
