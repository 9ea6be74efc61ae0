package com.alibaba.securitysdk.http;

/**
 * The type a response is parsed into: the raw type (a list or array type, or the class itself) and
 * the component type (the element class of a list or array, else the class itself).
 */
public class TypeInfo {
    private final Class<?> rawType;
    private final Class<?> componentType;

    public TypeInfo(Class<?> rawType, Class<?> componentType) {
        this.rawType = rawType;
        this.componentType = componentType;
    }

    public Class<?> getRawType() {
        return rawType;
    }

    public Class<?> getComponentType() {
        return componentType;
    }
}
