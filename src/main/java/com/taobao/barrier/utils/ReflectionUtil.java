package com.taobao.barrier.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionUtil {

    /**
     * 调用对象中的指定方法
     *
     * @param instance
     *            执行该方法的对象
     * @param methodName
     *            方法名
     * @param publicMethod
     *            是否是公有方法
     * @return method执行结果，如果该函数为空方法则返回null
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object invokeMethod(Object instance, String methodName,
            boolean publicMethod) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // Passing null for both types and args selects and calls a method with no parameters.
        return invokeMethod(instance, methodName, publicMethod, null, null);
    }

    /**
     * 调用对象中的指定方法
     *
     * @param instance
     *            执行该方法的对象
     * @param methodName
     *            方法名
     * @param publicMethod
     *            是否是公有方法
     * @param parameterTypes
     *            参数的类型
     * @param args
     *            参数列表
     * @return method执行结果，如果该函数为空方法则返回null
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public static Object invokeMethod(Object instance, String methodName,
            boolean publicMethod, Class[] parameterTypes, Object[] args)
            throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {

        // getMethod finds public methods, including inherited ones. getDeclaredMethod finds a
        // method of any access level, but only on the instance's own class and not on its
        // superclasses.
        Method method = null;
        if (publicMethod) {
            method = instance.getClass().getMethod(methodName, parameterTypes);
        } else {
            method = instance.getClass().getDeclaredMethod(methodName,
                    parameterTypes);
            method.setAccessible(true);
        }

        if (method == null) {
            return null;
        }
        // A non-public method found here is made accessible before it is called. A void method
        // returns null.
        return method.invoke(instance, args);
    }

    /**
     * 获取类的静态字段
     *
     * @param className
     * @param fieldName
     * @return Object
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static Object getStaticFieldValue(String className, String fieldName)
            throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException {
        Class clazz = Class.forName(className);
        return getStaticFieldValue(clazz, fieldName);
    }

    /**
     * 获取类的静态字段
     *
     * @param clazz
     * @param fieldName
     * @return Object
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static Object getStaticFieldValue(Class clazz, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        // Only fields declared on clazz itself are searched. A non-public field throws
        // IllegalAccessException, and an instance field throws NullPointerException because no
        // instance is passed.
        Field field = clazz.getDeclaredField(fieldName);
        return field.get(null);
    }

    /**
     * 获取类中的内部类
     *
     * @param className
     * @param simpleName
     * @return Class
     */
    public static Class getInnerClass(String className, String simpleName) {
        // Returns null both when className cannot be loaded and when no nested class matches. The
        // first nested class with a matching simple name wins.
        try {
            Class clazz = Class.forName(className);
            for (Class c : clazz.getDeclaredClasses()) {
                if (c.getSimpleName().equals(simpleName)) {
                    return c;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取类字段的值
     *
     * @param clazz
     * @param instance
     * @param fieldName
     * @param publicField
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static Object getFieValue(Class clazz, Object instance,
            String fieldName, boolean publicField) throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field f = null;
        if (publicField) {
            f = clazz.getField(fieldName);
        } else {
            f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
        }

        // When publicField is true, inherited public fields are found too. For a static field,
        // instance may be null.
        return f == null ? null : f.get(instance);
    }

}
