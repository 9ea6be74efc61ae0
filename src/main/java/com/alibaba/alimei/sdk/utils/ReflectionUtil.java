package com.alibaba.alimei.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * reflection helpers for methods and fields
 */
public class ReflectionUtil {

    private static final boolean DEBUG = false;

    /**
     * A shared empty type list used to look up no-argument methods.
     */
    private static Class<?>[] nullParamClasses = new Class<?>[]{};


    private static final String TAG = ReflectionUtil.class.getSimpleName();

    /**
     * 反射调用，调用方法调用,若类不在当前classLoader中，就需要明确classLoader
     *
     * @param className  类名
     * @param methodName 方法名称
     * @param pTypes     参数列表
     */
    public static void invokeMethod(String className, Object target, String methodName,
                                    Class[] pTypes, Object[] values) {
        try {
            // Class.forName resolves through this class's loader, so the class must be visible to
            // it. Other failures are handled by the overload, which prints them.
            Class<?> cls = Class.forName(className);
            invokeMethod(cls, target, methodName, pTypes, values);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getMethod sees only public methods, inherited ones included. The Class object is passed as
     * the receiver, which a static method ignores. All failures propagate to the caller.
     */
    public static Object callStaticMethod(String clsName, String methodName, Class<?>[] types,
                                          Object[] values) throws ClassNotFoundException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        Class<?> cls = Class.forName(clsName);
        Object obj = cls;
        Method method = null;
        method = cls.getMethod(methodName, types);
        return method.invoke(obj, values);
    }

    public static Object callStaticMethod(String clsName, String methodName,
                                          Object[] params) throws ClassNotFoundException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Types come from each argument's runtime class. A null argument throws
        // NullPointerException. A primitive or supertype parameter does not match, since an
        // Integer argument looks up Integer.class, not int.class.
        Class[] classes = new Class[params.length];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = params[i].getClass();
        }

        return callStaticMethod(clsName, methodName, classes, params);
    }

    public static Object getStaticFiled(String clsName, String filedName) {
        try {
            Class<?> cls = Class.forName(clsName);
            try {
                // Only a public static field is found. Any failure is printed and returns null,
                // the same as a field holding null.
                return cls.getField(filedName).get(null);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过类对象来获取，静态变量的值
     *
     * @param cls
     * @param filedName
     * @return
     */
    public static Object getStaticField(Class<?> cls, String filedName) {
        Object result = null;
        try {
            // Every failure is swallowed and returns null.
            result = cls.getField(filedName).get(null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 反射调用，调用方法调用
     *
     * @param target     调用对象
     * @param methodName 方法名称
     * @param pTypes     参数列表
     * @param values     参数值
     *
     * @return 方法执行的返回值，如果执行失败，返回null。
     */
    public static Object invokeMethod(Object target, String methodName,
                                      Class<?>[] pTypes, Object[] values) {
        // A null type list means a no-argument method.
        if (pTypes == null) {
            pTypes = nullParamClasses;
        }
        // Starts from the target's runtime class and walks up. Null means no class exposes a
        // public method with this exact signature.
        Class<?> cls = findContainsMethodClass(target.getClass(), methodName, pTypes);
        if (cls == null) {
            return null;
        }
        try {
            Method method = cls.getMethod(methodName, pTypes);
            return method.invoke(target, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after the lookup or invoke above threw.
        return null;
    }

    public static Object invokeMethod(Class<?> cls, Object target, String methodName,
                                      Class<?>[] pTypes, Object[] values) {
        try {
            Method method = cls.getMethod(methodName, pTypes);
            return method.invoke(target, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 反射调用，调用方法调用
     *
     * @param target     调用对象
     * @param methodName 方法名称
     * @param value      参数值
     *
     * @return 方法执行的返回值，如果执行失败，返回null。
     */
    public static Object invokeMethod(Object target, String methodName,
                                      Object value) {
        // value must be non-null, and its runtime class must equal the declared parameter type.
        return invokeMethod(target, methodName,
                new Class[]{value.getClass()}, new Object[]{value});
    }

    /**
     * 反射调用，调用方法调用
     *
     * @param target     调用对象
     * @param methodName 方法名称
     * @param values     参数值
     *
     * @return 方法执行的返回值，如果执行失败，返回null。
     */
    public static Object invokeMethod(Object target, String methodName,
                                      Object... values) {
        // Each value must be non-null. With no values, the empty type list selects a no-argument
        // method.
        Class[] tv = new Class[values.length];
        for (int i = 0; i < tv.length; i++) {
            tv[i] = values[i].getClass();
        }
        return invokeMethod(target, methodName, tv, values);
    }

    /**
     * 反射调用，调用方法调用
     *
     * @param target     调用对象
     * @param methodName 方法名称
     *
     * @return 方法执行的返回值，如果执行失败，返回null。
     */
    public static Object invokeMethod(Object target, String methodName) {
        // Method.invoke accepts null arguments for a no-argument method.
        Object[] values = null;
        return invokeMethod(target, methodName, nullParamClasses, values);
    }

    /**
     * 反射调用，获取field值
     *
     * @param target 调用对象
     * @param name   field名称
     *
     * @return field值，如果获取field值失败，返回null。
     */
    public static Object getField(Object target, String name) {
        Object value = null;
        // Succeeds only for a public field, inherited ones included. Non-public fields give
        // null.
        Class<?> cls = findContainsFieldClass(target.getClass(), name);
        if (cls == null) {
            return value;
        }
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            value = field.get(target);
        } catch (Exception e) {
            //执行失败
        }
        return value;
    }

    /**
     * 查找含有该public field的类，找不到返回null
     *
     * @param cls
     * @param name
     *
     * @return
     */
    private static Class<?> findContainsFieldClass(Class<?> cls, String name) {
        // Returns the declaring class once getField finds the public field, inherited ones
        // included. Any lookup failure returns null at once.
        Class<?> ret = null;
        try {
            Field field = cls.getField(name);
            if (field != null) {
                return field.getDeclaringClass();
            }
        } catch (Exception e) {
            return null;
        }
        ret = findContainsFieldClass(cls.getSuperclass(), name);
        return ret;
    }

    /**
     * 向上逐层找到，含有methd的超类
     *
     * @param cls
     * @param name
     *
     * @return
     */
    private static Class<?> findContainsMethodClass(Class<?> cls, String name, Class[] paramTypes) {
        // The walk ends when getSuperclass() returns null, above Object or from an interface.
        if (cls == null) {
            return null;
        }
        Class<?> ret = null;
        try {
            Method method = cls.getMethod(name, paramTypes);
            if (method != null) {
                return cls;
            }
        } catch (Exception e) {
        }
        ret = findContainsMethodClass(cls.getSuperclass(), name, paramTypes);
        return ret;
    }

    /**
     * 反射调用，获取field值
     *
     * @param cls    调用类对象
     * @param target 调用对象实例
     * @param name   field名称
     *
     * @return field值，如果获取field值失败，返回null。
     */
    public static Object getField(Class<?> cls, Object target, String name) {
        Object value = null;
        try {
            // Looks only at fields declared on exactly cls, of any access level. setAccessible
            // lifts the access check; target may be null for a static field.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            value = field.get(target);
        } catch (Exception e) {
            //执行失败
        }
        return value;
    }

    /**
     * 反射调用，设置field值
     *
     * @param target 调用对象
     * @param name   field名称
     *
     * @return 如果设置成功返回true，否则返回false
     */
    public static boolean setField(Object target, String name, Object value) {
        boolean ret = false;
        // Uses the same lookup rule as getField, so only public fields, inherited ones included,
        // can be set.
        Class<?> cls = findContainsFieldClass(target.getClass(), name);
        if (cls == null) {
            return ret;
        }
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);

            ret = true;
        } catch (Exception e) {
            //执行失败
        }
        return ret;
    }

    /**
     * 反射调用，设置field值
     *
     * @param cls    调用类对象
     * @param target 调用对象实例
     * @param name   field名称
     * @param value  field新值对象
     *
     * @return 如果设置成功返回true，否则返回false
     */
    public static boolean setField(Class<?> cls, Object target, String name, Object value) {
        // Any lookup or set failure, such as a value of the wrong type, gives false.
        boolean ret = true;
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            //执行失败
            ret = false;
        }
        return ret;
    }
}
