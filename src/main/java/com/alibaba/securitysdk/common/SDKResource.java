/*
 * Looks up Android resource IDs by name at run time, against the package of the given Context.
 * getIdByName walks the generated R class by reflection and returns 0 on any failure.
 * getResourceId and the typed wrappers use Resources.getIdentifier instead, and they throw when
 * nothing matches. ResType supplies the resource type string that getIdentifier expects.
 */
package com.alibaba.securitysdk.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * SDKResource
 */
public class SDKResource {
    /**
     * Finds the nested R class whose simple name equals className, then reads the int field called
     * name from it; returns 0 if either is not found.
     */
    public static int getIdByName(Context context, String className, String name) {
        int id = 0;
        String packageName = context.getPackageName();
        Class r = null;
        try {
            // The R class is loaded from the package name of the given context, so names are
            // resolved against that app.
            r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                // Nested class names have the form package.R$type, so only the part after '$' is
                // compared; for example, R$layout yields layout.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            // R's nested fields are static, so the object passed to getInt is ignored; a class
            // that is not found leaves id at 0.
            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Reflective failures are only logged, so callers get 0 rather than an exception.
        return id;
    }

    /**
     * Resolves a resource by name and type through getIdentifier in the context's package; unlike
     * getIdByName, it throws instead of returning 0.
     */
    public static int getResourceId(Context context, ResType resType, String name) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // ResType.toString() yields the constant's name, which is why the constants are spelled as
        // lowercase resource type names.
        int resId = resources.getIdentifier(name, resType.toString(), packageName);
        // getIdentifier returns 0 when no resource matches; that case becomes a RuntimeException
        // naming the package, type and name.
        if (resId <= 0) {
            throw new RuntimeException(
                            "获取资源ID失败:(packageName="
                            + packageName
                            + " type="
                            + resType
                            + " name="
                            + name);
        }
        return resId;
    }

    /**
     * id对应id标签的名字
     */
    public static int getId(Context context, String id) {
        return getResourceId(context, ResType.id, id);
    }

    /**
     * id对应layout的名字
     */
    public static int getLayout(Context context, String name) {
        return getResourceId(context, ResType.layout, name);
    }

    /**
     * id对应string的名字
     */
    public static int getString(Context context, String name) {
        return getResourceId(context, ResType.string, name);
    }

    /**
     * id对应drawable的名字
     */
    public static int getDrawable(Context context, String name) {
        return getResourceId(context, ResType.drawable, name);
    }

    /**
     * 颜色值
     */
    public static int getColorValue(Context context, String name) {
        // Returns the resolved colour value itself, not its resource ID.
        int color = getResourceId(context, ResType.color, name);
        return context.getResources().getColor(color);
    }

    /**
     * raw
     */
    public static int getRaw(Context context, String name) {
        return getResourceId(context, ResType.raw, name);
    }

    /**
     * 获取styleid
     */
    public static int getStyle(Context context, String name) {
        return getResourceId(context, ResType.style, name);
    }

    /**
     * dimen has no dedicated getter here; pass it to getResourceId directly.
     */
    public enum ResType {
        layout,
        drawable,
        string,
        id,
        style,
        color,
        dimen,
        raw
    }
}
