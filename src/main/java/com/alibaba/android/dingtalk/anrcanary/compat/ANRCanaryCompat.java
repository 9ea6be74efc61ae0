package com.alibaba.android.dingtalk.anrcanary.compat;

import android.content.Context;
import android.os.Build;

import com.alibaba.android.dingtalk.anrcanary.compat.reflection.FreeReflectionResult;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restriction once per process so that the ANR monitor can read the main
 * looper's message queue and thread internals. Below Android 9 there is no restriction.
 */
public final class ANRCanaryCompat {

    private static FreeReflectionResult sResult;

    private ANRCanaryCompat() {
    }

    /** Called at application start. */
    public static void init(Context context) {
        freeReflection(context);
    }

    /**
     * The first call does the work; later calls answer REPEAT, or FAIL again when the first
     * attempt failed.
     */
    public static synchronized FreeReflectionResult freeReflection(Context context) {
        if (sResult != null) {
            return sResult == FreeReflectionResult.FAIL ? FreeReflectionResult.FAIL : FreeReflectionResult.REPEAT;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            sResult = FreeReflectionResult.NEED_NOT_HOOK;
            return sResult;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions",
                    new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
            sResult = FreeReflectionResult.API_HOOK_SUCCESS;
        } catch (Throwable t) {
            sResult = FreeReflectionResult.FAIL;
        }
        return sResult;
    }
}
